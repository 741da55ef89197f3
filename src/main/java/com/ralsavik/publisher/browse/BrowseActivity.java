/*
 * Builds a segmented row of radio buttons, one for each category from DataManager, and shows the
 * checked category's series in a single CategoryFragment whose data is swapped instead of the
 * fragment being replaced. Each button's view ID is its category's numeric categoryId, and
 * reloadFragment uses that ID to find the category again. Search hides the category fragment
 * together with the navigation bar and adds a SearchController, and the cancel callback undoes
 * those steps. Notifications from three shared observables reload the categories and refresh
 * whichever of the two fragments is visible.
 */
package com.ralsavik.publisher.browse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralsavik.publisher.R;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.lhtobserver.events.AllDataParsedObserver;
import com.ralsavik.publisher.lhtobserver.events.CollateralDeleteObserver;
import com.ralsavik.publisher.lhtobserver.events.PricesFromPlayStoreResponseObserver;
import com.ralsavik.publisher.models.Category;

import java.util.Observable;
import java.util.Observer;

public class BrowseActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener, Observer, SearchController.SearchCancelListener {
	private enum ButtonPosition {
		left, center, right
	}

	int currentlySelectedCheckID;
	/**
	 * Latest categories from DataManager; reloaded on each relevant notification and handed to the
	 * search fragment.
	 */
	private Category[] allCategories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browse_screen);
		addObserver();
		allCategories = DataManager.getSharedInstance().getCategoryModelObject(
				this);
		// Adding the first button also checks it and adds the CategoryFragment, so the fragment
		// exists before any checked change can arrive.
		CreateSegementButtonsBassedOnCategories(allCategories);
		// The listener is attached only after the buttons exist, so checking the first button
		// during creation does not call reloadFragment.
		setSegmentChangeListener();
	}

	@Override
	protected void onDestroy() {
		removeObserver();
		super.onDestroy();
	}

	public void searchButtonClicked(View view) {
		// This toggles rather than hides: the category fragment's visibility is flipped here, and
		// onSearchCancelled flips it back.
		showHideCategoryFragment();
		showView(View.GONE);
		loadSearchFragment(allCategories);
	}

	private void showHideCategoryFragment() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment frag = fm.findFragmentByTag(CategoryFragment.class
				.getSimpleName());
		FragmentTransaction ft = fm.beginTransaction();
		if (frag.isVisible())
			ft.hide(frag);
		else
			ft.show(frag);
		ft.commit();
	}

	private void removeSearchFragment() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment frag = fm.findFragmentByTag(SearchController.class
				.getSimpleName());
		FragmentTransaction ft = fm.beginTransaction();
		// The search fragment is removed only while it is visible; a hidden one stays in the
		// fragment manager.
		if (frag.isVisible())
			ft.remove(frag);
		ft.commit();
	}

	/**
	 * The navigation bar and the red separator always change visibility together.
	 */
	private void showView(int state) {
		View relativeLayout = findViewById(R.id.browse_nav_bar);
		relativeLayout.setVisibility(state);
		View view = findViewById(R.id.red_seperator);
		view.setVisibility(state);
	}

	@Override
	public void onSearchCancelled() {
		removeSearchFragment();
		showHideCategoryFragment();
		showView(View.VISIBLE);
	}

	private void loadSearchFragment(Category[] category) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		SearchController searchController = new SearchController();
		// The categories are handed over through the field before the transaction commits.
		searchController.category = category;
		// This tag is what removeSearchFragment and refreshSearchController look up.
		ft.add(R.id.browse_screen_parent, searchController,
				SearchController.class.getSimpleName());
		ft.commit();
	}

	private void addObserver() {
		AllDataParsedObserver.getSharedInstance().addObserver(this);
		PricesFromPlayStoreResponseObserver.getSharedInstance().addObserver(
				this);
		CollateralDeleteObserver.getSharedInstance().addObserver(this);
	}

	private void removeObserver() {
		AllDataParsedObserver.getSharedInstance().deleteObserver(this);
		PricesFromPlayStoreResponseObserver.getSharedInstance().deleteObserver(
				this);
		CollateralDeleteObserver.getSharedInstance().deleteObserver(this);
	}

	private void setSegmentChangeListener() {
		RadioGroup segmentedButton = (RadioGroup) findViewById(R.id.segment_buttons_container);
		segmentedButton.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		reloadFragment(checkedId);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * If no category matches the checked ID, the fragment keeps its previous category and is
	 * simply redrawn with it.
	 */
	private void reloadFragment(int checkedId) {
		FragmentManager fManager = getSupportFragmentManager();
		CategoryFragment categoryFragment = (CategoryFragment) fManager
				.findFragmentByTag(CategoryFragment.class.getSimpleName());
		// Button IDs are the numeric categoryId values.
		for (Category category : allCategories)
			if (Integer.parseInt(category.categoryId) == checkedId)
				categoryFragment.category = category;
		categoryFragment.reloadFragmentWithCategoryId();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void loadCategoryFragment(Category category) {
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction ft = fManager.beginTransaction();
		CategoryFragment categoryFragment = new CategoryFragment();
		categoryFragment.category = category;
		categoryFragment.category.series = category.series;
		// This tag is what showHideCategoryFragment, reloadFragment and refreshCategoryFragment
		// look up.
		ft.add(R.id.browse_screen_parent, categoryFragment,
				CategoryFragment.class.getSimpleName());
		ft.commit();
	}

	@Override
	public void update(Observable observable, Object data) {
		if (observable != null) {
			if (observable instanceof AllDataParsedObserver) {
				// Only a true payload triggers a reload; the payload must be a Boolean, since it
				// is cast directly.
				if ((Boolean) data) {
					allCategories = DataManager.getSharedInstance()
							.getCategoryModelObject(this);
					refreshSearchController(allCategories);
					refreshCategoryFragment(allCategories);
				}

			} else if (observable instanceof PricesFromPlayStoreResponseObserver
					|| observable instanceof CollateralDeleteObserver) {
				allCategories = DataManager.getSharedInstance()
						.getCategoryModelObject(this);
				refreshSearchController(allCategories);
				refreshCategoryFragment(allCategories);

			}
		}

	}

	/**
	 * Acts only while the category fragment is visible, reloading with the checked button's ID so
	 * the same category is redrawn from the new data.
	 */
	private void refreshCategoryFragment(Category[] allCategories) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager
				.findFragmentByTag(CategoryFragment.class.getSimpleName());
		if (fragment != null && fragment.isVisible()) {
			RadioGroup radioButtonContainer = (RadioGroup) findViewById(R.id.segment_buttons_container);
			int checkedId = radioButtonContainer.getCheckedRadioButtonId();
			reloadFragment(checkedId);
		}
	}

	/**
	 * Only a visible search fragment receives the reloaded categories.
	 */
	private void refreshSearchController(Category[] allCategories) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager
				.findFragmentByTag(SearchController.class.getSimpleName());
		if (fragment != null && fragment.isVisible()) {
			SearchController searchController = (SearchController) fragment;
			searchController.refreshSearchResult(allCategories);
		}

	}

	private void CreateSegementButtonsBassedOnCategories(
			Category[] allCategories) {
		if ((allCategories != null) && (allCategories.length >= 0)) {
			// Position picks the background: the first button is left, the last is right and the
			// rest are center. For example, three categories give left, center, right; a single
			// category gets only left, because i == 0 is tested first.
			for (int i = 0; i < allCategories.length; i++) {
				if (i == 0)
					AddNewSegmentButtonInView(ButtonPosition.left,
							allCategories[i]);
				else if (i == allCategories.length - 1)
					AddNewSegmentButtonInView(ButtonPosition.right,
							allCategories[i]);
				else
					AddNewSegmentButtonInView(ButtonPosition.center,
							allCategories[i]);
			}
		}

	}

	private void AddNewSegmentButtonInView(ButtonPosition position,
			Category category) {
		RadioGroup radioButtonContainer = (RadioGroup) findViewById(R.id.segment_buttons_container);
		RadioButton rb = (RadioButton) View.inflate(this,
				R.layout.segment_button, null);
		rb.setText(category.categoryName);
		// categoryId must parse as an int, because it becomes the view ID that reloadFragment maps
		// back to its category.
		rb.setId(Integer.parseInt(category.categoryId));
		if (position == ButtonPosition.left) {
			// Only the left button is checked and has its category loaded into the fragment.
			rb.setChecked(true);
			loadCategoryFragment(category);
			rb.setBackgroundResource(R.drawable.books_button_without_text);
		} else if (position == ButtonPosition.center) {
			rb.setBackgroundResource(R.drawable.magazine_button_without_text);
		} else
			rb.setBackgroundResource(R.drawable.documents_button_without_text);
		radioButtonContainer.addView(rb);
	}

}
