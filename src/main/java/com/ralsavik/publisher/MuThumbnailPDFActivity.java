/*
 * Shows every page of a downloaded collateral PDF as a grid of thumbnails and returns the page the
 * user picks to the caller. onCreate opens the file named collateralID_collateralPdfUrl in the
 * shared download folder with MuPDFCore, or shows an alert if it cannot. createUI then builds the
 * navigation bar and a grid backed by MuPDFPageAdapter. The adapter renders each cell from the
 * shared core, caches page sizes found by background tasks, and marks the current page in red and
 * bookmarked pages with an icon, all read from the Collateral parcelled in the launching intent.
 * onStart and onStop record the activity's visibility in ActivityStateConst and may trigger a
 * timestamp-based data refresh.
 */
package com.ralsavik.publisher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.AsyncTask;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageView;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.lhtobserver.events.ActivityStateObserver;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.sharedclasses.ActivityStateConst;
import com.ralsavik.utility.Utility;

import java.util.ArrayList;

public class MuThumbnailPDFActivity extends Activity implements
		AdapterView.OnItemClickListener {

	/* The core rendering instance */

	private MuPDFCore core;
	/**
	 * Built in onCreate before any open attempt, so showAlert can use it when the file fails to
	 * open.
	 */
	private AlertDialog.Builder mAlertBuilder;

	/**
	 * Sets the field as well as returning it; when the constructor throws, the trace is printed
	 * and null is returned, which onCreate takes as the signal to show the open-failed alert.
	 */
	private MuPDFCore openFile(String path) {
		try {
			core = new MuPDFCore(path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return core;

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAlertBuilder = new AlertDialog.Builder(this);

		if (core == null) {
			core = (MuPDFCore) getLastNonConfigurationInstance();
		}
		if (core == null) {
			Collateral mcollateral = getCollateralFromIntent();
			// The path is the download folder, then collateralID, an underscore and
			// collateralPdfUrl, the same pattern used for dest_file_name; parsing it as a Uri and
			// decoding the encoded path turns escapes such as %20 back into characters.
			Uri uri = Uri.parse(Utility.getDestinationFilePath(this)
					+ mcollateral.collateralID + "_"
					+ mcollateral.collateralPdfUrl);
			core = openFile(Uri.decode(uri.getEncodedPath()));
		}
		if (core == null) {
			showAlert();
		} else {
			createUI(savedInstanceState);
		}
	}

	@Override
	public void onDestroy() {
		// Nothing hands the core to a next instance, so it is released with this one.
		if (core != null)
			core.onDestroy();
		// Cleared after release so the field never refers to a destroyed core.
		core = null;
		super.onDestroy();
	}

	private Collateral getCollateralFromIntent() {
		// Reads the Collateral stored under the class's simple name, the same key that
		// setCollateralIntoIntent writes.
		return getIntent().getParcelableExtra(
				Collateral.class.getSimpleName());

	}

	/**
	 * Dismiss finishes the activity, because without a core createUI was skipped and there is
	 * nothing to show.
	 */
	private void showAlert() {
		AlertDialog alert = mAlertBuilder.create();
		alert.setTitle(R.string.open_failed);
		alert.setButton(AlertDialog.BUTTON_POSITIVE, "Dismiss",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		alert.show();
		return;
	}

	public void createUI(Bundle savedInstanceState) {
		// createUI is public, and the adapter calls core in getCount and every bind, so it returns
		// early without an open document.
		if (core == null)
			return;
		// Now create the UI.
		setContentView(R.layout.thumbnail_layout);
		setNavigationBar();
		GridView gridview = (GridView) findViewById(R.id.grid_view);
		gridview.setAdapter(new MuPDFPageAdapter());
		gridview.setOnItemClickListener(this);
		// Scrolls so the page the reader was on, currentPageNumber from the intent, is visible on
		// entry.
		gridview.setSelection(getCollateralFromIntent().currentPageNumber);
	}

	private void setNavigationBar() {
		NavigationBarControl navigationBarControl = new NavigationBarControl(
				this);

		navigationBarControl.buttonsPosition = 0;
		navigationBarControl.backgroundResourceID = R.drawable.nav_bar;
		navigationBarControl.headerText = getString(R.string.pages_title);
		LinearLayout ll = (LinearLayout) findViewById(R.id.mainlayout);
		// Inserted at index 0 so the bar sits above the grid in mainlayout.
		ll.addView(navigationBarControl.getNavigationBar(), 0);
	}

	private class MuPDFPageAdapter extends BaseAdapter {

		/**
		 * Page sizes keyed by page index; the sizing tasks fill it in onPostExecute, so later
		 * binds of that page can render at once.
		 */
		private final SparseArray<PointF> mPageSizes = new SparseArray<PointF>();
		/**
		 * Fixed thumbnail size read from dimension resources and passed as the parent size to each
		 * MuPDFPageView.
		 */
		private Point mPoint = new Point(
				(int) getResources()
						.getDimension(R.dimen.thumbnail_page_width),
				(int) getResources().getDimension(
						R.dimen.thumbnail_page_height));

		public int getCount() {

			return core.countPages();
		}

		/**
		 * The grid works only from positions, so no item object or stable ID is supplied.
		 */
		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			MuPDFPageView pageView = null;

			// A new cell inflates thumbnail_item and puts the page view at child 0 of page_layout;
			// a recycled cell takes its page view back from that same slot, so both branches must
			// use the same index.
			if (null == convertView) {
				if (mPoint == null)
					mPoint = new Point(parent.getWidth(), parent.getHeight());

				pageView = new MuPDFPageView(MuThumbnailPDFActivity.this, core,
						mPoint);
				pageView.setLayoutParams(new ViewGroup.LayoutParams((int) getResources()
						.getDimension(R.dimen.thumbnail_page_width),
						(int) getResources().getDimension(
								R.dimen.thumbnail_page_height)));
				convertView = View.inflate(MuThumbnailPDFActivity.this,
						R.layout.thumbnail_item, null);

				LinearLayout linearlayout = (LinearLayout) convertView
						.findViewById(R.id.page_layout);

				linearlayout.addView(pageView, 0);
			} else {
				LinearLayout linearlayout = (LinearLayout) convertView
						.findViewById(R.id.page_layout);
				pageView = (MuPDFPageView) linearlayout.getChildAt(0);
			}

			TextView textview = (TextView) convertView
					.findViewById(R.id.pageNumber);
			// Labels are 1-based: position 0 is shown as 1.
			textview.setText(position + 1 + "");

			setPageBookmarked(convertView, position);

			setBackgroundAndTextColor(convertView, position);

			PointF pageSize = mPageSizes.get(position);
			if (pageSize != null) {
				// We already know the page size. Set it up
				// immediately
				pageView.setPage(position, pageSize);
			} else {
				// Page size as yet unknown. Blank it for now, and
				// start a background task to find the size
				pageView.blank(position);
				final MuPDFPageView finalPageView = pageView;
				AsyncTask<Void, Void, PointF> sizingTask = new AsyncTask<Void, Void, PointF>() {
					@Override
					protected PointF doInBackground(Void... arg0) {
						return core.getPageSize(position);
					}

					@Override
					protected void onPostExecute(PointF result) {
						super.onPostExecute(result);
						// We now know the page size
						mPageSizes.put(position, result);
						// Check that this view hasn't been reused for
						// another page since we started
						if (finalPageView.getPage() == position)
							finalPageView.setPage(position, result);
					}
				};

				// One task runs per bind of a page whose size is still unknown; if a page is bound
				// again before its size arrives, a second task starts, and both store the same
				// size.
				sizingTask.execute((Void) null);
			}

			return convertView;
		}

		private void setBackgroundAndTextColor(View convertView, int position) {
			LinearLayout linearLayout = (LinearLayout) convertView
					.findViewById(R.id.page_layout);

			TextView textview = (TextView) convertView
					.findViewById(R.id.pageNumber);

			// The page passed in as currentPageNumber gets a red frame and a red number, and every
			// other page gets a black background with white text; both branches set the colours
			// because cells are recycled.
			if (getCollateralFromIntent().currentPageNumber == position) {

				linearLayout.setBackgroundColor(getResources().getColor(
						R.color.red_color));
				textview.setTextColor(getResources().getColor(R.color.red_color));
			} else {
				linearLayout.setBackgroundColor(getResources().getColor(
						android.R.color.black));
				textview.setTextColor(getResources().getColor(
						android.R.color.white));
			}

		}

		private void setPageBookmarked(View view, int pageNumber) {
			ImageView imageView = (ImageView) view
					.findViewById(R.id.pageBookmark);
			ArrayList<Integer> jumpTo = getBookMarkData();

			// With no bookmark list, or a page missing from it, the icon is hidden, which also
			// clears an icon left on a recycled cell.
			if (jumpTo == null) {
				imageView.setVisibility(View.INVISIBLE);
			} else if (jumpTo.contains(pageNumber)) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setBackgroundResource(R.drawable.bookmark_page_icon);
			} else {
				imageView.setVisibility(View.INVISIBLE);
			}

		}

		private ArrayList<Integer> getBookMarkData() {
			Collateral collateral = getCollateralFromIntent();
			ArrayList<Integer> listPageNumbers = null;
			// A null jumpTo yields null rather than an empty list, which setPageBookmarked treats
			// as having no bookmarks.
			if (collateral.jumpTo != null) {
				listPageNumbers = collateral.jumpTo.bookmarks;
			}
			return listPageNumbers;
		}

	}

	// Returns the selected page to the caller, unless the bookmark view (id 200) is on screen
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (findViewById(200) == null) {
			// update Collateral
			Collateral myCollateral = getCollateralFromIntent();
			// The position is 0-based, the same numbering used by the highlight and bookmark
			// checks.
			myCollateral.currentPageNumber = position;
			setCollateralIntoIntent(myCollateral);

			// The modified launching intent itself is returned, so the caller reads the updated
			// Collateral under its simple class name.
			setResult(RESULT_OK, getIntent());
			finish();
		}

	}

	private void setCollateralIntoIntent(Collateral collateral) {
		Intent intent = getIntent();
		intent.putExtra(Collateral.class.getSimpleName(), collateral);
	}

	@Override
	public void onStart() {

		super.onStart();
		// Stays true while the activity is started; onStop clears it.
		ActivityStateConst.pagesActivity = true;
		// The stored flag is consumed: one refresh is requested, then the flag is set to false so
		// later starts skip the refresh until it is set again.
		if (DataManager.getSharedInstance().getBoolFromSharedPreferences(
				MuThumbnailPDFActivity.this)) {
			getLatestData();
			DataManager.getSharedInstance().setBoolInSharedPreferences(
					MuThumbnailPDFActivity.this, false);
		}
	}

	/**
	 * 
	 * Gets the latest data from web
	 */
	private void getLatestData() {
		LHTPublisher.getSharedInstance(MuThumbnailPDFActivity.this)
				.getLatestDataFromWebBasedOnTimeStamp(
						MuThumbnailPDFActivity.this);
	}

	@Override
	public void onStop() {

		super.onStop();
		ActivityStateConst.pagesActivity = false;
		// Sent after the flag is cleared, so any listener that checks ActivityStateConst sees the
		// pages screen as no longer shown.
		ActivityStateObserver.getSharedInstance().raiseNotification(true);
	}

	/*
	 * This will prevent the user to click back button while BookmarkView is on
	 * Screen
	 */
	@Override
	public void onBackPressed() {
		if (findViewById(200) == null) {
			super.onBackPressed();
		}

	}
}
