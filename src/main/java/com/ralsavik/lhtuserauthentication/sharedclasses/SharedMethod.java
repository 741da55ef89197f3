package com.ralsavik.lhtuserauthentication.sharedclasses;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.ralsavik.cmlibrary.ContentManager;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.cmlibrary.RequestData.RequestSourceType;
import com.ralsavik.cmlibrary.RequestData.RequestType;
import com.ralsavik.cmlibrary.RequestData.ResponseDataType;
import com.ralsavik.lhtuserauthentication.R;
import com.ralsavik.utility.Utility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedMethod {

	/**
	 * Method use to call webservice on server with post parameter and method return data in delegate call back method
	 * @param context of the calling file to show alert.
	 * @param oDirctplay refernce of the sender object to get response at same location
	 * @param sDelegateCallBackMethod delegate call back method to capture response on sender activity
	 * @param data is data to pass to the server as a parameters.
	 * @param request type is GET or POST call
	 * @param URL web service request url
	 * @param isLoader Indicate whether to show / not show loader (true / false)
	 */
	public static void makeCallToWebService(Context context, Object oDirctplay, String sDelegateCallBackMethod, 
			HashMap<String, Object> data, RequestType request, String URL, boolean isLoader)
	{
		// Class handling web services calls to the server
		ContentManager contentManager = ContentManager.getSharedInstance();
		RequestData requestObject = new RequestData(context); 
		
		// The endpoint path in URL is resolved against this base, so URL should be a name such as
		// authenticate_user_webservice.
		requestObject.baseURL = WebServiceUrlConst.base_url;
		requestObject.webServiceURL = URL;
		requestObject.sender = oDirctplay;
		requestObject.showNoNetworkAlertMultipleTimes = true;
		requestObject.messageForNoNetwork = context.getResources().getString(R.string.no_network_alert_content);
		requestObject.messageForNetworkError = context.getResources().getString(R.string.network_alert_content);
		// The response is delivered by calling the method with this name on oDirctplay.
		requestObject.setOnResponseSelector(sDelegateCallBackMethod); 
		
		
		// A null map is replaced so the device id can always be sent. A map that is passed in is
		// changed in place and keeps the device_id entry afterwards.
		if(data == null) data = new HashMap<String, Object>();
		data.put(WebServiceUrlConst.deviceId, Utility.getDeviceID(context));
		
	
		// GET parameters go to getData and all other request types go to postData. Both maps are
		// the same object, now holding the device id.
		if(request.equals(RequestType.REQUEST_TYPE_GET))
		{
			requestObject.getData = data;
		}
		else
		{
			requestObject.postData = data;
		}
	
		requestObject.requestSourceType = RequestSourceType.REQUEST_DATA_FROM_URL;
		requestObject.requestType = request;
		requestObject.responseDataType = ResponseDataType.RESPONSE_TYPE_JSON;

		requestObject.isLoader = isLoader;
		requestObject.isIphoneAlert = false;
		requestObject.isCancelable = false;
		
		contentManager.getContentForRequestObject(requestObject);
	}

	/**
	 * This method use to validate JSON Object which is coming from the server
	 * @param obj Means the json object
	 * @return Return boolean flag for valid / Invalid
	 */
	public static boolean validateJSONObject(JSONObject obj)
	{
		// Every response is checked against the LOGIN success key. A missing or non-boolean
		// "success" counts as a failure.
		boolean bResult = getBoolFromJSONObjectAtKey(obj, userAuthenticationServiceResponse.LOGIN.success.getTag());
		
		if(!bResult)
		{
			// message is read as an array. If it is absent or not an array, the logged text is
			// "null".
			String sResult = String.valueOf(getJSONArrayFromJSONObjectAtKey(obj, userAuthenticationServiceResponse.LOGIN.message.getTag()));
			
			LHTLogs(sResult, true);
		}
		return bResult;
	}

	/**
	 * This method use to fetch boolean value from JSON Object 
	 * @param jsonObject Means the json object
	 * @param key 
	 * @return
	 */
	public static boolean getBoolFromJSONObjectAtKey(JSONObject jsonObject, String key)
	{
		// Stays false when the key is missing or its value is not a boolean, because the
		// JSONException is swallowed. A null jsonObject is not caught.
		boolean data = false;
		
		try
		{
			data = jsonObject.getBoolean(key);
		}
		catch(JSONException jsonError)
		{
			
		}
		return data;
	}
	
	/**
	 * This method use to fetch JSONArray from JSONObject If get then otherwise null.
	 * @param jsonObject
	 * @param key means the one text tag
	 * @return JSONArray 
	 */
	public static JSONArray getJSONArrayFromJSONObjectAtKey(JSONObject jsonObject, String key)
	{
		// Stays null when the key is missing or its value is not an array.
		JSONArray data = null;
		
		try
		{
			data = jsonObject.getJSONArray(key);
		}
		catch(JSONException jsonError)
		{
			
		}
		return data;
	}
	
	public static void LHTLogs(String sLog,boolean isErrorLogs)
	{
		// Only error logs are written. A call with false prints nothing.
		boolean isShowErrorLog = isErrorLogs;
		if(isShowErrorLog)
		{
			if(isErrorLogs)Log.e("LHT Logs Errror",sLog);
			else Log.v("LHT Logs",sLog);
			
		}
	}

	/**
	 * This Method use to  show alert dialog. if say OK dialog has been dismiss
	 * @param context
	 * @param strAlertMessage
	 * @param strTitle
	 * @param iResourceID
	 */
	public static void showAlert(Context context, String strAlertMessage, String strTitle, int iResourceID)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		
		AlertDialog alertDialog = alert.create();

		alertDialog.setTitle(strTitle);

		alertDialog.setMessage(strAlertMessage);

		alertDialog.setIcon(iResourceID);

		alertDialog.setCancelable(false);

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Showing Alert Message
		alertDialog.show();
		
		// Looked up only after show(), because the dialog's message view is built by then.
		TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
	}
}
