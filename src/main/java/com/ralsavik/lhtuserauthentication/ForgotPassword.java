package com.ralsavik.lhtuserauthentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.lhtuserauthentication.sharedclasses.SharedMethod;
import com.ralsavik.lhtuserauthentication.sharedclasses.WebServiceUrlConst;
import com.ralsavik.lhtuserauthentication.sharedclasses.userAuthenticationServiceResponse;
import com.ralsavik.utility.Utility;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks the web service to send a password email for the entered address.
 */
public class ForgotPassword extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.forgot_password);
		
		setNavigationBar();
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void setNavigationBar(){
		NavigationBarControl navigationBar = new NavigationBarControl(this);
		navigationBar.buttonsPosition = 2; // position for right button
		navigationBar.backgroundResourceID = R.drawable.nav_bar; // nav bar background
		navigationBar.headerText = this.getResources().getText(R.string.nav_bar_header_text_forgot_password_screen); // nav bar header text

		// nav bar right button
		navigationBar.rightButtonResourceID = R.drawable.cancel_button_selector;
		// assign method name on nav bar right button click 
		navigationBar.rightButtonCallBackMethodName = "onCancelButtonClick";
		
		// now add the navigation bar to the view 
		LinearLayout navigationBarLayout = (LinearLayout) findViewById(R.id.forgot_password_base_layout);
		navigationBarLayout.addView(navigationBar.getNavigationBar(), 0); // navigation bar always added at 0th position
	}
	
	// nav bar callBack function
	public void onCancelButtonClick(View v){
		// Reached by name through rightButtonCallBackMethodName, so this method's name and
		// signature must stay as they are.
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

	// submit button click
	public void onSubmitButtonClick(View v){
		// now check the email validity
		String email = ((EditText) findViewById(R.id.user_email_input_field)).getText().toString();
		// An invalid email shows an alert and sends nothing.
		if(Utility.isEmailValid(email)){
			HashMap<String, Object> postParamsMap = new HashMap<String, Object>(); // dictionary or map of post parameters
			postParamsMap.put(userAuthenticationServiceResponse.FORGETPASSWORD.emailId.getTag(), ((EditText)findViewById(R.id.user_email_input_field)).getText().toString());
			
			// "onResponse" is looked up on this activity by name.
			SharedMethod.makeCallToWebService(this, this, "onResponse", postParamsMap, RequestData.RequestType.REQUEST_TYPE_POST, "forgetPassword", true);
		}else{
			// show email alert
			SharedMethod.showAlert(this, this.getResources().getString(R.string.email_alert), null, 0);
		}
	}


	// this is the response method of the web service response
	public void onResponse(RequestData data) {
		JSONObject outerMostJsonObject = (JSONObject) data.responseData;
		
		boolean success = Utility.getBoolFromJSONObjectAtKey(outerMostJsonObject, userAuthenticationServiceResponse.FORGETPASSWORD.success.getTag());
		// On success the alert closes this screen once dismissed. On failure the shared alert
		// leaves the screen open for another try.
		if(success){
			// email has been send
			showAlert(this, getString(R.string.email_sent));
		}else{
			// user not exist in the database
			SharedMethod.showAlert(this, getString(R.string.user_not_exist), "", 0);
		}
	}
	
	private void showAlert(Context context, String message){
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setMessage(message);
		// Not cancelable, so the OK button is the only way out, and it also finishes the activity.
		alertDialog.setCancelable(false);
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		// The message TextView is found only after show, because the dialog builds its views then.
		// The centring must therefore follow this call.
		alertDialog.show();
		((TextView)alertDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
	}
}
