/*
 * Shows the collaterals of one series in a list and opens a detail screen for the one tapped. The
 * series arrives as a Parcelable extra keyed by the Series class's simple name. onCreate replaces
 * that extra with DataManager's copy of the same seriesId, and every later read goes back through
 * the intent, so rewriting the extra is how fresh data reaches the list. The activity listens to
 * three shared observables from onCreate until onDestroy and redraws the list when cloud data,
 * Play Store prices or deletions are reported. The inner adapter binds rows with false while the
 * list scrolls and rebinds them with true once it stops.
 */
package com.ralsavik.publisher.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralsavik.android.trivialdrivesample.LHTInAppPurchase;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.publisher.LHTPublisher;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.customcell.CollateralCell;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.lhtobserver.events.ActivityStateObserver;
import com.ralsavik.publisher.lhtobserver.events.CollateralDeleteObserver;
import com.ralsavik.publisher.lhtobserver.events.PricesFromPlayStoreResponseObserver;
import com.ralsavik.publisher.lhtobserver.events.TabChangeObserver;
import com.ralsavik.publisher.lhtobserver.events.UserCloudDataResponseObserver;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.models.Series;
import com.ralsavik.publisher.sharedclasses.ActivityStateConst;

import java.util.Observable;
import java.util.Observer;

