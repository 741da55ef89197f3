/*
 * Account-creation screen that checks the username, email, password and confirmation locally, then
 * posts them to "addUser" via SharedMethod.makeCallToWebService with onResponse as the named
 * callback. On success it stores the credentials, raises UserLoginSuccessfulObserver, and finishes
 * both the screen held in UserLoginActivity.main and itself. On failure it shows the user-exists
 * alert. onStart and onStop set WebServiceUrlConst.loginActivity to true while the screen is
 * visible and false once it stops.
 */
package com.ralsavik.lhtuserauthentication;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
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

public class CreateAccount extends Activity {
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onStop() {
		super.onStop();
		WebServiceUrlConst.loginActivity = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		WebServiceUrlConst.loginActivity = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.create_account);
		
		// The screen is locked to portrait regardless of device rotation.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setNavigationBar();
	}
	
	
	private void setNavigationBar(){
		NavigationBarControl navigationBar = new NavigationBarControl(this);
		navigationBar.buttonsPosition = 1; // position for left button
		navigationBar.backgroundResourceID = R.drawable.nav_bar; // nav bar background
		navigationBar.headerText = this.getResources().getText(R.string.nav_bar_header_text_create_account_screen); // nav bar header text
		
		navigationBar.leftButtonResourceID = R.drawable.cancel_button_selector;
		// This string names the public method below that takes a View, so the two must keep the
		// same name.
		navigationBar.leftButtonCallBackMethodName = "onCancelButtonClickOnCreateAccountScreen";

		// now add the navigation bar to the view 
		LinearLayout navigationBarLayout = (LinearLayout) findViewById(R.id.create_account_base_body_layout);
		navigationBarLayout.addView(navigationBar.getNavigationBar(), 0); // navigation bar always added at 0th position
	}

	
	// nav bar callBack function called on createAccount screen
	public void onCancelButtonClickOnCreateAccountScreen(View v){
		finish();
	}
	
	/**
	 * The request is only sent when checkValidityOfData passes; otherwise that method has already
	 * shown the alert.
	 */
	public void onSubmitButtonClick(View v){
		if(checkValidityOfData()){
			// hit webservice with form data
			hitWebserviceWithFormData();
		}
	}

	private void hitWebserviceWithFormData() {
		resignKeyboard();
		
		HashMap<String, Object> postParamsMap = new HashMap<String, Object>(); // dictionary or map of post parameters
		// The username, email and password are sent trimmed; the confirmation field is only used
		// for local checking and is not posted.
		postParamsMap.put(userAuthenticationServiceResponse.CREATEACCOUNT.userName.getTag(), ((EditText)findViewById(R.id.username_input_field)).getText().toString().trim());
		postParamsMap.put(userAuthenticationServiceResponse.CREATEACCOUNT.emailId.getTag(), ((EditText)findViewById(R.id.email_input_field)).getText().toString().trim());
		postParamsMap.put(userAuthenticationServiceResponse.CREATEACCOUNT.password.getTag(), ((EditText)findViewById(R.id.password_input_field)).getText().toString().trim());
		
		// "onResponse" names the public method below that receives the RequestData.
		SharedMethod.makeCallToWebService(this, this, "onResponse", postParamsMap, RequestData.RequestType.REQUEST_TYPE_POST, "addUser", true);
	}
	
	// this is the response method of the web service response
	public void onResponse(RequestData data) {
		// The response data is cast to a JSONObject, and the success flag is read from the key
		// given by the CREATEACCOUNT success tag.
		JSONObject outerMostJsonObject = (JSONObject) data.responseData;
		
		// get boolean Value for success json key
		Boolean success = Utility.getBoolFromJSONObjectAtKey(outerMostJsonObject, userAuthenticationServiceResponse.CREATEACCOUNT.success.getTag());
		if(success){
			// user created successfully 
			// store the username and password
			UserAuthentication.getSharedInstance().setUsernameAndPassword(((EditText)findViewById(R.id.username_input_field)).getText().toString().trim(), ((EditText)findViewById(R.id.password_input_field)).getText().toString().trim(), this);
			
			// notify user - login observer
			UserLoginSuccessfulObserver.getSharedInstance().raiseNotification(true);
			
			// UserLoginActivity.main is a static reference to the login screen; finishing it
			// closes that screen along with this one, and clearing it releases the reference.
			UserLoginActivity.main.finish();
			UserLoginActivity.main = null;

			// The soft keyboard is hidden before finishing, so it does not remain over the screen
			// shown next.
			Utility.hideSoftKeyboard(this);
			finish();
		}else{
			// show user already exist alert
			SharedMethod.showAlert(this, this.getResources().getString(R.string.user_exists), null, 0);
		}
	}
	
	
	// check validity of form data
	private boolean checkValidityOfData(){
		// Password and confirmation are compared untrimmed, while allDataFilled trims; for
		// example, "abc " and "abc" pass the fill check but are rejected as a mismatch.
		String pass = ((EditText)findViewById(R.id.password_input_field)).getText().toString();
		String confirmpass = ((EditText)findViewById(R.id.confirm_password_input_field)).getText().toString();
		boolean status;
		// Checks run in order (all filled, then email, then password match), and only the alert
		// for the first failing check is shown.
		if(allDataFilled()){
			String email = ((EditText)findViewById(R.id.email_input_field)).getText().toString();
			if(Utility.isEmailValid(email)){
				if(!pass.equals(confirmpass)){
					SharedMethod.showAlert(this, this.getResources().getString(R.string.password_alert), null, 0);
					status = false;
				}else status = true;
			}else{
				// show email alert
				SharedMethod.showAlert(this, this.getResources().getString(R.string.email_alert), null, 0);
				status = false;
			}
		}else{
			// show alert user to fill all fields
			SharedMethod.showAlert(this, this.getResources().getString(R.string.please_fill), null, 0);
			status = false;
		}
		return status;
	}
	
	private boolean allDataFilled(){
		// Each field is trimmed before comparison, so a field containing only spaces counts as
		// empty.
		return !((EditText)findViewById(R.id.username_input_field)).getText().toString().trim().equals("") && !((EditText)findViewById(R.id.email_input_field)).getText().toString().trim().equals("") && !(((EditText)findViewById(R.id.password_input_field)).getText().toString().trim().equals("")) && !(((EditText)findViewById(R.id.confirm_password_input_field)).getText().toString().trim().equals(""));
	}

	/**
	 * Asks InputMethodManager to hide the keyboard against each of the four fields' window tokens
	 * before the request starts.
	 */
	private void resignKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.username_input_field)).getWindowToken(), 0);
		imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.email_input_field)).getWindowToken(), 0);
		imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.password_input_field)).getWindowToken(), 0);
		imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.confirm_password_input_field)).getWindowToken(), 0);
	}
}
