package com.ralsavik.publisher.featured;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralsavik.publisher.R;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.lhtobserver.events.AllDataParsedObserver;
import com.ralsavik.publisher.models.Advertisement;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Observable;
import java.util.Observer;

/**
 * List header fragment that shows an advertisement pager. When there are no ads, it removes its
 * own header from the enclosing ListView.
 */
public class AddScrollerFragment extends Fragment implements Observer 
{

	// Flag to check whether app was in pause state or not
	private boolean fragmentIsInPauseState;
	
	/**
	 * Add observer for all data parsed events. 
	 */
	private void addObserver(){
		AllDataParsedObserver.getSharedInstance().addObserver(this);
	}
	
	/**
	 * Delete observer for all data parsed events
	 */
	private void removeObserver(){
		AllDataParsedObserver.getSharedInstance().deleteObserver(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		View view = getView();
		if(view != null)
		{
		CirclePageIndicator indicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
		
		if(indicator != null)
		{
		indicator.stopAutoScroll();
		// The flag is set only when auto scroll was actually stopped, so onResume restarts only
		// what was stopped here.
		fragmentIsInPauseState = true;
		}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(fragmentIsInPauseState)
		{
			CirclePageIndicator indicator = (CirclePageIndicator)getView().findViewById(R.id.indicator);
		// The period comes from a string resource; a non-numeric value throws
		// NumberFormatException.
		indicator.startAutoScroll(getActivity(), Integer.parseInt(getString(R.string.autoScrollPeriod)));
		
		
		fragmentIsInPauseState = false;
		
		}
	}
	
	@Override
	public void onDestroyView() {
		removeObserver();
		super.onDestroyView();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The super result is ignored; the inflated layout below is the view returned.
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Returns view for header
		View parentView = inflater.inflate(R.layout.scrolling_add_section, container, false);
		return parentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Registered with each view and removed in onDestroyView, so update() can only arrive
		// while there is a view.
		addObserver();
		
		// Runs after the view exists, because filling the pager and removing the header both use
		// getView().
		getAdvertisementBanners();
	
	}
	
	/**
	 * Get advertisements from Data manager and if data is available then add to viewpager else remove
	 * list header.
	 */
	private void getAdvertisementBanners(){
		
		Advertisement[] advertisments = DataManager.getSharedInstance().getAdvertisementsModelObject(getActivity());
		
		if(advertisments != null){
			
			if(advertisments.length > 0){
				
				addAdvertismentFregmentInView(advertisments);
			} else {
				
				removeHeaderView();
			}
		} else {
			
			removeHeaderView();
		}
		
	}
	
	/**
	 * Removes listHeaderView.
	 */
	private void removeHeaderView(){
		
		// Get Reference of main view
		View view = getView();
		
		// Assumes the fragment view sits in a header container whose parent is the ListView. Any
		// other hierarchy fails the cast. Once removed, the container has no parent left.
		ListView listView = (ListView) view.getParent().getParent();

		if (listView != null)
			listView.removeHeaderView((View) view.getParent()); //Removes the header view
	}
	
	/**
	 * @param advertisements
	 * 
	 * Adds advertisement fragments to current fragment
	 */
	private void addAdvertismentFregmentInView(Advertisement[] advertisements){
		
		//Check if advertisements are exist or not
		if(advertisements != null && advertisements.length > 0){
			
			View view = getView(); // Get Reference of main view
			
			// Get Reference of PagerAdapter
			ViewPager  mPager = (ViewPager) view.findViewById(R.id.pager);

			// Uses the activity's fragment manager, so the page fragments belong to the activity,
			// not to this fragment.
			PagingFragmentAdapter mAdapter = new PagingFragmentAdapter(getActivity().getSupportFragmentManager());
			
			mAdapter.advertisements = advertisements; //Setting Advertisement to pager adapter
			
			mPager.setAdapter(mAdapter); // Setting adapter to Pager
			
			mPager.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Stops the parent list from taking over horizontal swipes. Returning false
					// still lets the pager handle the event.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			
			CirclePageIndicator mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator); // Get reference of View Indicator
			
			mIndicator.setViewPager(mPager); //set view pager to indicator
			
			mIndicator.startAutoScroll(getActivity(), Integer.parseInt(getString(R.string.autoScrollPeriod)));
			
		}
	}
	
	/*
	 * Implemented Method of Class:Observer  and interface:Observable 
	 * 
	 * Called when all data has been parsed; fills the advertising pager or removes the header.
	 */
	
	@Override
	public void update(Observable observable, Object data) {
		
		// Checking for instance of obj.
		if (observable instanceof AllDataParsedObserver) {
			// data must be a Boolean. A null or other type throws on unboxing or cast.
			if ((Boolean) data) {
				
				//Get array of Ad
				Advertisement[] advertisments = DataManager.getSharedInstance().getAdvertisementsModelObject(getActivity());
				if(advertisments != null && advertisments.length > 0){
					
					// This sets a fresh adapter on the pager, and the next lines notify that new
					// adapter.
					addAdvertismentFregmentInView(advertisments);
				     ViewPager mPager = (ViewPager) getView().findViewById(R.id.pager);
					mPager.getAdapter().notifyDataSetChanged();
				} else {
					
					removeHeaderView();
				}
				
			}

		}

	}
	
	/*
	 * Interface And its method Should be implemented in activity who implement this fragment
	 */
	public interface OnBannerLoaded{
		/**
		 * Hosting activities implement this to learn when the banner is loaded.
		 */
		public void OnBannerDidLoad();
	}
}
