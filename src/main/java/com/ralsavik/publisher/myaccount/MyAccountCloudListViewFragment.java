/*
 * Shows the logged-in user's cloud series as a list, with a first "All Items" row that merges
 * every series' collaterals into one made-up Series. While its view exists, the fragment observes
 * three shared observables. A login starts a series request, a cloud-data response rebuilds the
 * rows from the delivered Cloud, and a logout drops the cached Cloud and empties the list. When
 * the view is created, a Cloud already cached in DataManager is shown at once; otherwise the same
 * request is sent and its result arrives through update. Tapping a row opens
 * MyCollateralsListScreen with that row's Series.
 */
package com.ralsavik.publisher.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralsavik.lhtuserauthentication.UserAuthentication;
import com.ralsavik.listview.LHTListView;
import com.ralsavik.listview.ListViewAdapter;
import com.ralsavik.listview.ListViewDataSource;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.lhtobserver.events.UserCloudDataResponseObserver;
import com.ralsavik.publisher.models.Cloud;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.models.Series;
import com.ralsavik.userauthenticationobserverevents.UserLoginSuccessfulObserver;
import com.ralsavik.userauthenticationobserverevents.UserLogoutSuccessfulObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class MyAccountCloudListViewFragment extends Fragment implements Observer, AdapterView.OnItemClickListener{
	
	@Override
	public void update(Observable observable, Object data) {
		
		// Notifications with a null payload are ignored for every source, so a logout event clears
		// the list only if it carries some non-null data.
		if(data != null && observable != null){
			
			if(observable instanceof UserLoginSuccessfulObserver){
				// Uses the stored credentials of the user who just logged in. The rows are not
				// built here; the cloud-data branch builds them when a Cloud arrives as
				// notification data.
				DataManager.getSharedInstance().getSeriesDataOnCloudForUser(getActivity(), getCurrentUserName(), getCurrentUserPassword(), true);
			}else if(observable instanceof UserLogoutSuccessfulObserver){
				
				// Clearing the cached Cloud stops onViewCreated from showing the previous user's
				// series. The empty list replaces the adapter so no rows remain, and the list's
				// visibility is left as it was.
				DataManager.getSharedInstance().setCloudModelObject(null);
				ArrayList<HashMap<String, Object>> listViewData= new ArrayList<HashMap<String, Object>>();	
				setListViewDataSource(listViewData);
			}else if(observable instanceof UserCloudDataResponseObserver){
				// A response that arrives after the user has logged out is dropped instead of
				// filling the list again.
				if(UserAuthentication.getSharedInstance().isUserLoggedIn(getActivity())){
					// For this source the payload must be a Cloud; any other type throws
					// ClassCastException.
					Cloud cloud = (Cloud) data;
					Series[] allSeries = cloud.seriesArray;
					ArrayList<HashMap<String, Object>> listViewData = prepareDataForListView(allSeries);	
					setListViewDataSource(listViewData);
				}
			}  			
		}
	}
	
	/**
	 * Builds one row map per series, keyed by "series_name", "image_path" and the Series simple
	 * class name, with the "All Items" row first. Example: series A with 2 collaterals and B with
	 * 3 give allCollateralLength 5 and the rows "All Items (5)", "A (2)", "B (3)". The merged
	 * array holds A's two collaterals and then B's three, in their original order. An empty array
	 * gives an empty list.
	 */
	private ArrayList<HashMap<String, Object>> prepareDataForListView(Series[] allSeries){
		
		ArrayList<HashMap<String, Object>> dataForListView = new ArrayList<HashMap<String, Object>>();
		
		//	Calculate number of cells for all items
		int allCollateralLength = 0;
		for (int index = 0; index < allSeries.length; index++) {
			allCollateralLength = allCollateralLength + allSeries[index].collaterals.length;
		}
		Collateral[] collateralObj = new Collateral[allCollateralLength];
		Series seriesObj = new Series();
		seriesObj.seriesName = "All Items";
		int copyIndex = 0;
		
		//	Merging arrays of collaterals.
		for (int seriesIndex = 0; seriesIndex < allSeries.length; seriesIndex++) {
			for (int index = 0; index < allSeries[seriesIndex].collaterals.length; index++) {
				collateralObj[copyIndex++] = allSeries[seriesIndex].collaterals[index];
			}
		}
		seriesObj.collaterals = collateralObj;
		HashMap<String, Object> allItemsHashMap;
		// The summary row is added only when there is at least one series. Its image is an Integer
		// drawable id, while each series row puts a URL string under the same key, so the adapter
		// has to handle both kinds of value.
		if(allSeries.length >0){
			allItemsHashMap = new HashMap<String, Object>();
			allItemsHashMap.put("series_name", "All Items (" + allCollateralLength + ")");
			allItemsHashMap.put("image_path", R.drawable.my_library_category_screen_logo);
			allItemsHashMap.put(Series.class.getSimpleName(), seriesObj);
			dataForListView.add(allItemsHashMap);
		}
		
		for (int index = 0; index < allSeries.length; index++) {
		
			HashMap<String, Object> dataHashMap = new HashMap<String, Object>();	
			
			String nameString =  allSeries[index].seriesName + " (" + allSeries[index].collaterals.length + ")";
			dataHashMap.put("series_name", nameString);
			
			//	If icon image, then specify resource id as an integer, e.g. R.drawable.icon_test
			dataHashMap.put("image_path", "http://media.publisher.example/application/uploads/series/"+allSeries[index].seriesImagePath );
			
			//	Attach series object too, so that when cell is tapped, that series can be sent to next screen.
			dataHashMap.put(Series.class.getSimpleName(), allSeries[index]);
			dataForListView.add(dataHashMap);
		}
		
		return dataForListView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void showLoggedInView(){
		
		LHTListView	listView = (LHTListView)getView().findViewById(R.id.myaccount_listview);
		listView.setVisibility(View.VISIBLE);
		
		TextView textView = (TextView) getView().findViewById(R.id.myaccounttext);
		textView.setVisibility(View.INVISIBLE);
	}
	
	public void showLoggedOutView() {
		
		LHTListView	listView = (LHTListView)getView().findViewById(R.id.myaccount_listview);
		listView.setVisibility(View.INVISIBLE);
		
		TextView textView = (TextView) getView().findViewById(R.id.myaccounttext);
		textView.setVisibility(View.VISIBLE);
	}
	
	private void setListViewDataSource(ArrayList<HashMap<String, Object>> dataForListView){
		
		// A null list leaves the current adapter and rows as they are.
		if(dataForListView != null){
			
			ListViewDataSource dataSource = new ListViewDataSource();

			// from and to pair up by index: "image_path" fills category_image and "series_name"
			// fills category_label in each row.
			String[] from = {"image_path", "series_name"};
			
			int[] to = {R.id.category_image, R.id.category_label};
			
			dataSource.setData(dataForListView);
			dataSource.setFromKeys(from);
			dataSource.setToIDs(to);
			dataSource.setItemLayoutID(R.layout.my_cloud_category_row);
			// Separate backgrounds are given for the first, only, middle and last row positions.
			dataSource.setFirstItemBackgroundID(R.drawable.upper_row);
			dataSource.setSingleItemBackgroundID(R.drawable.single_cell);
			dataSource.setMiddleItemBackgroundID(R.drawable.center_row);
			dataSource.setLastItemBackgroundID(R.drawable.bottom_row);
			
			ListViewAdapter adapter = new ListViewAdapter(getActivity(), dataSource);
			LHTListView	listView = (LHTListView)getView().findViewById(R.id.myaccount_listview);
			// Each call replaces the adapter and click listener with ones built from a new data
			// source.
			listView.setOnItemClickListener(this);
			listView.setListViewAdapter(adapter);	
		}
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                return inflater.inflate(
                       R.layout.cloud_layout, container, false);
    }

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registration here is undone in onDestroyView, so a view made again (the fragment still
		// attached) registers again. The shared observables keep a reference to this fragment
		// until then.
		addObserver();
		// When no user is logged in, nothing is toggled or loaded, so the list and the message
		// keep the visibility set in cloud_layout.
		if(UserAuthentication.getSharedInstance().isUserLoggedIn(getActivity())){
			
			showLoggedInView();

			// A Cloud already held by DataManager is shown without a request; otherwise the result
			// comes back later through update.
			Cloud cloudObj = DataManager.getSharedInstance().getCloudModelObject(getActivity());
			
			if(cloudObj != null){
				Series[] allSeries = cloudObj.seriesArray;
				ArrayList<HashMap<String, Object>> listViewData = prepareDataForListView(allSeries);	
				setListViewDataSource(listViewData);
			}else {
				DataManager.getSharedInstance().getSeriesDataOnCloudForUser(getActivity(), 
																			UserAuthentication.getSharedInstance().getCurrentLoggedinUser(getActivity()), 
																			UserAuthentication.getSharedInstance().getCurrentLoggedinUserPassword(getActivity()), 
																			true);
			}
		}
	}
	
	private String getCurrentUserName() {
		
		return UserAuthentication.getSharedInstance().getCurrentLoggedinUser(getActivity());
	}
	
	private String getCurrentUserPassword() {
		return UserAuthentication.getSharedInstance().getCurrentLoggedinUserPassword(getActivity());
	}
	private void addObserver() {
		
		UserCloudDataResponseObserver.getSharedInstance().addObserver(this);
		UserLoginSuccessfulObserver.getSharedInstance().addObserver(this);
		UserLogoutSuccessfulObserver.getSharedInstance().addObserver(this);
	}
	
	private void removeObserver() {
		
		UserCloudDataResponseObserver.getSharedInstance().deleteObserver(this);
		UserLoginSuccessfulObserver.getSharedInstance().deleteObserver(this);
		UserLogoutSuccessfulObserver.getSharedInstance().deleteObserver(this);
	}
	
	@Override
	public void onDestroyView() {
		// Counterpart of addObserver in onViewCreated.
		removeObserver();
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		// getItem returns the row map built in prepareDataForListView; for the first row, the
		// Series is the merged "All Items" one.
		HashMap<String, Object> dataHashMap = (HashMap<String, Object>) parent.getAdapter().getItem(position);
		Intent intent = new Intent(getActivity(), MyCollateralsListScreen.class);
		// The key is the Series simple class name, which is the same key MyCollateralsListScreen
		// reads with getParcelableExtra.
		intent.putExtra(Series.class.getSimpleName(), (Series)dataHashMap.get(Series.class.getSimpleName()));
		startActivity(intent);
	}
}
