/*
 * Drives the Browse tab from start to finish against the catalogue that loadCatalogue supplies. It
 * switches category segments, opens a series and then an issue, and runs the search box over every
 * issue. Each test starts from openBrowse, which loads data before launching the tab activity so
 * the first layout already has grid and list contents. It then walks the screens through host,
 * whose waitFor, waitUntil and follow calls let queued work and newly started activities settle
 * before each assertion.
 */
package com.ralsavik.publisher.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralsavik.host.Host;
import com.ralsavik.privateerpress.PrivateerPressTabActivity;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.testing.AppTest;

import org.junit.Test;

/** The Browse tab: categories, their series, a series' issues, and the search over every issue. */
public class BrowseTest extends AppTest
{
	/**
	 * Kept so later steps can lay out the whole tab activity again with Host.layout. The Browse
	 * activity lives inside it as tab 1, and its grid and lists only get child views once the
	 * parent has been laid out.
	 */
	private PrivateerPressTabActivity tabs;

	private BrowseActivity openBrowse()
	{
		// The catalogue is loaded before the launch so the tab opens onto the data whose counts
		// the tests assert.
		loadCatalogue();
		tabs = host.launch(PrivateerPressTabActivity.class);
		BrowseActivity browse = openTab(1);
		Host.layout(tabs);
		return browse;
	}

	@Test
	public void categorySeriesAndIssueLeadToTheDetail()
	{
		BrowseActivity browse = openBrowse();
		RadioGroup categories = (RadioGroup) browse.findViewById(R.id.segment_buttons_container);
		assertEquals(2, categories.getChildCount());
		assertEquals("Comics", ((RadioButton) categories.getChildAt(0)).getText().toString());
		final GridView grid = (GridView) browse.findViewById(R.id.grid_view);
		assertEquals(2, grid.getAdapter().getCount());
		// The adapter count is known at once, but the grid only creates its two cells on layout
		// and their icons arrive later. Each poll therefore lays out again and waits until the
		// second cell shows a bitmap.
		host.waitUntil("the series images", () -> {
			Host.layout(tabs);
			return grid.getChildCount() == 2 && ((ImageView) grid.getChildAt(1).findViewById(R.id.grid_icon)).getDrawable() instanceof BitmapDrawable;
		});

		((RadioButton) categories.getChildAt(1)).performClick();
		assertEquals("Graphic Novels: one series", 1, grid.getAdapter().getCount());
		// Position 0 of the one-series grid opens that series' screen; a null view and id 0 are
		// all performItemClick needs to fire the listener.
		grid.performItemClick(null, 0, 0);
		BookCategorySelectedScreen series = host.waitFor(BookCategorySelectedScreen.class);
		ListView issues = (ListView) series.findViewById(R.id.collateral_listview);
		assertEquals(2, issues.getAdapter().getCount());
		// Position 1 of the series' two issues is expected to be collateral id 32, which the
		// detail activity receives as a parcelable extra keyed by the Collateral class's simple
		// name.
		issues.performItemClick(null, 1, 1);
		CollateralDetailActivity detail = host.waitFor(CollateralDetailActivity.class);
		assertEquals("32", ((Collateral) detail.getIntent().getParcelableExtra(Collateral.class.getSimpleName())).collateralID);
	}

	@Test
	public void searchFiltersEveryIssueByText()
	{
		BrowseActivity browse = openBrowse();
		((ViewGroup) browse.findViewById(R.id.browse_nav_bar)).getChildAt(1).performClick();
		host.follow();
		Host.layout(tabs);
		assertEquals(View.GONE, browse.findViewById(R.id.browse_nav_bar).getVisibility());
		EditText query = (EditText) browse.findViewById(R.id.search_editText);
		ListView results = (ListView) browse.findViewById(R.id.collateral_listview);

		search(query, "TIDE");
		assertEquals(3, results.getAdapter().getCount());
		assertEquals(View.GONE, browse.findViewById(R.id.no_result_textview).getVisibility());
		// TIDE in capitals still matches three Iron Tide issues, so the search ignores case;
		// position 2 of the results is Iron Tide #3.
		results.performItemClick(null, 2, 2);
		CollateralDetailActivity detail = host.waitFor(CollateralDetailActivity.class);
		assertEquals("Iron Tide #3", ((Collateral) detail.getIntent().getParcelableExtra(Collateral.class.getSimpleName())).collateralName);
		// Going back returns to the tab activity with the same query box and result list, which
		// the next search reuses.
		detail.onBackPressed();
		host.waitFor(PrivateerPressTabActivity.class);

		search(query, "dragon");
		assertEquals(0, results.getAdapter().getCount());
		assertEquals(View.VISIBLE, browse.findViewById(R.id.no_result_textview).getVisibility());

		// Cancel works in two presses: the first empties the query, the second leaves search mode,
		// showing the nav bar again and the CategoryFragment found by its class's simple name as
		// tag.
		View cancel = browse.findViewById(R.id.cancel_button);
		cancel.performClick();
		assertEquals("the first cancel clears the text", "", query.getText().toString());
		cancel.performClick();
		host.follow();
		assertEquals(View.VISIBLE, browse.findViewById(R.id.browse_nav_bar).getVisibility());
		assertTrue(browse.getSupportFragmentManager().findFragmentByTag(CategoryFragment.class.getSimpleName()).isVisible());
	}

	/**
	 * Sets the text and fires the search IME action, as the keyboard's search key would, then lets
	 * the resulting work finish before the caller reads the results.
	 */
	private void search(EditText query, String text)
	{
		query.setText(text);
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.follow();
	}
}
