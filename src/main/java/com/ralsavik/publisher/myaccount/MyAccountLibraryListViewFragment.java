/*
 * Lists the series saved in the local preserved library, using the same row maps as the cloud
 * list, including a first "All Items" row that merges every series' collaterals. The rows are
 * rebuilt in full from PreserveObjectManager when the view is created. They are rebuilt again
 * whenever the shared download-complete or collateral-delete observable notifies, and observer
 * registration lasts only as long as the view. Tapping a row opens LibraryCollateralListScreen
 * with that row's Series.
 */
package com.ralsavik.publisher.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralsavik.listview.LHTListView;
import com.ralsavik.listview.ListViewAdapter;
import com.ralsavik.listview.ListViewDataSource;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.datamanager.PreserveObjectManager;
import com.ralsavik.publisher.lhtobserver.events.CollateralDeleteObserver;
import com.ralsavik.publisher.lhtobserver.events.DownloadCompleteObserver;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.models.Series;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class MyAccountLibraryListViewFragment extends Fragment implements  
																			AdapterView.OnItemClickListener,
																			Observer{
	
	private void addObserver() {
		DownloadCompleteObserver.getSharedInstance().addObserver(this);
		CollateralDeleteObserver.getSharedInstance().addObserver(this);
	}

	private void removeObserver() {
		DownloadCompleteObserver.getSharedInstance().deleteObserver(this);
		CollateralDeleteObserver.getSharedInstance().deleteObserver(this);
	}
	
	@Override
	public void onDestroyView() {
		removeObserver();
		super.onDestroyView();
	}

	@Override
	public void update(Observable observable, Object data) {
		
		if(observable != null){
			
			if(observable instanceof DownloadCompleteObserver){
				loadListViewWithData();
			}else if(observable instanceof CollateralDeleteObserver){
				loadListViewWithData();
			}
		}
	}
	
	private void loadListViewWithData(){
		
		// The library is read again on every reload rather than kept in the fragment, so the rows
		// show the preserved state at the moment of the event.
		Series[] series = PreserveObjectManager.getSharedInstance().getAllSeriesFromPreserveObject(getActivity());	// return data from local preserve library
		ArrayList<HashMap<String, Object>> listViewData = prepareDataForListView(series);
		setListViewDataSource(listViewData);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                return inflater.inflate(
                       R.layout.library_layout, container, false);
    }
    
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {     
		super.onViewCreated(view, savedInstanceState);
		// Undone in onDestroyView, so a view made again registers again.
		addObserver();
		loadListViewWithData();
	}
	
	@Override
	public void onResume() {
	
		super.onResume();
	}
				
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The clicked row map holds the Series under its simple class name; for the first row,
		// this is the merged "All Items" series.
		HashMap<String, Object> dataHashMap = (HashMap<String, Object>) parent.getAdapter().getItem(position);
		Intent intent = new Intent(getActivity(), LibraryCollateralListScreen.class);
		intent.putExtra(Series.class.getSimpleName(), (Series)dataHashMap.get(Series.class.getSimpleName()));
		startActivity(intent);
	}
				
	/**
	 * A null array gives an empty list with no rows at all. An empty non-null array still gives
	 * one row, "All Items (0)", holding a Series with an empty collateral array. Example: series X
	 * with 1 collateral and Y with 4 give the rows "All Items (5)", "X (1)", "Y (4)".
	 */
	private ArrayList<HashMap<String, Object>> prepareDataForListView(Series[] allSeries){
		
		ArrayList<HashMap<String, Object>> dataForListView = new ArrayList<HashMap<String, Object>>();
		
		//	Calculate number of cells for all items.
		int allCollateralLength = 0;
		
		if(allSeries != null){
			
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
			
			HashMap<String, Object> allItemsHashMap = new HashMap<String, Object>();
			allItemsHashMap.put("series_name", "All Items (" + allCollateralLength + ")");
			// The summary row puts an Integer drawable id under "image_path", whereas each series
			// row puts a URL string under that key.
			allItemsHashMap.put("image_path", R.drawable.my_library_category_screen_logo);
			allItemsHashMap.put(Series.class.getSimpleName(), seriesObj);
			dataForListView.add(allItemsHashMap);
			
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
		}
		return dataForListView;
	}
	
	/**
	 * prepareDataForListView never returns null, so each reload replaces the adapter and click
	 * listener with ones built on the new rows.
	 */
	private void setListViewDataSource(ArrayList<HashMap<String, Object>> dataForListView){
		
		ListViewDataSource dataSource = new ListViewDataSource();
		
		// Keys and view ids pair up by index, with the same row layout as the cloud list.
		String[] from = {"image_path", "series_name"};		
		int[] to = {R.id.category_image, R.id.category_label};
		
		dataSource.setData(dataForListView);
		dataSource.setFromKeys(from);
		dataSource.setToIDs(to);
		dataSource.setItemLayoutID(R.layout.my_cloud_category_row);
		dataSource.setFirstItemBackgroundID(R.drawable.upper_row);
		dataSource.setSingleItemBackgroundID(R.drawable.single_cell);
		dataSource.setMiddleItemBackgroundID(R.drawable.center_row);
		dataSource.setLastItemBackgroundID(R.drawable.bottom_row);
				
		ListViewAdapter adapter = new ListViewAdapter(getActivity(), dataSource);
		// getView must be non-null here. That holds between onViewCreated and onDestroyView, which
		// is also the time during which the observers are registered.
		LHTListView	listView = (LHTListView)getView().findViewById(R.id.myaccount_listview_library);
		listView.setOnItemClickListener(this);
		listView.setListViewAdapter(adapter);
	}
}
