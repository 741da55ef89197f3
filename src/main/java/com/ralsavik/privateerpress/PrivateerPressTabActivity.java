/*
 * Builds the app's four-tab home screen and reacts to notifications from three shared observables.
 * onCreate registers this activity with those observables, then creates the tabs in a fixed order.
 * Each tab's indicator comes from getTabView, and its content activity class comes from the
 * publisher's shared instance. onStart may refresh data and send purchase details when a stored
 * preference flag is set. update receives every notification. It either handles a transaction
 * response or, for the other observables, switches tab or refreshes application data, depending on
 * the data's type.
 */
package com.ralsavik.privateerpress;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralsavik.lhtuserauthentication.UserAuthentication;
import com.ralsavik.publisher.LHTPublisher;
import com.ralsavik.publisher.datamanager.CMLibrary.WebServices;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.datamanager.PreserveObjectManager;
import com.ralsavik.publisher.lhtobserver.events.ActivityStateObserver;
import com.ralsavik.publisher.lhtobserver.events.AddTransactionResponseObserver;
import com.ralsavik.publisher.lhtobserver.events.TabChangeObserver;
import com.ralsavik.publisher.lhtobserver.events.UpdateObserver;
import com.ralsavik.publisher.models.PurchaseInfo;
import com.ralsavik.publisher.sharedclasses.ActivityStateConst;
import com.ralsavik.publisher.sharedclasses.SharedMethods;

import java.util.Observable;
import java.util.Observer;

/**
 * TabActivity class for the implementation of tabs of the Library
 * @hide
 */

