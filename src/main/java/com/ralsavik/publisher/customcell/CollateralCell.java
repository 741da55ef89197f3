/*
 * A list row that shows one collateral item, with its thumbnail, title and subtitle, and a single
 * action button whose label and behaviour follow a ButtonState. That state is worked out from the
 * locally preserved copy, the cloud model and the download manager. Pressing the button starts a
 * store purchase, starts a download, opens the PDF viewer, or records a free transaction. The row
 * registers itself as an Observer on shared observables for purchase results, transaction replies
 * and download events, and update() dispatches on the observable's type. setDataOnView must run
 * first, because clicks, image callbacks and download events all read mCollateral, position and
 * totalCollaterals.
 */
package com.ralsavik.publisher.customcell;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsavik.android.trivialdrivesample.util.IabResult;
import com.ralsavik.android.trivialdrivesample.util.Purchase;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.cmlibrary.image_manager.ImageManager;
import com.ralsavik.filedownloadmanager.DownloadObserver;
import com.ralsavik.inapppurcahse.events.CollateralPurchaseFinishedObserver;
import com.ralsavik.inapppurcahse.events.PurchaseFailedObserver;
import com.ralsavik.lhtuserauthentication.UserAuthentication;
import com.ralsavik.lhtuserauthentication.sharedclasses.SharedMethod;
import com.ralsavik.lhtuserauthentication.sharedclasses.userAuthenticationServiceResponse;
import com.ralsavik.publisher.CollateralDownloadManager;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.datamanager.CMLibrary.WebServiceConst;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.datamanager.PreserveObjectManager;
import com.ralsavik.publisher.lhtobserver.events.AddTransactionResponseObserver;
import com.ralsavik.publisher.lhtobserver.events.DownloadCompleteObserver;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.models.PurchaseInfo;
import com.ralsavik.publisher.models.UserTransaction;
import com.ralsavik.publisher.sharedclasses.ActivityStateConst;
import com.ralsavik.publisher.sharedclasses.SharedMethods;
import com.ralsavik.publisher.utility.UtilityFunctons;
import com.ralsavik.utility.Utility;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class CollateralCell extends LinearLayout implements Observer{

	/**
	 * The action the button currently stands for, read by onPriceButtonClick. Downloading has no
	 * branch there, so taps during a download do nothing.
	 */
	public enum ButtonState{
		Buy, Download, Downloading, Read, Free
	};
	/**
	 * Built by sendPurchaseDetails from the same map sent to the server, and kept until
	 * AddTransactionResponseObserver answers. A Boolean reply stores it in the preserve.
	 */
	private UserTransaction userTransObj;
	private ButtonState buttonState;
	/**
	 * Set on each binding; together they pick the row background and the thumbnail corners to
	 * round.
	 */
	private int totalCollaterals, position;
	/**
	 * Null until the first setDataOnView. onAttachedToWindow and the download branch of update
	 * check for null before use.
	 */
	private Collateral mCollateral;
	public CollateralCell(Context context) {
		super(context);
	}

	public CollateralCell(Context context, AttributeSet att) {
		super(context, att);
	}

	public void removeSectionHeader() {
		
		TextView mTextViewSectionName = (TextView) findViewById(R.id.featured_category_title);
		mTextViewSectionName.setVisibility(View.GONE);
	}
	
	/**
	 * A null name leaves the header's visibility as it was, so a reused cell that showed a header
	 * keeps it unless removeSectionHeader is called.
	 */
	public void setSectionHeader(String SectionName)
	{
		if(SectionName != null)
		{
			TextView mTextViewSectionName = (TextView) findViewById(R.id.featured_category_title);
			mTextViewSectionName.setVisibility(View.VISIBLE);
			mTextViewSectionName.setText(SectionName);
		}
	}

	/**
	 * mBackgroundResID of 0 means no background was supplied, so one is chosen from the position.
	 * The button state is computed last because setButtonStateAndText reads mCollateral, which
	 * must already point at the new data.
	 */
	public void setDataOnView(Collateral mCollateralData,int numCells, int mPosition, int mBackgroundResID, boolean isImageForServerURL){
		
		// Added on every binding: a completed download removes it, and so does leaving the window
		// (at once when not downloading, else when the download fails), and the cell may be bound again.
		addFileDownloadObserver();
		mCollateral = mCollateralData;
		this.totalCollaterals =numCells; 
		this.position = mPosition;
		
		if(mBackgroundResID == 0){
			setViewBackground(mPosition, numCells);
		}else{
			setViewBackground(mBackgroundResID);
		}

		ImageView mImageViewIcon = (ImageView) findViewById(R.id.collateral_row_image);
		mImageViewIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		if(isImageForServerURL){
			// The thumbnail loads asynchronously with no timestamp, and the bitmap arrives later
			// in onImageDownloaded.
			getImageAndSetOnView(getContext(), getCompleteImageURL(mCollateralData.collateralThumbPath), null, mImageViewIcon, ImageManager.ImageSetType.Src);
		
		}else{
			mImageViewIcon.setImageResource(R.drawable.search_screen_result_screen_book);
		}
		
		TextView mTextViewCollateralTitle = (TextView) findViewById(R.id.collateral_title);
		mTextViewCollateralTitle.setText(mCollateralData.collateralName);
		

		TextView mTextViewcollateralSubTitle = (TextView) findViewById(R.id.collateral_sub_title);
		mTextViewcollateralSubTitle.setText(mCollateralData.collateralSubtitle);
		
		Button mButtonPrice = (Button) findViewById(R.id.price_button);
		// Keeping the button unfocusable stops it from taking focus away from the row that
		// contains it.
		mButtonPrice.setFocusable(false);
		mButtonPrice.setFocusableInTouchMode(false);
		mButtonPrice.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPriceButtonClick();
			}
		});
		setButtonStateAndText(mCollateralData);
	}
	
	private void addInAppPurchaseObserver() {
		
		PurchaseFailedObserver.getSharedInstance().addObserver(this);
		CollateralPurchaseFinishedObserver.getSharedInstance().addObserver(this);
	}
	private void removeInAppPurchaseObserver() {
		
		PurchaseFailedObserver.getSharedInstance().deleteObserver(this);
		CollateralPurchaseFinishedObserver.getSharedInstance().deleteObserver(this);
	}
	private void setViewBackground(int mBackgroundResID) {
		View background = findViewById(R.id.collateral_row_container);
		background.setBackgroundResource(mBackgroundResID);
	}

	/**
	 * The checks run in order and the later ones win. With numCells 5, position 0 gets upper_row,
	 * 4 gets bottom_row and 2 gets center_row. With numCells 1, position 0 matches all three
	 * checks and ends with single_cell.
	 */
	private void setViewBackground(int mPosition, int numCells){

		int mBackgroundResID = R.drawable.center_row;

		if(mPosition == 0){
			// first object
			mBackgroundResID = R.drawable.upper_row;
		}
		if(mPosition == (numCells -1)){
			// last object
			mBackgroundResID = R.drawable.bottom_row;
			
		}
		if(numCells == 1){
   			// single object
   			mBackgroundResID = R.drawable.single_cell;
			
		}
		
		View background = findViewById(R.id.collateral_row_container);
		background.setBackgroundResource(mBackgroundResID);
	}
	
	/**
	 * Decision order: a preserved copy gives Read. With no cloud model, the item is Downloading,
	 * Free or Buy. If the item is in the cloud series list, it is Downloading, Read or Download.
	 * Otherwise it is Downloading, Free or Buy. The progress bar is shown only while Downloading.
	 */
	private void setButtonStateAndText(Collateral collateral){
		
		Button mButtonPrice = (Button) findViewById(R.id.price_button);
		ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		
		// A non-null result means this item's id is already in the local preserve, so it can be
		// read without any network check.
		Collateral mCollateralDownloaded = PreserveObjectManager.getSharedInstance().getCollateralWithIdFromPreserve(
				getContext(), collateral.collateralID);
		
		if(mCollateralDownloaded != null){
			setButtonState(mButtonPrice, ButtonState.Read, getContext().getString(R.string.button_text_read));
  			setProgressBarVisibility(mProgressBar, View.INVISIBLE);
		}else{
				if(DataManager.getSharedInstance().getCloudModelObject(getContext()) == null ) //if cloud model is null then check only for preserve object
				{
					
					boolean isCollateralDownloading = CollateralDownloadManager.getSharedinstance().isCollateralDownloading(collateral, false);
	  				if(isCollateralDownloading){
						// The label takes the percentage from mCollateral rather than the
						// parameter; every caller here passes mCollateral, so both name the same
						// object.
						setButtonState(mButtonPrice, ButtonState.Downloading, getContext().getString(R.string.button_text_downloading)+ " "+mCollateral.downloadPercentage +"%");
						setProgressBarVisibility(mProgressBar, View.VISIBLE);
						
						// A percentage of 0 leaves the bar at whatever progress it last had.
						if(mCollateral.downloadPercentage > 0){
							mProgressBar.setProgress(mCollateral.downloadPercentage);
						}
		  			}else{
		  				// show buy title		   				
		  				if(isCollateralFree(collateral)){

		  					setButtonState(mButtonPrice, ButtonState.Free, getContext().getString(R.string.button_free_text));
		  				}else{

		  					// When the price is null or empty the button shows the loading text,
		  					// but the state is still Buy, so a tap still starts a purchase.
		  					if(collateral.collateralPrice != null && !collateral.collateralPrice.equals("")){
		  						setButtonState(mButtonPrice, ButtonState.Buy, collateral.collateralPrice);
		  					}else{
		  						setButtonState(mButtonPrice, ButtonState.Buy, getContext().getString(R.string.button_loading_text));
		  					}
		  					

		  				}
						setProgressBarVisibility(mProgressBar, View.INVISIBLE);
		  			}
				}
				else if(SharedMethods.isCollateralExistsInSeriesArray(DataManager.getSharedInstance().getCloudModelObject(getContext()).seriesArray, collateral)) //check for cloud object
	  			{
	  				// check if it is downloading
	  				boolean isCollateralDownloading = CollateralDownloadManager.getSharedinstance().isCollateralDownloading(collateral, false);

	  				if(isCollateralDownloading){
						setButtonState(mButtonPrice, ButtonState.Downloading, getContext().getString(R.string.button_text_downloading)+ " "+mCollateral.downloadPercentage +"%");
						setProgressBarVisibility(mProgressBar, View.VISIBLE);;
						if(mCollateral.downloadPercentage > 0){
							mProgressBar.setProgress(mCollateral.downloadPercentage);
						}
		  			}else{ // show download
		  				//else if exist in local show read
		  				
		  				if(SharedMethods.isCollateralExistsInSeriesArray(PreserveObjectManager.getSharedInstance().getAllSeriesFromPreserveObject(getContext()), collateral)){
		  					setButtonState(mButtonPrice, ButtonState.Read, getContext().getString(R.string.button_text_read));
		  				}else{
		  					setButtonState(mButtonPrice, ButtonState.Download, getContext().getString(R.string.button_text_download));
		  				}
		  				setProgressBarVisibility(mProgressBar, View.INVISIBLE);
		  			}
	  				
	  			}else{ // check for preserve 
	  				
	  				boolean isCollateralDownloading = CollateralDownloadManager.getSharedinstance().isCollateralDownloading(collateral, false);
	  				if(isCollateralDownloading){
						setButtonState(mButtonPrice, ButtonState.Downloading, getContext().getString(R.string.button_text_downloading)+ " "+mCollateral.downloadPercentage +"%");
						setProgressBarVisibility(mProgressBar, View.VISIBLE);
						
						if(mCollateral.downloadPercentage > 0){
							mProgressBar.setProgress(mCollateral.downloadPercentage);
						}
		  			}else{
		  				if(mCollateralDownloaded != null){
		  					setButtonState(mButtonPrice, ButtonState.Read, getContext().getString(R.string.button_text_read));
		  		  			setProgressBarVisibility(mProgressBar, View.INVISIBLE);
		  				}else{
			  				// show buy title   				

			  				if(isCollateralFree(collateral)){

			  					setButtonState(mButtonPrice, ButtonState.Free, getContext().getString(R.string.button_free_text));
			  				}else{
			  					// show Buy
			  					if(collateral.collateralPrice != null && !collateral.collateralPrice.equals("")){
			  						setButtonState(mButtonPrice, ButtonState.Buy, collateral.collateralPrice);
			  					}else{
			  						setButtonState(mButtonPrice, ButtonState.Buy, getContext().getString(R.string.button_loading_text));
			  					}
			  				}
		  				
			  				setProgressBarVisibility(mProgressBar, View.INVISIBLE);
		  				}
		  			}
	  					
	  			}
		
		}
	}
	
	/**
	 * An item counts as free when its store product id equals, ignoring case, the same localized
	 * text used for the Free label.
	 */
	private boolean isCollateralFree(Collateral collateral){
		if(collateral.playStoreProductId.equalsIgnoreCase(getContext().getString(R.string.button_free_text))){
			return true;
		}
		return false;
	}
	private  void setProgressBarVisibility(ProgressBar mProgressBar, int mVisibility){
		mProgressBar.setVisibility(mVisibility);
	}
	/**
	 * This only records the state and sets the label; progress bar visibility is handled
	 * separately by each caller.
	 */
	private void setButtonState(Button mButtonPrice,  ButtonState buttonState, String Title){
		this.buttonState = buttonState;
		mButtonPrice.setText(Title);
	}
	/**
	 * A null imageSetType falls back to Src. The view is tagged with the URL before the request
	 * starts, and the result comes back through onImageDownloaded.
	 */
	public void getImageAndSetOnView(Context ctx, String mStrURL, String imgModifyTimeStamp, View mImageView, ImageManager.ImageSetType imageSetType){
		ImageManager mManager = new ImageManager(mStrURL, imgModifyTimeStamp);
		ImageManager.ImageSetType mImageSetType = (imageSetType == null) ? ImageManager.ImageSetType.Src : imageSetType;
		
		mImageView.setTag(mStrURL);
		mManager.mImageSetType = mImageSetType;
		// The callback is named by a string, so onImageDownloaded must keep its name and its
		// public (Bitmap, View) signature.
		mManager.setResponseCallbackWithView(this, "onImageDownloaded");
		mManager.execute(ctx, mImageView);	
	}
	
	/**
	 * The corner radius comes from a dimension resource in pixels, and is cut to an int when the
	 * corners are rounded.
	 */
	public void onImageDownloaded(Bitmap mBitmap, View mImageView){

		float widthInPixels = getResources().getDimension(R.dimen.round_radius_for_banner_add_image);
		Bitmap roundedCornerBitmap = getRoundedCornerBitmapAtPosition(mBitmap, widthInPixels);
		
		
		ImageView mImageViewTemp = (ImageView) mImageView;
		mImageViewTemp.setImageBitmap(roundedCornerBitmap);
		
	}
	/**
	 * Each matching branch rounds the result of the one before it. With totalCollaterals 1 and
	 * position 0, all three branches run, so the bitmap is rounded three times and finishes with
	 * both the first and third flags set. Which corners the flags mean is defined by
	 * Utility.getRoundedCornerBitmap.
	 */
	private Bitmap getRoundedCornerBitmapAtPosition(Bitmap bitmapImage, float cornerRadiusInPixels){
		Bitmap roundedBitmap = bitmapImage;

		if(position == 0){
			// first object
			roundedBitmap = Utility.getRoundedCornerBitmap(getContext(), roundedBitmap, (int)cornerRadiusInPixels,  true, false, false, false);
		}
		if(position == (totalCollaterals -1)){
			// last object
			roundedBitmap =  Utility.getRoundedCornerBitmap(getContext(), roundedBitmap, (int)cornerRadiusInPixels,  false, false, true, false);

		}
		if(totalCollaterals == 1){
   			// single object
			roundedBitmap =  Utility.getRoundedCornerBitmap(getContext(), roundedBitmap, (int)cornerRadiusInPixels,  true, false, true, false);

		}
		return roundedBitmap;
	}
	
	
	/**
	 * imgName is added unchanged to a fixed base address; a null name adds the text "null".
	 */
	private String getCompleteImageURL(String imgName){
		String strURL = "http://publisher.example/application/uploads/cover/";
		strURL += imgName;
		return strURL;
	}

	/**
	 * The stored username and password are sent to be authenticated again before any purchase. The
	 * reply comes back through onResponse, named by string.
	 */
	private  void checkForValidLogin(){

		HashMap<String,Object> mapData = new HashMap<String, Object>();
		mapData.put(userAuthenticationServiceResponse.LOGIN.userName.getTag(), UserAuthentication.getSharedInstance().getCurrentLoggedinUser(getContext()));
		mapData.put(userAuthenticationServiceResponse.LOGIN.password.getTag(), UserAuthentication.getSharedInstance().getCurrentLoggedinUserPassword(getContext()));

		SharedMethod.makeCallToWebService(getContext(), this, "onResponse", mapData, RequestData.RequestType.REQUEST_TYPE_POST, "authenticateUser", true);

	}




	/**
	 * On success, the purchase observers are registered before the store purchase starts, so its
	 * result reaches update. On failure, an alert is shown and the user is logged out, and no
	 * purchase is attempted.
	 */
	public  void onResponse(RequestData requestData){
			
		JSONObject outerMostJsonObject = (JSONObject)requestData.responseData;

		Boolean responseJson = Utility.getBoolFromJSONObjectAtKey(outerMostJsonObject, userAuthenticationServiceResponse.LOGIN.success.getTag());
		if(responseJson){
			// code to do purchase
			addInAppPurchaseObserver();
			UtilityFunctons.purchaseCollateral(mCollateral.playStoreProductId, getContext(), WebServiceConst.PurchaseType.collateral.getTag());
		}
		else{
			{
					String message = getContext().getString(R.string.login_invalid) ;
					SharedMethod.showAlert(getContext(), message , getContext().getString(R.string.login_failed_alert), 0);
					UserAuthentication.getSharedInstance().logout(getContext());
				}
		}
	
		
	}



	/**
	 * Logged-in users are checked against the server first, through checkForValidLogin and
	 * onResponse. Logged-out users go straight to the store purchase.
	 */
	private void onPriceButtonClick() {
		
		if(buttonState == ButtonState.Buy){
			// validate the login first and then buy
			if(UserAuthentication.getSharedInstance().isUserLoggedIn(getContext())){
				checkForValidLogin();
			}
			else{
				addInAppPurchaseObserver();
				UtilityFunctons.purchaseCollateral(mCollateral.playStoreProductId, getContext(), WebServiceConst.PurchaseType.collateral.getTag());
			}
		}
		else if(buttonState == ButtonState.Download){
			//start download and change button state to downloading
			startDownloadingFileChangeButtonState();
		}else if(buttonState == ButtonState.Read){
			//read and show pdf view
		
			ActivityStateConst.pdfViewerActivity = true;
			// The viewer gets the preserved copy looked up by id, not the bound object; this local
			// variable shadows the field.
			Collateral mCollateral = PreserveObjectManager.getSharedInstance().getCollateralWithIdFromPreserve(getContext(), this.mCollateral.collateralID);
			UtilityFunctons.openPDFViewer(getContext(), mCollateral, false);
		}
		else if(buttonState == ButtonState.Free){
			
			// add transaction
			sendPurchaseDetails("", true);
		}
	}

	

	/**
	 * On success the button state is computed again, which now finds the item downloading and
	 * shows the progress bar.
	 */
	private void startDownloadingFileChangeButtonState() {

		if(SharedMethods.isNetworkAvailable(getContext())){
			// start download if success change button state
			boolean isSuccess = downloadPDFFile();
  			if(isSuccess){
				setButtonStateAndText(mCollateral);
  			}

		}else{
			UtilityFunctons.showAlert(getContext(), getContext().getString(R.string.no_network_alert_content), getContext().getString(R.string.no_network_alert_title));
		}
	}
	/**
	 * The observer is added before the request is sent, so the reply is not missed even if it
	 * arrives during the send.
	 */
	private void sendPurchaseDetails(String transactionData, boolean isShowLoader){

		HashMap<String,Object> dataToSend = new HashMap<String,Object>();
		dataToSend.put("username", UserAuthentication.getSharedInstance().getCurrentLoggedinUser(getContext()));
		dataToSend.put("password", UserAuthentication.getSharedInstance().getCurrentLoggedinUserPassword(getContext()));
		dataToSend.put("transaction_data", transactionData);
		dataToSend.put("issue_number", mCollateral.issueNumber);
		dataToSend.put("number_of_issues_bought", 1);
		dataToSend.put("purchase_item_id", mCollateral.collateralID);
		dataToSend.put("purchase_type", WebServiceConst.PurchaseType.collateral.getTag());
		
       	// The map keys used here must match the ones getDataToAddInPreserve reads back.
       	userTransObj = getDataToAddInPreserve(dataToSend);
		addTransactionResponseObserver();
		DataManager.getSharedInstance().sendPurchaseConfirmationToServer(getContext(), dataToSend, isShowLoader);
	
	}
	
	/**
	 * Each cast mirrors the value put in sendPurchaseDetails; for example, number_of_issues_bought
	 * holds the boxed literal 1, so it reads back as an Integer.
	 */
	private UserTransaction getDataToAddInPreserve(HashMap<String,Object> data){
		
		UserTransaction mObj = new UserTransaction();
		mObj.username = (String)data.get("username");
		mObj.password = (String)data.get("password");
		mObj.transactionData = (String)data.get("transaction_data");
		mObj.issueNumber = (String)data.get("issue_number");
		mObj.numberOfIssuesBought = (Integer)data.get("number_of_issues_bought");
		mObj.purchaseItemID = (String)data.get("purchase_item_id");
		mObj.purchaseType = (String)data.get("purchase_type");
		
		return mObj;
	}
	private  void addTransactionDataInPreserve(UserTransaction userTransactionObj) {
		
		if(userTransactionObj != null){
			PreserveObjectManager.getSharedInstance().addTransactionDataToPreseve(getContext(), userTransactionObj);
		}
		
	}
	private void addTransactionResponseObserver(){
		AddTransactionResponseObserver.getSharedInstance().addObserver(this);
	}
	private void removeTransactionResponseObserver(){
		AddTransactionResponseObserver.getSharedInstance().deleteObserver(this);
	}
	/**
	 * Stored transactions are removed only while a user is logged in; otherwise nothing changes.
	 */
	private void removeDataFromPreserve(int purchaseItemID, String purchaseType){
		if(UserAuthentication.getSharedInstance().isUserLoggedIn(getContext())){
			PreserveObjectManager.getSharedInstance().removeTransactionDataFromPreseve(getContext(), purchaseItemID, purchaseType);
		}
	}
	/**
	 * The purchase's JSON is sent as the transaction data, and then the test product is consumed.
	 */
	private void onCollateralPurchaseFinished(Purchase purchase){
		
		sendPurchaseDetails(purchase.getOriginalJson(), true);
		UtilityFunctons.consumeTestProduct(getContext());
	}
	/**
	 * Events with null data or a null observable are ignored. Every other event is routed by the
	 * observable's class.
	 */
	@Override
	public void update(Observable observable, Object data) {

		if(data ==  null || observable == null){
			return;
		}

		if(observable instanceof CollateralPurchaseFinishedObserver){
			Purchase purchase = (Purchase)data;
			// Unregistering before handling means one purchase result is processed only once for
			// each registration.
			removeInAppPurchaseObserver();
			onCollateralPurchaseFinished(purchase);
		}else if(observable instanceof PurchaseFailedObserver){
			
			// show alert
			if(data instanceof HashMap<?, ?>){
				// The failure map carries the SKU under "Sku" and the result code under
				// IabResult's simple class name.
				HashMap<String, Object> alreadyPurchasedData = (HashMap<String, Object>)data;
				final String productSku  = (String)alreadyPurchasedData.get("Sku");
				
				removeInAppPurchaseObserver();
				Object purchaseCode = alreadyPurchasedData.get(IabResult.class.getSimpleName());
				// A code of "7" offers a restore dialog. Any other code, or a payload that is not
				// a map, shows the generic failure alert.
				if(purchaseCode.equals("7")){
					// Product Already Purchased so Restore Collateral

					UtilityFunctons.showOkCancelAlert(getContext(), getContext().getString(R.string.restore_purchase_alert_text), "", 
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									// The restore is recorded only for this cell's own product or
									// the test SKU; for any other SKU, confirming does nothing.
									if(productSku.equals(mCollateral.playStoreProductId)){
										sendPurchaseDetails("Already Purchased", true);
									}
									else if (productSku.equals("android.test.purchased")){
										UtilityFunctons.consumeTestProduct(getContext());
										sendPurchaseDetails("Already Purchased", true);
									}

								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
				}
				else{
					// show alert Purchase failed
					UtilityFunctons.showAlert(getContext(), getContext().getString(R.string.puchase_fail_alert_text), "");
				}
			}
			else{
				// show alert Purchase failed
				UtilityFunctons.showAlert(getContext(), getContext().getString(R.string.puchase_fail_alert_text), "");
			}
		}else if(observable instanceof AddTransactionResponseObserver){
			
			// A Boolean reply stores the pending userTransObj locally. A PurchaseInfo reply
			// removes the matching stored transaction, refreshes the user's cloud series and
			// starts the PDF download.
			removeTransactionResponseObserver();
			
			if(data instanceof Boolean){
				addTransactionDataInPreserve(userTransObj);
			}
			else{
				PurchaseInfo mObj = (PurchaseInfo)data;
				removeDataFromPreserve(mObj.purchaseItemId, mObj.purchaseType);
				// add transaction successful
				//get series data
				DataManager.getSharedInstance().getSeriesDataOnCloudForUser(getContext(), 
						UserAuthentication.getSharedInstance().getCurrentLoggedinUser(getContext()),
						UserAuthentication.getSharedInstance().getCurrentLoggedinUserPassword(getContext()),
						false);
				
				// The download starts here without a network check or a button refresh; the label
				// then follows the progress events.
				downloadPDFFile();
			}
		}
		else if(observable instanceof DownloadObserver){
			
			// Every registered cell receives every download event. Only the cell whose
			// collateralID equals process_id reacts; the others ignore it.
			HashMap<String, Object> mapData = (HashMap<String, Object>)data;
			String collateralID = mapData.get("process_id").toString();
			
			ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);

            if(mCollateral != null){
            	Button mButtonPrice = (Button) findViewById(R.id.price_button);
            	if(mCollateral.collateralID.equals(collateralID)){
            	
            	
                	// The checks run in order: failure, then positive progress, then completion. A
                	// progress value of 0 matches none of the first two and falls through to the
                	// completion check.
                	if(mapData.containsKey("download_failed")){
                		CollateralDownloadManager.getSharedinstance().downloadComplete(mCollateral, false);
                		// A null window token means the cell is detached. Once the download has
                		// failed, nothing keeps the observer alive, so it is removed.
                		if(getWindowToken() == null){
                			removeDownloadObserver();
                		}

    		  			mProgressBar.setVisibility(View.INVISIBLE);
    		  			setButtonState(mButtonPrice, ButtonState.Download, getContext().getString(R.string.button_text_download));
    		  			
    		  			
    		  			mCollateral.downloadPercentage = 0;
    					UtilityFunctons.showDownloadingAlert(getContext(), getContext().getString(R.string.alert_body_download_pdf), getContext().getString(R.string.alert_title_download_pdf));
                	}
                	else if(mapData.containsKey("download_progress") && ((Integer) mapData.get("download_progress")) > 0){
                		// For example, a progress of 40 sets the bar to 40 and stores 40 in
                		// downloadPercentage, so a later binding shows the same percentage.
                		int progress = (Integer) mapData.get("download_progress");
                		mProgressBar.setVisibility(View.VISIBLE);
                		mProgressBar.setProgress(progress);

                		mCollateral.downloadPercentage = progress;
                		mButtonPrice.setText(getContext().getString(R.string.button_text_downloading) + " "+progress +"%");
                	}
        			else if(mapData.containsKey("download_complete")){
        				boolean isdDownloadComplete = (Boolean) mapData.get("download_complete");
        				if(isdDownloadComplete){
        					
        					
		        			// The item is added to the preserve together with its series object,
		        			// so the next setButtonStateAndText finds the preserved copy and shows
		        			// Read.
		        			CollateralDownloadManager.getSharedinstance().downloadComplete(mCollateral, false);
		        	  		// get series data and add data in preserve series
		        			PreserveObjectManager.getSharedInstance().addCollateralToPreserveObject(getContext(), mCollateral,
		        					DataManager.getSharedInstance().getSeriesObjectOfCollateral(mCollateral, getContext()));
		        			setButtonState(mButtonPrice, ButtonState.Read, getContext().getString(R.string.button_text_read));
		        			
		        			mProgressBar.setProgress(0);

		        			mCollateral.downloadPercentage = 0;
		    				setProgressBarVisibility(mProgressBar, View.INVISIBLE);
		        			removeDownloadObserver();
		        			DownloadCompleteObserver.getSharedInstance().raiseNotification(1);

        				}
        			}
            	}
            }else{
            	// A cell with no bound item has nothing to track, so it stops listening.
            	removeDownloadObserver();
            }
		}
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(mCollateral != null){
			addFileDownloadObserver();
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A cell that is downloading keeps listening, to store its issue when the download ends.
		if(mCollateral != null && !CollateralDownloadManager.getSharedinstance().isCollateralDownloading(mCollateral, false)){
			removeDownloadObserver();
		}
	}
	private void removeDownloadObserver(){
		DownloadObserver.getSharedInstance().deleteObserver(this);
	}
	private void addFileDownloadObserver(){
		DownloadObserver.getSharedInstance().addObserver(this);
	}
	

	/**
	 * Returns the download manager's answer on whether the download started, with the file placed
	 * under "pdf/".
	 */
	private boolean downloadPDFFile() {
		
		return CollateralDownloadManager.getSharedinstance().startDownload(mCollateral, getContext(), "pdf/", mCollateral.collateralPdfUrl, false);
		
	}

}
