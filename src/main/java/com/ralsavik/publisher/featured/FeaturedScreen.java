package com.ralsavik.publisher.featured;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsavik.android.trivialdrivesample.LHTInAppPurchase;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.browse.CollateralDetailActivity;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.lhtobserver.events.TabChangeObserver;
import com.ralsavik.publisher.models.Advertisement;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.models.Series;

/**
 * Hosts the featured layout and navigation bar, and opens collateral details when a banner is
 * tapped.
 */
public class FeaturedScreen extends FragmentActivity implements FeaturedScreenPagingFragment.OnBannerItemClickListener{

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.featured_screen);
		this.setNavigationBar();
	}
	


	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The in-app purchase helper gets the first look at every result. Only results it does not
		// handle reach the request-code check.
		if(LHTInAppPurchase.getSharedInstance(this.getString(R.string.public_key),this).getObject().handleActivityResult(requestCode, resultCode, data))
		{
			// result was handled by the in-app purchase helper
		}
		else if(resultCode == RESULT_OK && requestCode == 2)
		{
			// This raises the same tab notification as the My Library button.
			TabChangeObserver.getSharedInstance().raiseNotification(2);
		}
	}



	/**
	 * Method Name: setNavigationBar<br/>
	 * @description: This method sets the navigation bar on the featuredScreen, and sets background and header text
	 */
	private void setNavigationBar()
	{
		NavigationBarControl navBarObj 	= new NavigationBarControl(this);
		navBarObj.buttonsPosition			= 2;
		navBarObj.backgroundResourceID 		= R.drawable.nav_bar;
		navBarObj.headerText				= this.getString(R.string.featured_title);
		navBarObj.rightButtonResourceID 	= R.drawable.my_library_button_selector;
		// This names the public method below, so keep the two in step when renaming.
		navBarObj.rightButtonCallBackMethodName 	= "myLibraryButtonClicked";
		LinearLayout navView 				= (LinearLayout)findViewById(R.id.featured_screen_nav_bar);
		// Index 0 puts the bar first in the layout.
		navView.addView(navBarObj.getNavigationBar(),0);
	}
	/**
	 * Method Name: myLibraryButtonClicked <br/>
	 * @description: This method is designated as callback method for the myLibrary Button clicked, and it opens myLibrary screen
	 * @param sender
	 */
	public void myLibraryButtonClicked(View sender)
	{
		TabChangeObserver.getSharedInstance().raiseNotification(2);
	}
	
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onResume()
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
	}



	/* (non-Javadoc)
	 * @see com.ralsavik.publisher.featured.FeaturedScreenPagingFragment.OnBannerItemClickListener#OnItemClick(com.ralsavik.publisher.models.Advertisement)
	 */
	@Override
	public void OnItemClick(Advertisement advertisement) {
		// Null advertisements and collateral ids unknown to DataManager are ignored silently.
		if(advertisement != null)
		{
			Collateral getCOllateralObj	= DataManager.getSharedInstance().getCollateral(advertisement.collateralID);
			if(getCOllateralObj != null)
			{
				this.launchCollateralListScreen(getCOllateralObj);
			}
		}
	}
	/**
	 * Calling To launch collateral detail screen and passing the collateral and its series details
	 * @param Collateral
	 */
	private void launchCollateralListScreen(Collateral Collateral) {
		
		// Unlike the list fragment, this also passes the issue count and price, and it starts the
		// activity without a request code.
		Intent intent	= new Intent();
		intent.setClass(this,CollateralDetailActivity.class);
		intent.putExtra(Collateral.class.getSimpleName(), Collateral);
		// The series must exist for this collateral's series_id; a null result throws on the next
		// line before anything starts.
		Series s = DataManager.getSharedInstance().getSeriesBySeriesID(Collateral.series_id, this);
		intent.putExtra("number_of_issues",s.numberOfIssues);
		intent.putExtra("price",s.seriesPrice);
		startActivity(intent);
	}
}