public class PrivateerPressTabActivity extends TabActivity implements
		TabHost.OnTabChangeListener, Observer
{

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabactivity);

		// Registered before any tab is built. Each of the three observers is deleted again in
		// removeObserver, so the shared observables stop calling update once onDestroy has run.
		addObserver();
		final TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		// The tags "0" to "3" follow the addTab order below. update selects tabs by that same
		// index through setCurrentTab, so changing the order of addTab calls changes which number
		// opens which tab.
		TabHost.TabSpec tabTabFree = tabHost.newTabSpec("0");
		TabHost.TabSpec tabTabBrowse = tabHost.newTabSpec("1");
		TabHost.TabSpec tabTabMyAccount = tabHost.newTabSpec("2");
		TabHost.TabSpec tabTabContactUs = tabHost.newTabSpec("3");

		tabTabFree.setIndicator(getTabView(R.drawable.featured_tab_icon_selector,
				R.string.title_activity_featured_screen));
		tabTabBrowse.setIndicator(getTabView(R.drawable.browse_tab_icon_selector,
				R.string.title_activity_browse_screen));
		tabTabMyAccount.setIndicator(getTabView(R.drawable.myaccount_tab_icon_selector,
				R.string.title_activity_my_account_screen));
		tabTabContactUs.setIndicator(getTabView(R.drawable.contactus_tab_icon_selector,
				R.string.title_activity_contact_us_screen));
		// The activity classes are not fixed here; each comes from the publisher's shared
		// instance, so the tab contents can differ without editing this class.
		tabTabFree.setContent(new Intent(this, LHTPublisher.getSharedInstance(PrivateerPressTabActivity.this).getFeatureActivityName()));
		tabTabBrowse.setContent(new Intent(this, LHTPublisher.getSharedInstance(PrivateerPressTabActivity.this).getBrowseActivityName()));
		tabTabMyAccount.setContent(new Intent(this, LHTPublisher.getSharedInstance(PrivateerPressTabActivity.this).getMyAccountActivityName()));
		tabTabContactUs.setContent(new Intent(this, LHTPublisher.getSharedInstance(PrivateerPressTabActivity.this).getContactUSActivityName()));
		tabHost.addTab(tabTabFree);
		tabHost.addTab(tabTabBrowse);
		tabHost.addTab(tabTabMyAccount);
		tabHost.addTab(tabTabContactUs);
		tabHost.setOnTabChangedListener(this);

	}
	/**
	 * function to add observer to get notified when Activity communicate with each other
	 */
	private void addObserver() {
		TabChangeObserver.getSharedInstance().addObserver(this);
		UpdateObserver.getSharedInstance().addObserver(this);
		AddTransactionResponseObserver.getSharedInstance().addObserver(this);
		
	}
	/**
	 * function to delete the observer on the activity destroy
	 */
	@Override
	protected void onDestroy() {
		removeObserver();
		super.onDestroy();
	}
	private void removeObserver()
	{
		TabChangeObserver.getSharedInstance().deleteObserver(this);
		AddTransactionResponseObserver.getSharedInstance().deleteObserver(this);
		UpdateObserver.getSharedInstance().deleteObserver(this);
	}
	public View getTabView(int iconResId, int labelResId)
	{
		View view = View.inflate(this, R.layout.tab_indicator, null);

		ImageView iconImage = (ImageView) view.findViewById(R.id.tab_indicator_icon);
		iconImage.setImageResource(iconResId);

		TextView textTab = (TextView) view.findViewById(R.id.tab_indicator_text);
		textTab.setText(labelResId);
		
		// The contact-us tab is recognised only by its icon resource id. Any call that passes that
		// icon gets the special background, whatever its label.
		if(iconResId == R.drawable.contactus_tab_icon_selector)
		{
			RelativeLayout baseLayout = (RelativeLayout) view.findViewById(R.id.tab_indicator_base_layout);
			baseLayout.setBackgroundResource(R.drawable.tab_background_selector_contact_us);
		}

		return view;
	}

	// Refreshes the data when the stored flag asks for an update
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityStateConst.tabActivity = true;
		
		// The flag is set back to false only after the fetch and the send are started. Later
		// onStart calls then skip both until something sets the flag true again.
		boolean updateData=DataManager.getSharedInstance().getBoolFromSharedPreferences(this);
		if(updateData)
		{
			getLatestData();
			WebServices.sendPurchaseDetailsOnServer(this);
			DataManager.getSharedInstance().setBoolInSharedPreferences(this,false);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		ActivityStateConst.tabActivity = false;
		// The state flag is cleared before observers of ActivityStateObserver are told, with true,
		// that this activity has stopped.
		ActivityStateObserver.getSharedInstance().raiseNotification(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	private void getLatestData() {
		LHTPublisher.getSharedInstance(this).getLatestDataFromWebBasedOnTimeStamp(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onTabChanged(String tabId)
	{
	}
	@Override
	public void update(Observable observable, Object data) {
		// The branch order matters. A notification from AddTransactionResponseObserver is handled
		// only here, even when its data is an Integer, and Boolean data from it is ignored. Only
		// notifications from the other observables reach the Integer and Boolean branches.
		if(observable instanceof AddTransactionResponseObserver)
		{
			PurchaseInfo purchaseInfo;
			if(data instanceof Boolean)//check for false
			{
			}
			else
			{
				// Any data here that is not a Boolean is cast to PurchaseInfo. The user's series
				// data is then fetched again with the stored credentials, and the preserved
				// transaction is removed by its item id and trimmed purchase type.
				purchaseInfo=(PurchaseInfo)data;
				DataManager.getSharedInstance().getSeriesDataOnCloudForUser(this, UserAuthentication.getSharedInstance().getCurrentLoggedinUser(this), UserAuthentication.getSharedInstance().getCurrentLoggedinUserPassword(this) , false);
				PreserveObjectManager.getSharedInstance().removeTransactionDataFromPreseve(this,purchaseInfo.purchaseItemId,purchaseInfo.purchaseType.trim());
			}
		}else if(data instanceof Integer)
		{
			// The Integer is read back through its string form. For example, 3 selects the fourth
			// tab added, the contact-us tab.
			int val=Integer.parseInt(data.toString());//to set current tab of the Tab Activity according to the request
			TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
			tabHost.setCurrentTab(val);
			
		}else if(data instanceof Boolean)
		{
			SharedMethods.updateApplicationData(this);
		}
		
	}

	
}
