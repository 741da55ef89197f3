/*
 * Shows the collaterals of the Series passed in the launching intent, under a navigation bar
 * titled with the series name. The adapter reads the collaterals from the intent on each call. It
 * also delays full cell rendering while the list scrolls: cells drawn during a scroll are tagged
 * false and redrawn in full once scrolling stops. onStart and onStop switch a shared
 * activity-state flag, and onStart also fetches the latest web data once whenever a preference
 * flag asks for it.
 */
package com.ralsavik.publisher.myaccount;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.publisher.LHTPublisher;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.customcell.CollateralCell;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.lhtobserver.events.ActivityStateObserver;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.models.Series;
import com.ralsavik.publisher.sharedclasses.ActivityStateConst;

import java.util.HashMap;

public class MyCollateralsListScreen extends Activity implements AdapterView.OnItemClickListener{

	/*	Called when the activity is first created. */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_cloud_collaterals_screen);
		
		// The intent must carry a Series under its simple class name. Without one, selectedSeries
		// is null and the next line throws.
		Series selectedSeries =	getSeriesFromIntent();
		setNavigationBar(selectedSeries.seriesName);   
		loadListView();
    }
  
	private Series getSeriesFromIntent() {
		Series series = getIntent().getParcelableExtra(Series.class.getSimpleName());
		return series;
	}
	
	
	private void loadListView(){
		
        ListView listView=(ListView) findViewById(R.id.collateral_listview);
		listView.setOnItemClickListener(this);
		CollateralAdapter adapter = new CollateralAdapter();
		listView.setOnScrollListener(adapter);
		listView.setAdapter(adapter);
		
	}
	
	
	
	public void onDownloadButtonClick(View v, HashMap<String, Object> rowData){
		
		
	}
	
	/**
	 * Reads the Series from the intent again on every call; getCount, getItem, getView and the
	 * idle redraw all go through this method.
	 */
	private Collateral[] getCollaterals() {
		Series selectedSeries =	getSeriesFromIntent();
		return selectedSeries.collaterals;
	}
	
	
	
	private class CollateralAdapter extends BaseAdapter implements AbsListView.OnScrollListener{
		
		/**
		 * True while the list is being touch-scrolled or flung, and false once it is idle; getView
		 * reads it to choose the last argument to setDataOnView.
		 */
		boolean mBusy;

		@Override
		public int getCount() {
			
			return getCollaterals().length;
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
			
			if(convertView == null){
				convertView= View.inflate(MyCollateralsListScreen.this, R.layout.collateral_row, null);
			}
			
			CollateralCell collrow = (CollateralCell)convertView;
			
			// The tag records whether the cell was drawn in full (true) or in scrolling mode
			// (false). Recycled views get a new tag on every bind, so the idle pass redraws only
			// the stale ones.
			if(!mBusy){
				
				convertView.setTag(true);
				collrow.setDataOnView(getCollaterals()[position], getCount(), position, 0, true);

			}else{
				
				convertView.setTag(false);	
				collrow.setDataOnView(getCollaterals()[position], getCount(), position, 0, false);
			}
						
			return convertView;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch(scrollState){
			
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				
				// A child's adapter position is first + i. For example, if the first visible row
				// is 10, child 2 is collateral 12. Every child is cast to CollateralCell, so the
				// root of collateral_row must be that class.
				final int first = view.getFirstVisiblePosition(); // index of the first visible row
				final int count = view.getChildCount(); // count of all views
					for(int i = 0; i < count; i++){
						
						final View v = view.getChildAt(i); //get view by index 
						CollateralCell coll =(CollateralCell) v; //cast to our custom class
						
						if(coll.getTag() != null && coll.getTag().equals(false))
						{
							int index = first + i;
							coll.setDataOnView(getCollaterals()[index], getCount(), index, 0, true);
							coll.setTag(true);
						}
					}
				// Cleared only after the visible cells are redrawn, so rows bound from here on are
				// drawn in full at once.
				mBusy = false;
				break;
		
			// Both touch scrolling and flinging mark the list busy, so cells bound during either
			// state are drawn in scrolling mode.
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mBusy = true;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:	
				mBusy = true;
			}
		}
		
	}
	
	private void setNavigationBar(String seriesName)
	{
	    NavigationBarControl nav_control = new NavigationBarControl(MyCollateralsListScreen.this);
		nav_control.buttonsPosition=0;
		nav_control.backgroundResourceID=R.drawable.nav_bar;
		nav_control.headerText = seriesName;
		LinearLayout linearlayout = (LinearLayout)findViewById(R.id.my_collaterals_navbar);
		// Inserting at index 0 puts the bar ahead of any other children of the layout.
		linearlayout.addView(nav_control.getNavigationBar(), 0);	
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		ActivityStateConst.cloudCollateralActivity = true;
		// The refresh runs only when the stored flag is true, and the flag is then set to false,
		// so later starts skip the refresh until something sets the flag again.
		if(DataManager.getSharedInstance().getBoolFromSharedPreferences(MyCollateralsListScreen.this)) {
			getLatestData();
			DataManager.getSharedInstance().setBoolInSharedPreferences(MyCollateralsListScreen.this, false);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		ActivityStateConst.cloudCollateralActivity = false;
		// The flag is cleared before the notification, so observers see this screen as no longer
		// active.
		ActivityStateObserver.getSharedInstance().raiseNotification(true);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after the default handling, which finishes this activity.
		ActivityStateConst.tabActivity = true;
	}
	
	private void getLatestData(){
		LHTPublisher.getSharedInstance(this).getLatestDataFromWebBasedOnTimeStamp(this);
	}
	
	
}