public class BookCategorySelectedScreen extends Activity implements AdapterView.OnItemClickListener, Observer {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_category_selected_layout);
		// Must run before the series is read, because it swaps the extra that was passed in for
		// DataManager's current copy of the same seriesId; the title and the list below then use
		// that copy.
		updateIntentWithLatestSeries();
		Series selectedSeries = getSeriesDataFromIntent();
		setNavigationBar(selectedSeries.seriesName);
		addObserver();
		// With no collaterals no adapter is set here; a later observer notification still calls
		// loadListView, which creates one at that point.
		if (selectedSeries.collaterals != null && selectedSeries.collaterals.length > 0)
			loadListView();

	}

	/**
	 * The adapter is created once and only notified afterwards; since it reads the series from the
	 * intent on every call, notifying it is enough to show whatever series the intent holds now.
	 */
	private void loadListView() {
		ListView listView = (ListView) findViewById(R.id.collateral_listview);
		listView.setOnItemClickListener(this);
		if (listView.getAdapter() == null) {
			CollateralAdapter collateralAdapter = new CollateralAdapter();
			// The same object is registered as the scroll listener so that scroll state changes
			// drive its mBusy flag.
			listView.setOnScrollListener(collateralAdapter);
			listView.setAdapter(collateralAdapter);
		} else {
			CollateralAdapter collateralAdapter = (CollateralAdapter) listView.getAdapter();
			collateralAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Read from the intent on each call rather than cached, so updateIntentWithLatestSeries takes
	 * effect without rebuilding the adapter.
	 */
	private Collateral[] getCollaterals() {
		Series selectedSeries = getSeriesDataFromIntent();
		return selectedSeries.collaterals;
	}

	/**
	 * Registered in onCreate and removed only in onDestroy, so notifications also arrive while the
	 * screen is stopped.
	 */
	private void addObserver() {
		UserCloudDataResponseObserver.getSharedInstance().addObserver(this);
		PricesFromPlayStoreResponseObserver.getSharedInstance().addObserver(this);
		CollateralDeleteObserver.getSharedInstance().addObserver(this);
	}

	private void removeObserver() {
		UserCloudDataResponseObserver.getSharedInstance().deleteObserver(this);
		PricesFromPlayStoreResponseObserver.getSharedInstance().deleteObserver(this);
		CollateralDeleteObserver.getSharedInstance().deleteObserver(this);
	}

	private Series getSeriesDataFromIntent() {
		// The key matches the one CategoryFragment uses when starting this screen and the one
		// updateIntentWithLatestSeries writes back.
		Series selectedSeries = (Series) getIntent().getParcelableExtra(Series.class.getSimpleName());
		return selectedSeries;
	}

	private void updateIntentWithLatestSeries() {
		Series selectedSeries = DataManager.getSharedInstance().getSeriesBySeriesID(getSeriesDataFromIntent().seriesId, this);
		getIntent().putExtra(Series.class.getSimpleName(), selectedSeries);
	}

	private void setNavigationBar(String seriesName) {
		NavigationBarControl navigationBarControl = new NavigationBarControl(this);
		navigationBarControl.buttonsPosition = 2;
		navigationBarControl.backgroundResourceID = R.drawable.nav_bar;
		navigationBarControl.headerText = seriesName;
		navigationBarControl.rightButtonResourceID = R.drawable.my_library_button_selector;
		// Names the public myLibraryButtonClicked method below, so renaming that method means
		// changing this string too.
		navigationBarControl.rightButtonCallBackMethodName = "myLibraryButtonClicked";

		LinearLayout view = (LinearLayout) findViewById(R.id.book_category_selected_navbar);
		// Inserted at index 0 so the bar comes before any other children of the container.
		view.addView(navigationBarControl.getNavigationBar(), 0);
	}

	public void myLibraryButtonClicked(View v) {
		// Notifies TabChangeObserver listeners with 2 and then closes this screen, leaving any tab
		// switch to those listeners.
		TabChangeObserver.getSharedInstance().raiseNotification(2);
		finish();
	}

	private void launchCollateralDetailScreen(Collateral collateralModal) {
		Intent intent = new Intent();
		intent.setClass(this, CollateralDetailActivity.class);
		intent.putExtra(Collateral.class.getSimpleName(), collateralModal);
		// Issue count and series price travel as separate extras taken from the series currently
		// in the intent.
		intent.putExtra("number_of_issues", getSeriesDataFromIntent().numberOfIssues);
		intent.putExtra("price", getSeriesDataFromIntent().seriesPrice);
		// Request code 6 is what onActivityResult checks to recognise a result from the detail
		// screen.
		startActivityForResult(intent, 6);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result for request 6 takes the same path as the library button. Any other result
		// goes to the in-app purchase helper first, and the platform default runs only when the
		// helper reports it did not handle it.
		if (resultCode == RESULT_OK && requestCode == 6) {
			TabChangeObserver.getSharedInstance().raiseNotification(2);
			finish();
		} else if (!LHTInAppPurchase.getSharedInstance(getString(R.string.public_key), this).getObject().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Collateral collateralModal = (Collateral) parent.getAdapter().getItem(position);
		launchCollateralDetailScreen(collateralModal);
	}

	private class CollateralAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

		boolean mBusy;

		@Override
		public int getCount() {
			// A series without collaterals has none to list.
			return getCollaterals() == null ? 0 : getCollaterals().length;
		}

		@Override
		public Object getItem(int position) {
			return getCollaterals()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = View.inflate(BookCategorySelectedScreen.this, R.layout.collateral_row, null);
			// The root of the row layout must be a CollateralCell, or this cast fails.
			CollateralCell collateralCell = (CollateralCell) convertView;
			// The tag records whether the row was filled with full data (not while scrolling)
			if (!mBusy) {
				convertView.setTag(true);
				// Besides the collateral, the cell receives the total count, its position and 0;
				// the last argument tells it whether to bind full data.
				collateralCell.setDataOnView(getCollaterals()[position], getCount(), position, 0, true);
			} else {
				convertView.setTag(false);
				collateralCell.setDataOnView(getCollaterals()[position], getCount(), position, 0, false);
			}
			return convertView;

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			switch (scrollState) {
			// On becoming idle, child i of the list shows position first + i. For example, with
			// first visible position 12 and 5 children, positions 12 to 16 are checked and only
			// those tagged false are rebound with true.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				View thisView;
				int first = absListView.getFirstVisiblePosition();
				int count = absListView.getChildCount();
				for (int i = 0; i < count; i++) {
					thisView = absListView.getChildAt(i);
					CollateralCell cell = (CollateralCell) thisView;
					if (cell.getTag() != null && cell.getTag().equals(false)) {
						cell.setDataOnView(getCollaterals()[first + i], getCount(), first + i, 0, true);
						cell.setTag(true);
					}
				}
				// Cleared after the refill so that rows bound from now on get true directly.
				mBusy = false;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				mBusy = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mBusy = true;
				break;

			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Static flag that marks this screen as started until onStop clears it.
		ActivityStateConst.bookCategoryActivity = true;

		// The shared-preferences flag is consumed: after one fetch it is set to false, so later
		// starts skip the request until something sets it again.
		if (DataManager.getSharedInstance().getBoolFromSharedPreferences(this)) {
			getLatestData();
			DataManager.getSharedInstance().setBoolInSharedPreferences(this, false);
		}
	}

	private void getLatestData() {
		LHTPublisher.getSharedInstance(this).getLatestDataFromWebBasedOnTimeStamp(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onStop() {
		super.onStop();
		ActivityStateConst.bookCategoryActivity = false;
		// ActivityStateObserver listeners are notified with true every time this screen stops.
		ActivityStateObserver.getSharedInstance().raiseNotification(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addObserver in onCreate; without it the shared observables would keep
		// referencing this destroyed activity and keep calling update on it.
		removeObserver();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Cloud data and deletions only need a redraw. A price response first reloads the series
		// from DataManager into the intent, so the adapter reads the new copy.
		if (observable instanceof UserCloudDataResponseObserver || observable instanceof CollateralDeleteObserver) {
			loadListView();

		} else if (observable instanceof PricesFromPlayStoreResponseObserver) {
			updateIntentWithLatestSeries();
			loadListView();

		}
	}
}
