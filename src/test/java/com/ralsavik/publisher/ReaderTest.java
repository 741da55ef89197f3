/*
 * Tests the PDF reader on a four-page issue, reached as a user would: sign in owning the issue,
 * open its detail screen, download it and tap the price button. After each action that changes the
 * page, drawn() runs layout and the main looper, so the page label shows the move. The label reads
 * "n/4", while the Collateral in the reader's intent holds the zero-based current page and the
 * bookmarks. The jump-to, search-results and thumbnail screens each return control to the reader,
 * and the tests wait for it before checking.
 */
package com.ralsavik.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsavik.host.Host;
import com.ralsavik.listview.LHTListView;
import com.ralsavik.publisher.browse.CollateralDetailActivity;
import com.ralsavik.publisher.browse.JumpToActivity;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.testing.AppTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The reader on a downloaded issue: pages, slider, bookmarks, search, jump-to and thumbnails. */
public class ReaderTest extends AppTest
{
	/**
	 * The issue's detail screen, kept so the reader can be reopened from it after Back.
	 */
	private CollateralDetailActivity detail;

	/** Downloads the free issue Iron Tide #1 (four pages) as its owner and opens it. */
	private MuPDFViewerActivity openDownloadedIssue() throws Exception
	{
		signInOwning("11", "collateral", "1", ""); // the free Iron Tide #1
		detail = openIssue("Iron Tide #1");
		download(detail);
		return read();
	}

	private MuPDFViewerActivity read()
	{
		// For an owned, downloaded issue, this button opens the reader.
		detail.findViewById(R.id.single_issue_book_price_button).performClick();
		MuPDFViewerActivity reader = host.waitFor(MuPDFViewerActivity.class);
		drawn(reader);
		return reader;
	}

	/** Lets the reader lay out and draw, as the next frames would. */
	private void drawn(MuPDFViewerActivity reader)
	{
		Host.layout(reader);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		host.follow();
	}

	private static Collateral shown(MuPDFViewerActivity reader)
	{
		// Reads the Collateral extra of the reader's intent; the assertions below show that its
		// page number and bookmarks follow what the reader does.
		return reader.getIntent().getParcelableExtra(Collateral.class.getSimpleName());
	}

