/*
 * Searches the collaterals held under a set of categories by name, lists the matches, and opens a
 * detail screen for a tapped row. A query comes either from the keyboard's search action or from
 * refreshSearchResult, which also swaps in new categories. onSearchInitiated then flattens
 * categories to series to collaterals, keeps names that contain the query in any letter case, and
 * hands the result to loadListView, which binds it through a reused CollateralAdapter. The
 * category field is shared state that every search reads. The fragment registers as an observer in
 * onCreateView and unregisters in onDestroy, and the soft keyboard is shown on resume and hidden
 * on pause.
 */
package com.ralsavik.publisher.browse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsavik.publisher.R;
import com.ralsavik.publisher.customcell.CollateralCell;
import com.ralsavik.publisher.lhtobserver.events.PricesFromPlayStoreResponseObserver;
import com.ralsavik.publisher.lhtobserver.events.TabChangeObserver;
import com.ralsavik.publisher.models.Category;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.models.Series;
import com.ralsavik.publisher.utility.UtilityFunctons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class SearchController extends Fragment implements AdapterView.OnItemClickListener ,Observer{
	
	/**
	 * Categories searched by every query; it is assigned only in refreshSearchResult, and
	 * getTotalSeries reads it without a null check, so it must be set before any search runs.
	 */
	protected Category[] category;
	
	/**
	 * Must be implemented by the host activity; onSearchCancelButtonClicked casts getActivity() to
	 * this type, so any other activity gets a ClassCastException on cancel.
	 */
	public interface SearchCancelListener{
		public void onSearchCancelled();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.search_layout, container, false);
		Button cancelButton=(Button) view.findViewById(R.id.cancel_button);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSearchCancelButtonClicked();
				
			}
		});
		
		EditText editText=(EditText) view.findViewById(R.id.search_editText);
		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action runs the query and hides the keyboard; returning
				// false for other actions leaves them to the editor's default handling.
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					onSearchInitiated(v.getText().toString());
					closeKeyBoard(getActivity());
					return true;
				}
				return false;
			}
		});
		
		// add the class as observer to the PricesFromPlayStoreResponseObserver.
		addObserver();
		
        return view;
	}
	
	/**
	 * This will remove class as observer to PricesFromPlayStoreResponseObserver.
	 */
	private void removeObserver(){
		PricesFromPlayStoreResponseObserver.getSharedInstance().deleteObserver(this);
	}
	
	
	/**
	 * This will add class as observer to PricesFromPlayStoreResponseObserver.
	 */
	private void addObserver(){
		PricesFromPlayStoreResponseObserver.getSharedInstance().addObserver(this);
	}
	
	
	@Override
	public void onDestroy() {
		/* 
		 * Remove class as observer of PricesFromPlayStoreResponseObserver
		 */
		removeObserver();
		super.onDestroy();
	}

	
	
	/**
	 * Stores the given categories and runs the current search again.
	 * @param categoryArray- the categories to be loaded.
	 */
	public void refreshSearchResult(Category[] categoryArray){
		// get the categoryArray
		category = categoryArray;
		
		// Reruns whatever text is typed now, so the list reflects the new categories without the
		// user searching again; the fragment's view must already exist.
		EditText editText=(EditText) getView().findViewById(R.id.search_editText);
		onSearchInitiated(editText.getText().toString());

	}
	
	private void loadListView(Collateral[] totalCollaterals){
    	
    	// The list view is looked up through the activity's window rather than this fragment's own
    	// view.
    	ListView listView=(ListView) getActivity().findViewById(R.id.collateral_listview);
    	listView.setOnItemClickListener(this);
		CollateralAdapter cellAdapter;
		// The first call creates and attaches an adapter; later calls reuse it and only replace
		// its array, so its mBusy state carries over between searches.
		if(listView.getAdapter()==null){
			cellAdapter=new CollateralAdapter();
		}else{
			cellAdapter=(CollateralAdapter) listView.getAdapter();
		}
		cellAdapter.collateralArray=totalCollaterals;
		
		if(listView.getAdapter()==null){
			listView.setAdapter(cellAdapter);
		}else{
			cellAdapter.notifyDataSetChanged();
		}
		
		// The adapter also listens for scroll-state changes, which drive its mBusy flag.
		listView.setOnScrollListener(cellAdapter);
    }
	
	private void onSearchInitiated(String query){
		TextView textView=(TextView) getActivity().findViewById(R.id.no_result_textview);
		Series[] allSeries=getTotalSeries(category);
		Collateral[] allCollateralsFromCategory=getTotalCollaterals(allSeries);
		ArrayList<HashMap<String,Object>> filteredList=getFilteredResult(allCollateralsFromCategory,query);
		Collateral[] collaterals;
		// filteredList is null both for an empty query and when nothing matches, so either case
		// shows the no-result text and clears the list with an empty array; for example, query
		// "ab" against names "Abc" and "xyz" keeps only "Abc" and hides the text.
		if(filteredList!=null){
			textView.setVisibility(View.GONE);
			collaterals=new Collateral[filteredList.size()];
			for(int count=0;count<filteredList.size();count++){
				HashMap<String,Object> dataHashMap=new HashMap<String, Object>();
				dataHashMap=filteredList.get(count);
				// Each map carries the original Collateral under the class's simple name, put
				// there by getHashMapForListView; only that entry is used here.
				collaterals[count]=(Collateral) dataHashMap.get(Collateral.class.getSimpleName());
			}
		}else{
			collaterals=new Collateral[0];
			TextView noResultTextView=(TextView) getActivity().findViewById(R.id.no_result_textview);
        	noResultTextView.setVisibility(View.VISIBLE);
		}
		loadListView(collaterals);
		
	}
	
	/**
	 * Flattens the collaterals of all series in order, skipping series whose array is null or
	 * empty; it returns null rather than an empty array when there are no series or no
	 * collaterals, and getFilteredResult treats null as nothing to search.
	 */
	private Collateral[] getTotalCollaterals(Series[] totalSeries){
		Collateral[] collaterals;
		ArrayList<Collateral> collateralsArrayList=null;
		// no series means no collaterals
		if(totalSeries==null){
			return null;
		}
		for(int count=0;count<totalSeries.length;count++){
			if(totalSeries[count].collaterals!=null && totalSeries[count].collaterals.length>0){
				for(int countA=0;countA<totalSeries[count].collaterals.length;countA++){
					if(collateralsArrayList==null){
						collateralsArrayList=new ArrayList<Collateral>();
					}
					collateralsArrayList.add(totalSeries[count].collaterals[countA]);
				}
			}
		}
		if(collateralsArrayList!=null && collateralsArrayList.size()>0){
			collaterals=new Collateral[collateralsArrayList.size()];
			collaterals=collateralsArrayList.toArray(collaterals);
		}else{
			collaterals=null;
		}
		return collaterals;
	}
	
	/**
	 * Same flattening one level up: gathers every series of every category in order, and returns
	 * null when no category has any.
	 */
	private Series[] getTotalSeries(Category[] categoryArray){
		Series[] allSeries=null;
		ArrayList<Series> seriesArrayList=null;
		for(int count=0;count<categoryArray.length;count++){
			if(categoryArray[count].series!=null && categoryArray[count].series.length>0){
				for(int countA=0;countA<categoryArray[count].series.length;countA++){
					if(seriesArrayList==null){
						seriesArrayList=new ArrayList<Series>();
					}
					seriesArrayList.add(categoryArray[count].series[countA]);
				}
			}

		}
		if(seriesArrayList!=null && seriesArrayList.size()>0){
			allSeries=new Series[seriesArrayList.size()];
			allSeries=seriesArrayList.toArray(allSeries);
		}else{
			allSeries=null;
		}
		return allSeries;
	}
	
	private ArrayList<HashMap<String,Object>> getFilteredResult(Collateral[] arrayCollateral , String query){
		ArrayList<HashMap<String,Object>> filteredList= null;
		// A null array, a null query or an empty query yields null right away, so an empty search
		// box matches nothing rather than everything.
		if(arrayCollateral!=null && query!=null && query.toString().length()>0){
		for(int count=0;count<arrayCollateral.length;count++){
			String titleString=arrayCollateral[count].collateralName;
			// Case-insensitive substring test; for example, query "WAR" matches the name "Post-war
			// Notes"; collateralName must not be null.
			if(titleString.toLowerCase().contains(query.toString().toLowerCase())){
				if(filteredList==null){
					filteredList=new ArrayList<HashMap<String,Object>>();
				}
				filteredList.add(getHashMapForListView(arrayCollateral[count]));
			}
		}
		}
		return filteredList;
		
	}
	/**
	 * Builds one row map of display fields: the image path is the thumbnail path appended to a
	 * fixed cover-image base address, and the Collateral itself is stored so onSearchInitiated can
	 * recover it.
	 */
	private HashMap<String,Object> getHashMapForListView(Collateral collateral){
		HashMap<String,Object> dataHashMap;
		dataHashMap=new HashMap<String, Object>();
		dataHashMap.put("price", UtilityFunctons.getPriceFromPlayStore(collateral.collateralPrice));
		dataHashMap.put("collateral_name", collateral.collateralName);
		dataHashMap.put("small_description", collateral.collateralSubtitle);
		dataHashMap.put("image_path", "http://digital.examplepublisher.example/application/uploads/cover/"+collateral.collateralThumbPath);
		dataHashMap.put(Collateral.class.getSimpleName(), collateral);

		
		return dataHashMap;
		
	}
	
	 /**
	  * Binds collaterals to CollateralCell rows. Rows bound while the list scrolls get false as
	  * the last setDataOnView argument and are tagged false; once scrolling stops they are bound
	  * again with true.
	  */
	 private class CollateralAdapter extends BaseAdapter implements OnScrollListener {
	    	public Collateral[] collateralArray;
	    	/**
	    	 * True while the user drags or the list flings; set by onScrollStateChanged and read
	    	 * by getView.
	    	 */
	    	boolean mBusy;
	        public int getCount() {
	        	// collateralArray must be assigned before the adapter is attached, and
	        	// loadListView always does this.
	        	return getCollaterals().length;
	        }
	    
	        public Object getItem(int position) {
	        	return getCollaterals()[position];
	        }
	    
	        public long getItemId(int position) {
	                return position;
	        }
	        
	        private Collateral[] getCollaterals(){
				return collateralArray;
			}
	        
	         
	        public View getView(int position, View convertView, ViewGroup parent) {
	                if (convertView == null){
	                	// if it's not recycled, initialize some attributes
	                	convertView=View.inflate(getActivity(), R.layout.collateral_row, null);
	                }
	                // The collateral_row layout must inflate to a CollateralCell, because new and
	                // recycled rows alike are cast to it.
	                CollateralCell collateralCell=(CollateralCell)convertView;
	                if(!mBusy){
	                // The tag records which kind of binding the row got, so the idle pass can find
	                // rows that still need the true binding.
	                convertView.setTag(Boolean.valueOf(true));
	                collateralCell.setDataOnView(this.getCollaterals()[position], this.getCount(), position,0,true);
	                }else{
	                convertView.setTag(Boolean.valueOf(false));
	                collateralCell.setDataOnView(this.getCollaterals()[position], this.getCount(), position,0,false);
	                }
	                return convertView;
	        }
	        @Override
	    	public void onScroll(AbsListView view, int firstVisibleItem,
	    			int visibleItemCount, int totalItemCount) {
	    	}

	    	@Override
	    	public void onScrollStateChanged(AbsListView view, int scrollState) {
	    		switch (scrollState) {
	    		case OnScrollListener.SCROLL_STATE_IDLE:
	    		     // On idle, only the visible children are walked; child i maps to adapter row
	    		     // i plus the first visible position, so with row 10 first visible, child 2 is
	    		     // row 12. A Boolean.FALSE tag equals the autoboxed false.
	    		     int startIndex=view.getFirstVisiblePosition();
	    		     int totalItem=view.getChildCount();
	    		      for(int i=0;i<totalItem;i++){
	    		          View v=view.getChildAt(i);
	    		          CollateralCell imgv=(CollateralCell)v;
	    		          if(imgv.getTag()!=null && imgv.getTag().equals(false)){
	    		                int rowIndex=i+startIndex;
	    		                imgv.setDataOnView(this.getCollaterals()[rowIndex], this.getCount(), rowIndex,0,true);
	    		                imgv.setTag(Boolean.valueOf(true));
	    		           }
	    		      }
	    			// Cleared after the pass, so rows bound from now on get the true binding
	    			// directly.
	    			mBusy = false;
	    			break;
	    		case OnScrollListener.SCROLL_STATE_FLING:
	    			mBusy=true;
	    			break;
	    		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	    			mBusy=true;
	    			break;
	    		default:
	    			break;
	    		}
	    	}
	        
	    }
	 
	 @Override
	public void onResume() {
		// openKeyBoard focuses the search field and toggles the soft keyboard; onPause pairs it
		// with closeKeyBoard.
		openKeyBoard(getActivity());
		super.onResume();
	}
	 
	 private void closeKeyBoard(Context context){
		 InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(getView().getApplicationWindowToken(), 0);
	 }
	 
	 private void openKeyBoard(Context context){
		 EditText editText=(EditText) getView().findViewById(R.id.search_editText);
		 editText.requestFocus();
		 InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		 // toggleSoftInput flips the keyboard's current state rather than forcing it to show.
		 imm.toggleSoftInput(0, 0);
	 }
	 
	 private void onSearchCancelButtonClicked(){
		 EditText editText=(EditText) getView().findViewById(R.id.search_editText);
		 // Cancel works in two steps: if the field has text it is only cleared; if the field is
		 // already empty the host activity is told the search is over and the keyboard is hidden.
		 if(editText.getText().toString().length()==0){
			 ((SearchCancelListener)getActivity()).onSearchCancelled();
			 closeKeyBoard(getActivity());
		 }else{
			 editText.setText("");
		 }
	 }
	 
	/**
	 * Returns {number of issues, series price} for the first series with the given id; both
	 * entries stay null if no series matches.
	 */
	private String[] getSeriesDataForListScreen(String seriesId){
		Series[] allSeries=getTotalSeries(category);
		String[] dateArray=new String[2];
		for(int count=0;count<allSeries.length;count++){
			if(seriesId.equals(allSeries[count].seriesId)){
				dateArray[0]=allSeries[count].numberOfIssues;
				dateArray[1]=allSeries[count].seriesPrice;
				break;
			}
		}
		return dateArray;
	}
	
	private void launchCollateralListScreen(Collateral collateral,String[] dateArray){
		Intent intent=new Intent();
		intent.setClass(getActivity(), CollateralDetailActivity.class);
		intent.putExtra("number_of_issues",dateArray[0]);
		intent.putExtra("price",dateArray[1]);
		intent.putExtra(Collateral.class.getSimpleName(),collateral);
		// Request code 2 ties this launch to the check in onActivityResult.
		startActivityForResult(intent,2);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK && requestCode==2){
			// Only an OK result for this request raises a TabChangeObserver notification.
			TabChangeObserver.getSharedInstance().raiseNotification(2);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        // The adapter's getItem returns the Collateral for that row, and its series id looks up
        // the issue count and price passed to the detail screen.
        Collateral collateralModal=(Collateral) ((Adapter)parent.getAdapter()).getItem(position);
        String[] dateArray=getSeriesDataForListScreen(collateralModal.series_id);

        launchCollateralListScreen(collateralModal,dateArray );
	}

	@Override
	public void update(Observable observable, Object data) {
	}
	
	@Override
	public void onPause() {
		super.onPause();
		closeKeyBoard(getActivity());
	}
}
