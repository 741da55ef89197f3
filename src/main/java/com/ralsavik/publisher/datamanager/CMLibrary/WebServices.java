package com.ralsavik.publisher.datamanager.CMLibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ralsavik.cmlibrary.ContentManager;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.cmlibrary.image_manager.ImageManager;
import com.ralsavik.lhtuserauthentication.UserAuthentication;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.datamanager.PreserveObjectManager;
import com.ralsavik.publisher.models.UserTransaction;
import com.ralsavik.publisher.sharedclasses.SharedMethods;
import com.ralsavik.utility.Utility;

import java.util.HashMap;

/**
 * Static helpers that build RequestData for ContentManager, load images, show alerts and resend
 * stored purchases.
 */
public class WebServices {

	/**
	 * Web Service Initialization and starts asynchronous task to make web call and get data.
	 * Check for network call and show alert if required
	 * @param sender
	 * 
	 * @param callbackMethod
	 *            (method to call after web call response)
	 * @param 
	 *            dataToPost ( Data need to send for web call )
	 * @param 
	 *            url (web service to access)
	 * @param 
	 *            isLoader (show loader while loading data)
	 * @param 
	 *            isCancelable (whether the loader can be cancelled)
	 *  @param 
	 *            onErrorCallBack ( callback method if error occurred while call web service)
	 */
	public static void makeCallToWebService(Context context, Object sender, String callbackMethod, HashMap<String, Object> dataToPost, String url,
			boolean isLoader, boolean isCancelable, String onErrorCallBack) {

		ContentManager contentManager = ContentManager.getSharedInstance(); // Get Reference of Content Manager
		
		RequestData requestData = new RequestData(context); // request data object

		requestData.baseURL = WebServiceConst.baseUrl;
		
		requestData.webServiceURL = url;
		
		requestData.sender = sender;
		
		// Initialization of no network and network error alerts
		requestData.messageForNoNetwork = context.getResources().getString(R.string.no_network_alert_content);
		
		requestData.messageForNetworkError = context.getResources().getString(R.string.network_alert_content);
				
		// titleForNetworkError is not assigned in this method, so this copies whatever value
		// RequestData holds after construction.
		requestData.titleForServerDown = requestData.titleForNetworkError;
		
		requestData.messageForServerDown =  context.getResources().getString(R.string.network_alert_content);
		
		requestData.showNoNetworkAlertMultipleTimes = false;
		
		// Without a name, no error selector is set and RequestData keeps its default error
		// handling.
		if(onErrorCallBack != null)
		requestData.setOnErrorSelector(onErrorCallBack);
		
		requestData.setOnResponseSelector(callbackMethod);
		
		requestData.isIphoneAlert = false;
		
		// A caller's map is modified in place, so after this call it also contains device_id.
		if(dataToPost == null)
		dataToPost = new HashMap<String, Object>();
		
		// Every request carries the device id, which overwrites any device_id the caller put in
		// the map.
		dataToPost.put(WebServiceConst.deviceId, Utility.getDeviceID(context));

		requestData.postData = dataToPost;
		
		// The cache-then-network source is fixed for this overload; use the other overload to
		// choose the source.
		requestData.requestSourceType = RequestData.RequestSourceType.REQUEST_DATA_FROM_CACHE_THEN_REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE;
		
		requestData.requestType = RequestData.RequestType.REQUEST_TYPE_POST;
		
		requestData.responseDataType = RequestData.ResponseDataType.RESPONSE_TYPE_JSON;
		
		requestData.isLoader = isLoader;
		
		// The request itself can never be cancelled. The isCancelable argument only controls
		// whether the loader can be dismissed.
		requestData.isCancelable = false;
		
		requestData.isLoaderCancelable = isCancelable;

		contentManager.getContentForRequestObject(requestData);

	}
	/**
	 * Web Service Initialization and starts asynchronous task to make web call and get data.
	 * Check for network call and show alert if required
	 * @param sender
	 * 
	 * @param callbackMethod
	 *            (method to call after web call response)
	 * @param 
	 *            dataToPost ( Data need to send for web call )
	 * @param 
	 *            url (web service to access)
	 * @param 
	 *            isLoader (show loader while loading data)
	 * @param 
	 *            onErrorCallBack ( callback method if error occurred while call web service)
	 * @param 
	 *            requestSourceType ( enum source from where data will come)
	 * @param 
	 *            sendData ( any object which needed to send on callback method.)                         
	 */
	public static void makeCallToWebService(Context context, Object sender, String callbackMethod, HashMap<String, Object> dataToPost, String url,
			boolean isLoader, String onErrorCallBack, RequestData.RequestSourceType requestSourceType, Object sendData) {

		// Same setup as the other overload, but the request source is passed in. Here the loader's
		// cancelability is not set, and the error callback also fires when the error alert's OK
		// button is pressed.
		ContentManager contentManager = ContentManager.getSharedInstance(); // Get Reference of Content Manager
		
		RequestData requestData = new RequestData(context); // request data object

		requestData.baseURL = WebServiceConst.baseUrl;
		
		requestData.webServiceURL = url;
		
		requestData.sender = sender;
		
		// Initialization of no network and network error alerts
		requestData.messageForNoNetwork = context.getResources().getString(R.string.no_network_alert_content);
		
		requestData.messageForNetworkError = context.getResources().getString(R.string.network_alert_content);
				
		requestData.titleForServerDown = requestData.titleForNetworkError;
		
		requestData.messageForServerDown =  context.getResources().getString(R.string.network_alert_content);
		
		requestData.showNoNetworkAlertMultipleTimes = false; 
		
		// senderData is only set when non-null, so a null keeps RequestData's default.
		if(sendData != null){
			requestData.senderData = sendData;
		}
		
		if(onErrorCallBack != null)
			requestData.setOnErrorSelector(onErrorCallBack);
		
		requestData.setOnResponseSelector(callbackMethod);
		
		requestData.isIphoneAlert = false;
		
		if(dataToPost == null)
			dataToPost = new HashMap<String, Object>();
		
		dataToPost.put(WebServiceConst.deviceId, Utility.getDeviceID(context));

		requestData.postData = dataToPost;
		
		requestData.requestSourceType = requestSourceType;
		
		requestData.requestType = RequestData.RequestType.REQUEST_TYPE_POST;
		
		requestData.responseDataType = RequestData.ResponseDataType.RESPONSE_TYPE_JSON;
		
		requestData.isLoader = isLoader;
		
		requestData.isCancelable = false;
		
		requestData.sendCallBackOnErrorAlertOkButton = true;

		contentManager.getContentForRequestObject(requestData);

	}
	
