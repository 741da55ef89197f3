package com.ralsavik.publisher.contactus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.sharedclasses.ActivityStateConst;

/**
 * Contact screen with a navigation bar and link buttons that open pages in a browser.
 */
public class ContactUsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us);
		setNavigationBar();
	}
	
	/*
	 * Method to create and show navigation bar on Screen
	 */
	private void setNavigationBar(){
		NavigationBarControl navigationBar =new NavigationBarControl(this);
		navigationBar.buttonsPosition = 2;
		navigationBar.backgroundResourceID = R.drawable.nav_bar;
		navigationBar.headerText = getString(R.string.contact_us_header_text);
		navigationBar.rightButtonResourceID = R.drawable.feedback_button_selector;
		// The nav bar calls this method by name, so renaming feedbackButtonClicked breaks the
		// button.
		navigationBar.rightButtonCallBackMethodName = "feedbackButtonClicked";
		LinearLayout layout = (LinearLayout)findViewById(R.id.contact_us_layout);
		// Index 0 places the nav bar first in the layout.
		layout.addView(navigationBar.getNavigationBar(),0);
	}
	
	/**
	 * This is action delegate method for facebook link button of contact us screen
	 * 
	 */
	public void openFacebookUrl(View v){
		// launch internet browser.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.facebook.com/pages/Example-Publisher/0000000000"));
		startActivity(intent);
	}
	
	/**
	 * This is action delegate method for twitter link button of contact us screen
	 * 
	 */
	public void openTwitterUrl(View v){
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://twitter.com/examplepublisher"));
		startActivity(intent);
	}
	
	/**
	 * This is action delegate method for website link button of contact us screen
	 * 
	 */
	public void openWebsiteUrl(View v){
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://examplepublisher.example/"));
		startActivity(intent);
	}
	
	/*
	 * Method called when feedback button is clicked from nav bar
	 */
	public void feedbackButtonClicked(View v){
		
		// Set before the feedback screen starts. FeedbackActivity sets it again in onStart and
		// clears it in onStop.
		ActivityStateConst.feedbackActivity = true;
		Intent intent = new Intent(this,FeedbackActivity.class);
		startActivity(intent);
	}
}
