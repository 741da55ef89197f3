package com.ralsavik.lhtuserauthentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.lhtuserauthentication.sharedclasses.WebServiceUrlConst;

/**
 * Policy screen shown before sign-up. Accepting opens CreateAccount.
 */
public class CreateAccountPrivacyPolicy extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.create_account_privacy_policy);
		
		setNavigationBar();
	}

	@Override
	public void onStop() {
		super.onStop();
		WebServiceUrlConst.loginActivity = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set here and cleared in onStop, marking that this authentication screen is in the
		// foreground.
		WebServiceUrlConst.loginActivity = true;
	}
	
	private void setNavigationBar(){
		NavigationBarControl navigationBar = new NavigationBarControl(this);
		navigationBar.buttonsPosition = 2; // position for right button
		navigationBar.backgroundResourceID = R.drawable.nav_bar; // nav bar background
		navigationBar.headerText = this.getResources().getText(R.string.nav_bar_header_text_create_account_screen); // nav bar header text
		
		navigationBar.rightButtonResourceID = R.drawable.cancel_button_selector;
		// Called by name, so it must match the public onCancelClick(View) below.
		navigationBar.rightButtonCallBackMethodName = "onCancelClick";
		
		// now add the navigation bar to the view 
		LinearLayout navigationBarLayout = (LinearLayout) findViewById(R.id.create_account_privacy_policy_base_layout);
		navigationBarLayout.addView(navigationBar.getNavigationBar(), 0); // navigation bar always added at 0th position
	}

	// nav bar callBack function
	public void onCancelClick(View v){
		finish();
	}

	// I accept policies button click
	public void onIAcceptButtonClick(View v){
		Intent startCreateAcount = new Intent(this, CreateAccount.class);
		this.startActivity(startCreateAcount);
		// Finishing here keeps the policy screen off the back stack, so pressing back in
		// CreateAccount does not return to it.
		finish();
	}
}
