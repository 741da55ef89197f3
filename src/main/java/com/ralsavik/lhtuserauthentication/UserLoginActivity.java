/*
 * Shows the login form, posts the entered username and password to the authenticateUser web
 * service, and handles the reply in onResponse, which the shared web-service helper calls back by
 * that name. On success the pair is stored through UserAuthentication, a login notification with
 * true is raised, the keyboard is hidden and the screen closes. On failure the stored pair is
 * cleared and an alert is shown. A shared flag in WebServiceUrlConst is true while this screen is
 * between onStart and onStop, and the static field exposes the most recently created instance.
 */
package com.ralsavik.lhtuserauthentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.lhtuserauthentication.sharedclasses.SharedMethod;
import com.ralsavik.lhtuserauthentication.sharedclasses.WebServiceUrlConst;
import com.ralsavik.lhtuserauthentication.sharedclasses.userAuthenticationServiceResponse;
import com.ralsavik.userauthenticationobserverevents.UserLoginSuccessfulObserver;
import com.ralsavik.utility.Utility;

import java.util.HashMap;

import org.json.JSONObject;

public class UserLoginActivity extends Activity {

	/**
	 * Assigned in onCreate and never cleared in this class.
	 */
	public static UserLoginActivity main;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		main = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		setNavigationBar();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Paired with onStart, so the flag is true only while this screen is in the started state.
		WebServiceUrlConst.loginActivity = false;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		WebServiceUrlConst.loginActivity = true;
	}

	@Override
	public void onBackPressed() {
		// Closes the screen without touching the stored credentials.
		finish();
	}

	private void setNavigationBar() {
		NavigationBarControl navBar = new NavigationBarControl(this);
		// right button only
		navBar.buttonsPosition = 2;
		navBar.backgroundResourceID = R.drawable.nav_bar;
		navBar.headerText = getResources().getText(
				R.string.nav_bar_header_text_login_screen);
		navBar.rightButtonResourceID = R.drawable.cancel_button_selector;
		// Given as a string, so it has to stay in step with the cancel method's name below.
		navBar.rightButtonCallBackMethodName = "onCancelClickOnLoginScreen";
		LinearLayout baseLayout = (LinearLayout) findViewById(R.id.user_login_base_layout);
		// Inserted at index 0 so the bar sits above the layout's existing children.
		baseLayout.addView(navBar.getNavigationBar(), 0);
	}

	// On click of create account, show Privacy Policy dialog/screen
	public void onNewUserButtonClick(View view) {
		
		Intent intent = new Intent(this, CreateAccountPrivacyPolicy.class); 
		this.startActivity(intent);			
		
	}
	
	public void onCancelClickOnLoginScreen(View view){
		Utility.hideSoftKeyboard(this, view.getApplicationWindowToken());
		finish();
	}
	
	//go to forgot password screen
	public void onForgotPasswordButtonClick(View view){
		Intent intent = new Intent(this, ForgotPassword.class); 
		this.startActivity(intent);		
	}
	
	public void onLoginButtonClick(View view){		
		// Both fields must be non-empty; text made only of spaces counts as filled because nothing
		// is trimmed.
		if (allDataFilled()){
			hitWebserviceWithFormData();
		} else {
			SharedMethod.showAlert(this, getResources().getString(R.string.please_fill), null, 0);
		}		
	}
	
	private void hitWebserviceWithFormData(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Field values are sent unchanged under the LOGIN tag keys.
		params.put(userAuthenticationServiceResponse.LOGIN.userName.getTag(), ((EditText)findViewById(R.id.username)).getText().toString());
		params.put(userAuthenticationServiceResponse.LOGIN.password.getTag(), ((EditText)findViewById(R.id.password)).getText().toString());
	
		// The callback is named by the string "onResponse", so that method must keep its exact
		// name.
		SharedMethod.makeCallToWebService(this, this, "onResponse", params, RequestData.RequestType.REQUEST_TYPE_POST,
				"authenticateUser", true);
	}
	
	private boolean allDataFilled(){
		if (((EditText)findViewById(R.id.username)).getText().toString().equals("") || ((EditText)findViewById(R.id.password)).getText().toString().equals("")){
			return false;		
		} else {
			return true;
		}
	}
	
	/**
	 * on response from server this function will be called
	 * @param requestData
	 */
	public void onResponse(RequestData requestData){
		JSONObject outerMostJsonObject = (JSONObject) requestData.responseData;
		// The success flag is read from the top-level object under the LOGIN success tag.
		Boolean responseJson = Utility.getBoolFromJSONObjectAtKey(outerMostJsonObject, userAuthenticationServiceResponse.LOGIN.success.getTag());
		 if(responseJson)
		 {
			 // Credentials are re-read from the fields, not from the sent params, so they are
			 // whatever the fields hold when the reply arrives.
			 UserAuthentication.getSharedInstance().setUsernameAndPassword(((EditText)findViewById(R.id.username)).getText().toString(), ((EditText)findViewById(R.id.password)).getText().toString(), this);
			 // Raised after the pair is committed, so observers calling isUserLoggedIn already get
			 // true.
			 UserLoginSuccessfulObserver.getSharedInstance().raiseNotification(true);
		     resignKeyboard();   
			 finish();
		 }
		 else
		 {
			 // A rejected login also wipes any previously stored pair, leaving the user logged
			 // out.
			 UserAuthentication.getSharedInstance().setUsernameAndPassword("", "", this);
			 
			 SharedMethod.showAlert(this, getString(R.string.login_invalid), getString(R.string.login_failed_alert), 0);
		 }   
}

	/**
	 * This will resign the keyboard on the screen
	 * */
	private void resignKeyboard()
	{
		InputMethodManager mgr = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asks the input method to hide the keyboard for each field's window in turn before the
		// screen closes.
		mgr.hideSoftInputFromWindow(((EditText)findViewById(R.id.username)).getWindowToken(), 0);
		mgr.hideSoftInputFromWindow(((EditText)findViewById(R.id.password)).getWindowToken(), 0);
	}

}