	@Test
	public void pagesSliderBookmarksAndSearch() throws Exception
	{
		final MuPDFViewerActivity reader = openDownloadedIssue();
		assertEquals("1/4", text(reader, R.id.pageNumber));
		// Waits until the first child of the page view has an image.
		host.waitUntil("the page drawn", () -> ((ImageView) pages(reader).getChildAt(0)).getDrawable() != null);

		swipeLeft(reader);
		swipeLeft(reader);
		drawn(reader);
		assertEquals("3/4", text(reader, R.id.pageNumber));
		assertEquals("3", text(reader, R.id.page_selector));
		// The label counts from 1 but currentPageNumber counts from 0, so page 3 of 4 is 2.
		assertEquals(2, shown(reader).currentPageNumber);

		reader.findViewById(R.id.bookmark_button).performClick();
		assertTrue(shown(reader).jumpTo.bookmarks.contains(2));
		// A second tap removes the bookmark again, so the button toggles.
		reader.findViewById(R.id.bookmark_button).performClick();
		assertTrue(shown(reader).jumpTo.bookmarks.isEmpty());

		reader.findViewById(R.id.rightButton).performClick();
		EditText query = (EditText) reader.findViewById(R.id.search_editText);
		query.setText("dragon");
		// Arrow child 1 goes to the next match and child 0 to the previous one.
		clickArrow(reader, 1);
		AlertDialog alert = alertShown("the not-found alert");
		assertEquals(reader.getString(R.string.text_not_found), shadowOf(alert).getTitle().toString());
		alert.dismiss();
		query.setText("harbor");
		clickArrow(reader, 1);
		// From page 3 the next match is on page 4, and from there the previous one is back on page
		// 1, so pages 2 and 3 hold no match.
		host.waitUntil("the next page with harbor", () -> text(reader, R.id.pageNumber).equals("4/4"));
		clickArrow(reader, 0);
		host.waitUntil("the previous page with harbor", () -> text(reader, R.id.pageNumber).equals("1/4"));

		query.setText("lantern");
		// The keyboard's search action lists every match on its own screen instead of stepping
		// through them.
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		MuPDFListSearchActivity results = host.waitFor(MuPDFListSearchActivity.class);
		ListView list = (ListView) results.findViewById(R.id.search_results_listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Page 3", ((TextView) row.findViewById(R.id.search_result_page)).getText().toString());
		assertEquals("A lantern signals from the lighthouse.", ((TextView) row.findViewById(R.id.search_result_line)).getText().toString());
		// Choosing a result returns to the reader on that page.
		list.performItemClick(row, 0, 0);
		host.waitFor(MuPDFViewerActivity.class);
		drawn(reader);
		assertEquals("3/4", text(reader, R.id.pageNumber));
		query.setText("harbor");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.waitFor(MuPDFListSearchActivity.class).onBackPressed();
		host.waitFor(MuPDFViewerActivity.class);
		drawn(reader);
		assertEquals("leaving the results keeps the page", "3/4", text(reader, R.id.pageNumber));

		reader.onBackPressed();
		host.waitFor(CollateralDetailActivity.class);
		// Reopened from the detail screen, the reader resumes on the last page shown.
		assertEquals("3/4", text(read(), R.id.pageNumber));
	}

	/** The reader's page view, under its buttons. */
	private static ViewGroup pages(MuPDFViewerActivity reader)
	{
		// Content view, then its first child, then that child's first child; this path follows the
		// reader's layout nesting and breaks if that nesting changes.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	/** A quick finger move from right to left over the page, as to turn it. */
	private static void swipeLeft(MuPDFViewerActivity reader)
	{
		View pages = pages(reader);
		long start = SystemClock.uptimeMillis();
		// Four points 100 px apart, 10 ms apart, at y 300: one down, two moves and one up.
		float[] xs = { 400, 300, 200, 100 };
		for (int i = 0; i < xs.length; i++)
		{
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(start, start + i * 10, action, xs[i], 300, 0);
			pages.dispatchTouchEvent(event);
			// Each event is recycled once dispatched, since obtain takes it from a shared pool.
			event.recycle();
		}
	}

	private void clickArrow(MuPDFViewerActivity reader, int index)
	{
		((ViewGroup) reader.findViewById(R.id.arrow_buttons_container)).getChildAt(index).performClick();
	}

	@Test
	public void jumpToLinksBookmarksAndPages() throws Exception
	{
		MuPDFViewerActivity reader = openDownloadedIssue();
		// Zero-based, so this selects page 2, which the bookmark row below shows as "2".
		reader.onPageSeleceted(1);
		reader.findViewById(R.id.bookmark_button).performClick();

		LHTListView links = jumpTo(reader);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < 8; i++)
			titles.add(String.valueOf(links.getListViewAdapter().getItem(i).get("external_link_title")));
		// Eight rows: six from the issue, then the external link and the bookmark.
		assertEquals("[Cover, The Docks, The Lighthouse, Prologue, Go to Page, Pages, Iron Tide website, 2]", titles.toString());
		int[] backgrounds = { R.drawable.upper_row, R.drawable.center_row, R.drawable.center_row, R.drawable.center_row,
				R.drawable.center_row, R.drawable.bottom_row, R.drawable.single_cell, R.drawable.single_cell };
		// The first six rows form one untitled group with upper, centre and bottom backgrounds,
		// while the external link and the bookmark each sit alone in a single cell under a visible
		// section title.
		for (int i = 0; i < 8; i++)
		{
			View row = links.getListViewAdapter().getView(i, null, links);
			assertEquals("row " + i, backgrounds[i], shadowOf(row.findViewById(R.id.jumpto_row_container).getBackground()).getCreatedFromResId());
			assertEquals(i < 6 ? View.GONE : View.VISIBLE, row.findViewById(R.id.jumpto_section_title).getVisibility());
		}
		assertEquals("External Links", ((TextView) links.getListViewAdapter().getView(6, null, links).findViewById(R.id.jumpto_section_title)).getText().toString());

		tapRow(links, 2);
		host.waitFor(MuPDFViewerActivity.class);
		drawn(reader);
		assertEquals("the lighthouse is on page 3", "3/4", text(reader, R.id.pageNumber));

		tapRow(jumpTo(reader), 3);
		host.waitFor(MuPDFViewerActivity.class);
		drawn(reader);
		assertEquals("a link without a page number opens the first", "1/4", text(reader, R.id.pageNumber));

		LHTListView rows = jumpTo(reader);
		// The external link goes to the browser without closing the jump-to screen, so the same
		// rows can be tapped again.
		tapRow(rows, 6);
		assertEquals("http://examplepublisher.example/iron-tide", host.browserIntents.get(0).getDataString());

		tapRow(rows, 5);
		MuThumbnailPDFActivity pages = host.waitFor(MuThumbnailPDFActivity.class);
		GridView grid = (GridView) pages.findViewById(R.id.grid_view);
		assertEquals(4, grid.getAdapter().getCount());
		// Grid position 3 is the fourth page.
		grid.performItemClick(null, 3, 0);
		host.waitFor(MuPDFViewerActivity.class);
		drawn(reader);
		assertEquals("4/4", text(reader, R.id.pageNumber));
	}

	/** Opens the jump-to screen from the reader, and gives its rows once the server's are in. */
	private LHTListView jumpTo(MuPDFViewerActivity reader)
	{
		reader.findViewById(R.id.gotoButton).performClick();
		final LHTListView rows = (LHTListView) host.waitFor(JumpToActivity.class).findViewById(R.id.jumpto_listview);
		// The list fills in when the server's links arrive; a count of 8 means all of them are in.
		host.waitUntil("the server's links", () -> rows.getListViewAdapter().getCount() == 8);
		return rows;
	}

	@Test
	public void anIssueThatFailsToOpenLeavesWithBack()
	{
		loadCatalogue();
		CollateralDetailActivity detail = openIssue("Iron Tide #1"); // not downloaded
		// Opens the reader on an issue that was never downloaded.
		detail.startActivity(new Intent(detail, MuPDFViewerActivity.class).putExtra(Collateral.class.getSimpleName(),
				DataManager.getSharedInstance().getCollateral("11")));
		MuPDFViewerActivity reader = host.waitFor(MuPDFViewerActivity.class);
		// The reader reports the failed open with an alert; cancelling it leaves the reader up
		// until Back.
		alertShown("the open failure").cancel();
		reader.onBackPressed();
		host.waitFor(CollateralDetailActivity.class);
	}

	private void tapRow(LHTListView list, int index)
	{
		// A fresh row view from the adapter is clicked on its container, which triggers the same
		// action as a tap on the list.
		list.getListViewAdapter().getView(index, null, list).findViewById(R.id.jumpto_row_container).performClick();
		// Lets the screen change the tap causes happen before the caller checks.
		host.follow();
	}
}
