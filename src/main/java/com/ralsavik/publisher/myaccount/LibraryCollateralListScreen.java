/*
 * Lists the collaterals of a Series passed in the launching Intent, using CollateralCellLibrary
 * rows, and acts on their read and delete taps. The adapter holds no data of its own. Every count
 * and row lookup calls getCollaterals, which re-reads the Series from the Intent and the preserved
 * store, so a reload only needs a new adapter. The edit button flips isDeleteVisible and rebuilds
 * the adapter so that every row shows or hides its delete button. To keep scrolling smooth, rows
 * bound during a scroll or fling skip their thumbnail and are marked so the idle handler can bind
 * them again with images.
 */
package com.ralsavik.publisher.myaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsavik.publisher.LHTPublisher;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.datamanager.PreserveObjectManager;
import com.ralsavik.publisher.lhtobserver.events.ActivityStateObserver;
import com.ralsavik.publisher.lhtobserver.events.CollateralDeleteObserver;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.models.Series;
import com.ralsavik.publisher.sharedclasses.ActivityStateConst;
import com.ralsavik.publisher.utility.UtilityFunctons;
import com.ralsavik.utility.Utility;

import java.io.File;

public class LibraryCollateralListScreen extends Activity implements CollateralCellLibrary.ButtonListener, AdapterView.OnItemClickListener {
	private boolean isDeleteVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_library_collaterals_screen);

		Series seriesObject = getSeriesFromIntent();

		// The Series extra must be present under the Series class's simple name, or this
		// dereference fails.
		setNavigationBar(seriesObject.seriesName);

		// With no collaterals the list is never given an adapter, so it stays empty.
		if (seriesObject.collaterals == null || seriesObject.collaterals.length <= 0)
			return;

		loadListView();

	}

	/**
	 * Builds a fresh adapter each time, so every visible row is rebound with the current
	 * isDeleteVisible value and the current stored data.
	 */
	private void loadListView() 
	{
		ListView collateralListView = (ListView) findViewById(R.id.collateral_listview_library);
		collateralListView.setOnItemClickListener(this);

		CollateralAdapter adapter = new CollateralAdapter();
		collateralListView.setOnScrollListener(adapter);
		collateralListView.setAdapter(adapter);
	}

	private Series getSeriesFromIntent() 
	{
		Series series = (Series) getIntent().getParcelableExtra(Series.class.getSimpleName());
		return series;
	}

	private void setNavigationBar(String seriesName) 
	{
		TextView tv = (TextView) findViewById(R.id.collateral_header);
		tv.setText(seriesName);

	}

	public void onEditButtonClick(View v) 
	{
		Button editButton = (Button) findViewById(R.id.edit_button);
		// The toggle depends on the button's displayed text equalling "Edit" exactly; any other
		// text is treated as the done state.
		if (editButton.getText().equals("Edit")) 
		{
			isDeleteVisible = true;
			editButton.setText(R.string.done);
			loadListView();
		} 
		else 
		{
			isDeleteVisible = false;
			editButton.setText(R.string.edit);
			loadListView();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
	{
	}

	@Override
	public void onReadButtonTap(Collateral collateral) 
	{
		ActivityStateConst.pdfViewerActivity = true;
		
		// The collateral is looked up again by id in the preserved store instead of using the
		// tapped object.
		UtilityFunctons.openPDFViewer(this, PreserveObjectManager.getSharedInstance().getCollateralWithIdFromPreserve(this, collateral.collateralID), false);
	}

	@Override
	public void onDeleteButtonTap(Collateral collateral) 
	{
		showAlert(collateral);
	}

	private void showAlert(Collateral collateral) 
	{
		ActivityStateConst.libraryCollateralActivity = true;
		final Collateral collateralObj = collateral;
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(this.getString(R.string.delete_alert_text));
		alertDialog.setCancelable(true);
		alertDialog.setButton2(this.getString(R.string.logout_alert_cancel), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		alertDialog.setButton(this.getString(R.string.ok_alert_text), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();

				deleteCollateral(collateralObj);

			}
		});
		alertDialog.show();
		TextView tv = (TextView) alertDialog.findViewById(android.R.id.message);
		tv.setGravity(Gravity.CENTER);
	}

	/**
	 * The stored record is removed and observers are notified before the local PDF is deleted.
	 */
	private void deleteCollateral(Collateral collateral) 
	{
		PreserveObjectManager.getSharedInstance().deleteCollateral(this, collateral);
		CollateralDeleteObserver.getSharedInstance().raiseNotification(true);
		
		// Removing collateral pdf from device storage
		// PDF file is stored as - (collateral id)_(pdf url)
		File file = new File(Utility.getDestinationFilePath(getApplicationContext()) + "/" + collateral.collateralID + "_" + collateral.collateralPdfUrl);
		if (file.exists()) 
		{
			file.delete();
		} 
		else 
		{
			UtilityFunctons.LHTLogs("File does not exist!", false);
		}

		// A null result closes the screen. An empty but non-null array keeps the screen open with
		// an empty list.
		Collateral[] collaterals = getCollaterals();

		if (collaterals != null) 
		{
			loadListView();
		} 
		else
		{
			finish();
		}
	}

	/**
	 * With an id, the whole Series is replaced by the stored copy. Without one, only its
	 * collaterals are replaced by every stored collateral.
	 */
	private Collateral[] getCollaterals() 
	{
		Series mSeriesObject = getSeriesFromIntent();
		String seriesId = mSeriesObject.seriesId;

		if (seriesId != null)
		{
			mSeriesObject = PreserveObjectManager.getSharedInstance().getSeriesFromPreserveObjectWithId(this, seriesId);
		} 
		else 
		{
			// If series id is null then show all collateral list
			mSeriesObject.collaterals = PreserveObjectManager.getSharedInstance().getAllCollaterlsFromPreserve(this);
		}

		return mSeriesObject.collaterals;
	}

	/**
	 * mBusy is true while the list is touch scrolling or flinging, and is cleared only after the
	 * idle pass has rebound the deferred rows.
	 */
	private class CollateralAdapter extends BaseAdapter implements AbsListView.OnScrollListener 
	{
		boolean mBusy;

		@Override
		public int getCount() 
		{
			return getCollaterals().length;

		}

		@Override
		public Object getItem(int position) 
		{
			return getCollaterals()[position];
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{

			if (convertView == null) 
			{
				convertView = View.inflate(LibraryCollateralListScreen.this, R.layout.my_collateral_row_library, null);
			}

			// The row layout's root must be a CollateralCellLibrary for this cast to succeed.
			CollateralCellLibrary collateralCell = (CollateralCellLibrary) convertView;

			// While scrolling, images are not loaded; the tag marks whether the row has its image
			if (!mBusy) 
			{
				convertView.setTag(true);
				collateralCell.setDataOnView(getCollaterals()[position], getCount(), position, isDeleteVisible, true);
			} 
			else 
			{
				convertView.setTag(false);

				collateralCell.setDataOnView(getCollaterals()[position], getCount(), position, isDeleteVisible, false);
			}

			return convertView;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
		{
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			switch (scrollState) 
			{
				case SCROLL_STATE_IDLE:
					// Child i on screen is adapter position firstItem + i. For example, with first
					// visible position 5, child 2 is collateral 7.
					int firstItem = view.getFirstVisiblePosition();
					int childCount = view.getChildCount();

					for (int i = 0; i < childCount; i++) 
					{
						View childView = view.getChildAt(i);
						CollateralCellLibrary collateraCell = (CollateralCellLibrary) childView;
						if (collateraCell.getTag() != null && collateraCell.getTag().equals(false)) 
						{
							int collateralPosition = firstItem + i;
							collateraCell.setDataOnView(getCollaterals()[collateralPosition], getCount(), collateralPosition, isDeleteVisible, true);
							collateraCell.setTag(true);
						}
					}

					mBusy = false;
					break;

				case SCROLL_STATE_FLING:
					mBusy = true;
					break;

				case SCROLL_STATE_TOUCH_SCROLL:
					mBusy = true;
					break;
			}

		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		ActivityStateConst.libraryCollateralActivity = true;
		
		// A stored flag asks for a one-time refresh, and it is cleared right after the refresh is
		// requested.
		if(DataManager.getSharedInstance().getBoolFromSharedPreferences(this))
		{
			getLatestData();
			DataManager.getSharedInstance().setBoolInSharedPreferences(this, false);
		}
		
	}
	
	private void getLatestData()
	{
		LHTPublisher.getSharedInstance(this).getLatestDataFromWebBasedOnTimeStamp(this);
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		ActivityStateConst.tabActivity = true;
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Observers are notified only after the flag has been cleared.
		ActivityStateConst.libraryCollateralActivity = false;
		ActivityStateObserver.getSharedInstance().raiseNotification(true);
		
	}

}
