package com.ralsavik.publisher;

import android.content.Context;

import com.ralsavik.publisher.browse.BrowseActivity;
import com.ralsavik.publisher.contactus.ContactUsActivity;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.featured.FeaturedScreen;
import com.ralsavik.publisher.myaccount.MyAccountActivity;

/**
 * Process-wide singleton that gives the activity class for each section and starts DataManager's
 * timestamp refresh.
 */
public class LHTPublisher {
	
	private static LHTPublisher _lhtPublisher;
	private Context mContext;
	
	/**
	 * The context is stored only on the first call. Later contexts are ignored unless set through
	 * setmContext.
	 */
	public static LHTPublisher getSharedInstance(Context context){
		if (_lhtPublisher == null){
			_lhtPublisher = new LHTPublisher(context);
		}
		return _lhtPublisher;
		
	}
	
	
	/**
	 * Uses the context passed in, not the stored mContext.
	 */
	public void getLatestDataFromWebBasedOnTimeStamp(Context context) {
		
		DataManager.getSharedInstance().getLatestTimeStampForData(context);

	}
	
	
	private LHTPublisher(Context context){
		
		setmContext(context);
						
	}
	
	/*
	 * Activity name where you see the featured info. 
	 */
	public Class getFeatureActivityName(){
		return FeaturedScreen.class;
		
	}


	public Context getmContext() {
		return mContext;
	}


	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
	
	/*
	 * Activity name where you see the Browse screen info. 
	 */
	public Class getBrowseActivityName()
	{
		return BrowseActivity.class;
	}
	
	/*
	 * Activity name where you see the MyAccount screen info. 
	 */
	public Class getMyAccountActivityName()
	{
		return MyAccountActivity.class;
	}
	
	/*
	 * Activity name where you see the ContactUS screen info. 
	 */
	public Class getContactUSActivityName()
	{
		return ContactUsActivity.class;
	}
	
	
}