	/**
	 * @param context
	 * @param imageURL
	 *            (url of the image to load)
	 * @param imageView
	 *            (get Image and set on ImageView)
	 */
	public static void getImageAndSetOnView(final Context context,
			String imageURL, View imageView, ImageManager.ImageSetType imageSetType) {

		ImageManager imageManagerObj = new ImageManager(imageURL,null);
		// A null set type falls back to Background.
		imageManagerObj.mImageSetType = imageSetType == null?ImageManager.ImageSetType.Background:imageSetType;
		imageManagerObj.execute(context,imageView);
	}
	
	/*
	 * Method to show Alerts
	 * 
	 * Shows a non-cancelable alert with the given title and message and a single OK button.
	 */

	public static void showAlert(Context context, String alertMessage, String alertTitle, int icon) {

		// The single negative button acts as OK. Because the dialog is non-cancelable, that button
		// is the only way to dismiss it.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(alertTitle);

		// Setting Dialog Message
		alertDialog.setMessage(alertMessage);

		// Setting OK Button
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertDialog.setIcon(icon);

		alertDialog.setCancelable(false);

		// Showing Alert Message
		alertDialog.show();

		// The message view only exists after show(), so centring must come after it.
		TextView text = (TextView) alertDialog.findViewById(android.R.id.message);
		text.setGravity(Gravity.CENTER);
	}
	
	/**
	 * Posts every stored transaction as a separate purchase confirmation. Nothing is sent when
	 * there is no stored data or no network, and stored data is not removed here.
	 */
	public static void sendPurchaseDetailsOnServer(Context context) {
		
		PreserveObjectManager preserveManager = PreserveObjectManager.getSharedInstance();
		
		UserTransaction[] userTransObj = preserveManager.getTransactionDataFromPreserve(context);
		
		// If transaction data exists and Network Available send Data to server
		if(userTransObj  != null && SharedMethods.isNetworkAvailable(context)){
			
			// Credentials are read again on every iteration, and each transaction gets its own
			// request. An empty array sends nothing.
			for(int index=0; index < userTransObj.length; ++index){
				
				HashMap<String, Object> postData = new HashMap<String, Object>();
				
				String username = UserAuthentication.getSharedInstance().getCurrentLoggedinUser(context);
				
				String password = UserAuthentication.getSharedInstance().getCurrentLoggedinUserPassword(context);
				
				postData.put(WebServiceConst.userName, username);
				postData.put(WebServiceConst.password,password);
				postData.put(WebServiceConst.transactionData, userTransObj[index].transactionData);
				postData.put(WebServiceConst.issueNumber, userTransObj[index].issueNumber);
				postData.put(WebServiceConst.numberOfIssuesBought, userTransObj[index].numberOfIssuesBought);
				postData.put(WebServiceConst.purchaseItemID, userTransObj[index].purchaseItemID);
				postData.put(WebServiceConst.purchaseType,
						userTransObj[index].purchaseType);
				
				// Send purchase confirmation to Server.
				DataManager.getSharedInstance().sendPurchaseConfirmationToServer(context, postData, false);
			}
		}
	
	}
	
}
