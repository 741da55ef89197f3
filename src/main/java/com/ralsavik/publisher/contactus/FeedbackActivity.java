/*
 * Collects a name, email and message, checks them, and posts them to a feedback web service,
 * closing once the server confirms. onSendFeedbackClick runs checkValidityOfData, which shows an
 * alert and stops on a blank field or a bad email. If the data is valid, hitWebserviceWithFormData
 * sends the fields and names onResponse as the callback. onResponse either hides the keyboard and
 * shows a confirmation whose OK button finishes the screen, or shows a failure alert.
 * ActivityStateConst flags are set on start, stop, cancel and back, and onStop also raises an
 * ActivityStateObserver notification.
 */
package com.ralsavik.publisher.contactus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.publisher.LHTPublisher;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.datamanager.CMLibrary.WebServiceConst;
import com.ralsavik.publisher.datamanager.CMLibrary.WebServices;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.lhtobserver.events.ActivityStateObserver;
import com.ralsavik.publisher.sharedclasses.ActivityStateConst;
import com.ralsavik.utility.Utility;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_screen);
		setNavigationBar();
		
	}
	
	/*
	 * Method to create and show navigation bar on Screen
	 */
	private void setNavigationBar(){
		NavigationBarControl navigationBar =new NavigationBarControl(this);
		navigationBar.buttonsPosition = 1;
		navigationBar.backgroundResourceID = R.drawable.nav_bar;
		navigationBar.headerText = getString(R.string.nav_bar_header_text_feedback_screen);
		navigationBar.leftButtonResourceID = R.drawable.cancel_button_selector;
		// The handler is named by string, so it must match the public cancelButtonClicked method
		// below.
		navigationBar.leftButtonCallBackMethodName = "cancelButtonClicked";
		LinearLayout layout = (LinearLayout)findViewById(R.id.feedback_screen_nav_bar);
		layout.addView(navigationBar.getNavigationBar(),0);
	}
	
	/**
	 * This method will be called when cancel button is clicked.
	 * @param v
	 */
	public void cancelButtonClicked(View v){
		// Sets the tabActivity flag before finishing; onBackPressed does the same, so both ways
		// out leave it true.
		ActivityStateConst.tabActivity = true;
		finish();
	}
	
	public void onSendFeedbackClick(View v){
		// check the validity of the form data.
		if(checkValidityOfData()){
			hitWebserviceWithFormData();
		}
	}

	/*
	 * Method to hit webservice for sending feedback provided by user
	 */
	private void hitWebserviceWithFormData() {

		// Keys come from the FEEDBACK constants' tags and values are sent as typed; the
		// "onResponse" string passed below names the public method that receives the reply.
		HashMap<String,Object> requestDataHashMap = new HashMap<String,Object>();
		// user's name
		requestDataHashMap.put(WebServiceConst.FEEDBACK.userName.getTag(), ((EditText)findViewById(R.id.user_name)).getText().toString());
		// email
		requestDataHashMap.put(WebServiceConst.FEEDBACK.email.getTag(), ((EditText)findViewById(R.id.email)).getText().toString());
		// message
		requestDataHashMap.put(WebServiceConst.FEEDBACK.messageSent.getTag(), ((EditText)findViewById(R.id.message)).getText().toString());

		// send feedback webservice
		WebServices.makeCallToWebService(this, this, "onResponse", requestDataHashMap, "sendFeedback", true, true, null);
	}
	
	public void onResponse(RequestData requestData){
		// responseData is expected to hold a JSONObject; the success flag read from it is unboxed
		// in the if, so it must not be null.
		JSONObject outerMostJsonObject = (JSONObject)requestData.responseData;
		// success
		Boolean responseJson = Utility.getBoolFromJSONObjectAtKey(outerMostJsonObject, WebServiceConst.FEEDBACK.success.getTag());
		
		// hide keyboard
		if(responseJson){
			// Hiding the keyboard after the feedback is sent.
			EditText editText = (EditText) findViewById(R.id.message);
			// Focus moves to the message field so its window token can be used to hide the
			// keyboard before the alert appears.
			editText.requestFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);                   
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			// show alert
			showAlert();
		}else{
			WebServices.showAlert(this, getResources().getString(R.string.request_fail),null,0);
		}
	}
	
	private void showAlert(){
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setMessage(getString(R.string.feedback_sent));
		// The dialog cannot be cancelled, so the only way out is OK, which dismisses it and
		// finishes the activity.
		alertBuilder.setCancelable(false);
		alertBuilder.setPositiveButton(getString(R.string.ok_alert_text), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				finish();
			}
		});
		
		AlertDialog dialog = alertBuilder.show();
    	// The message TextView exists only after show(), so centering has to happen after the
    	// dialog is displayed.
    	TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
    	messageText.setGravity(Gravity.CENTER);
	}
	
	/*
	 * Method to check validity of data which is entered by user
	 */
	private boolean checkValidityOfData(){
		// Blank fields are checked before the email format, so each tap shows at most one alert.
		boolean dataValidity;
		// Check if all data is entered or not
		if(allDataFilled()){
			// if it is, now check for valid email
			EditText emailEditText = (EditText)findViewById(R.id.email);
			String emailString = emailEditText.getText().toString();
			if(Utility.isEmailValid(emailString)){
				dataValidity = true;
			}else{
				WebServices.showAlert(this, getResources().getString(R.string.email_alert),null,0);
				dataValidity = false;
			}
		}else{
			WebServices.showAlert(this, getResources().getString(R.string.please_fill),null,0);
			dataValidity = false;
		}
		return dataValidity;
	}
	
	/*
	 * Method to check if all data entered by user or not
	 */
	private boolean allDataFilled(){
		String userNameString = ((EditText)findViewById(R.id.user_name)).getText().toString().trim();
		String emailString = ((EditText)findViewById(R.id.email)).getText().toString().trim();
		String messageString = ((EditText)findViewById(R.id.message)).getText().toString().trim();
		
		// The values were trimmed, so input made only of spaces counts as empty.
		if(userNameString.equals("") || emailString.equals("") || messageString.equals("")){
			/*
			 * Data is not filled
			 */
			return false;
		}
		else{
			
			/*
			 * Data is filled
			 */
			return true;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		ActivityStateConst.feedbackActivity = true;
		
		// A stored preference flag requests a data refresh; it is reset to false right after the
		// fetch starts, so the refresh runs once each time the flag is set.
		boolean blnValue=DataManager.getSharedInstance().getBoolFromSharedPreferences(this);
		
		if(blnValue)
		{
			// Get Latest Data
			getLatestData();
			DataManager.getSharedInstance().setBoolInSharedPreferences(this, false);
		}
		
	}
	
	private void getLatestData()
	{
		LHTPublisher.getSharedInstance(this).getLatestDataFromWebBasedOnTimeStamp(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Clears the flag set in onStart and notifies ActivityStateObserver listeners with true.
		ActivityStateConst.feedbackActivity = false;
		ActivityStateObserver.getSharedInstance().raiseNotification(true);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		ActivityStateConst.tabActivity = true;
	}
	
}
