/*
 * Shows one collateral passed in the launching intent, with its cover, texts, a preview PDF, a
 * single-issue button and a series subscription button, and runs purchase, download and reading
 * from those buttons. onCreate builds the views, registers this activity with several shared
 * observables, then works out each button's state from the preserve store, the user's cloud data
 * and the download manager. Later progress all arrives through update(), which branches on the
 * observable's type. A purchase result leads to sendPurchaseDetails, the server's reply to that
 * starts a PDF download, and download events then move the buttons on. The three ButtonState
 * fields are the state every click handler reads before acting, and observers added in onCreate
 * are removed in onDestroy.
 */
package com.ralsavik.publisher.browse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsavik.android.trivialdrivesample.LHTInAppPurchase;
import com.ralsavik.android.trivialdrivesample.util.IabResult;
import com.ralsavik.android.trivialdrivesample.util.Inventory;
import com.ralsavik.android.trivialdrivesample.util.Purchase;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.cmlibrary.image_manager.ImageManager;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.filedownloadmanager.DownloadObserver;
import com.ralsavik.inapppurcahse.events.CollateralPurchaseFinishedObserver;
import com.ralsavik.inapppurcahse.events.ProductDetailsObserver;
import com.ralsavik.inapppurcahse.events.PurchaseFailedObserver;
import com.ralsavik.inapppurcahse.events.SeriesPurchaseFinishedObserver;
import com.ralsavik.lhtuserauthentication.UserAuthentication;
import com.ralsavik.lhtuserauthentication.sharedclasses.SharedMethod;
import com.ralsavik.lhtuserauthentication.sharedclasses.userAuthenticationServiceResponse;
import com.ralsavik.publisher.CollateralDownloadManager;
import com.ralsavik.publisher.LHTPublisher;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.datamanager.CMLibrary.WebServiceConst;
import com.ralsavik.publisher.datamanager.CMLibrary.WebServices;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.datamanager.PreserveObjectManager;
import com.ralsavik.publisher.lhtobserver.events.ActivityStateObserver;
import com.ralsavik.publisher.lhtobserver.events.AddTransactionResponseObserver;
import com.ralsavik.publisher.lhtobserver.events.DownloadCompleteObserver;
import com.ralsavik.publisher.lhtobserver.events.TabChangeObserver;
import com.ralsavik.publisher.lhtobserver.events.UserCloudDataResponseObserver;
import com.ralsavik.publisher.models.Cloud;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.models.PurchaseInfo;
import com.ralsavik.publisher.models.Series;
import com.ralsavik.publisher.models.UserTransaction;
import com.ralsavik.publisher.sharedclasses.ActivityStateConst;
import com.ralsavik.publisher.sharedclasses.SharedMethods;
import com.ralsavik.publisher.utility.UtilityFunctons;
import com.ralsavik.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class CollateralDetailActivity extends Activity implements Observer
{
	/**
	 * Starts as Download in setStateOfViews. It becomes Downloading while the preview file is
	 * fetched and Preview once the file is on disk, after which openPreviewPDF opens it directly.
	 */
	private ButtonState preivewButtonState;	 //this variable manages states of persview button
	/**
	 * Written only through setButtonState when the single-issue button is the target.
	 * onPriceClick, setButtonEnablility and setPreviewEnableDisable all branch on it.
	 */
	private ButtonState buttonState; //this variable manages states for buy/download/read buttons
	/**
	 * In Buy, onSeriesSubscriptionClick starts a purchase. In Subscribed the button is also
	 * disabled. It is null until the first state computation.
	 */
	private ButtonState seriesSubscriptionButtonState;
	/**
	 * Copy of the request built by the last sendPurchaseDetails call. It is kept so the
	 * transaction can be written to the preserve if the server reply is a Boolean rather than a
	 * PurchaseInfo.
	 */
	private UserTransaction userTransObj;
	
	
	/**
	 * One enum serves all three buttons, and each field uses only some values. Preview appears
	 * only in the preview state, Subscribed only for the series button, and Free only for the
	 * single-issue button.
	 */
	private enum ButtonState
	{
		Buy,
		Read,
		Preview,
		Downloading,
		Download,
		Subscribed,
		Free;
	}
	
	/**
	 * Saves nothing extra. After recreation, onCreate rebuilds every state from the intent extra
	 * and the shared stores.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
	    super.onSaveInstanceState(outState);  
	 }

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 * initialise all the views and retrieves data from intent to show on the screen 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The layout must be set before setViews, because every later step looks its views up by
		// id.
		setContentView(R.layout.collateral_detail_screen);
		
		setViews();
		// Registration comes before setStateOfViews, which may start a series product-details
		// query whose answer update() handles in its ProductDetailsObserver branch.
		addObservers();
		setStateOfViews();
	}
	
	/**
	 * calls method to set views
	 */
	
	private void setViews()
	{
		setNavigationBar();
		// Texts and cover come from the intent's collateral. Prices found later replace the button
		// text through setCollateralPrice and setSeriesPrice.
		setDataOnView(getCollateralFromIntent());
	}
	
	/**
	 * adds observers
	 */
	
	private void addObservers()
	{
		// Each shared observable holds this activity until removeObservers runs from onDestroy.
		// AddTransactionResponseObserver is not added here; it is added per request in
		// sendPurchaseDetails.
		PurchaseFailedObserver.getSharedInstance().addObserver(this);
		SeriesPurchaseFinishedObserver.getSharedInstance().addObserver(this);
		DownloadObserver.getSharedInstance().addObserver(this);
		CollateralPurchaseFinishedObserver.getSharedInstance().addObserver(this);
		ProductDetailsObserver.getSharedInstance().addObserver(this);
		UserCloudDataResponseObserver.getSharedInstance().addObserver(this);
		
	}
	
	/**
	 * sets the state and view according to the state
	 */
	
	private void setStateOfViews()
	{
		// The preview state is reset to Download first. setPreviewPdfState then switches it to
		// Downloading if the download manager still has this preview in progress.
		preivewButtonState = ButtonState.Download;  
		setPreviewPdfState();  
		// The single-issue state must exist before setPreviewEnableDisable, which reads
		// buttonState to decide whether the cover is enabled.
		setCollateralButtonStateAndText();
		setPreviewEnableDisable();
		// Visibility is settled first. The state call below then sets the series button's text and
		// may query its price.
		showHideSubscriptionButton();
		setSubscriptionButtonStateAndText();
	}

	/**
	 * creates navigation bar and sets its data
	 */
	
	private void setNavigationBar()
	{
		NavigationBarControl navigationBarControl = new NavigationBarControl(this);
		navigationBarControl.buttonsPosition = 2;
		navigationBarControl.backgroundResourceID = R.drawable.nav_bar;
		navigationBarControl.headerTextSize = 15;
		navigationBarControl.headerText = getCollateralFromIntent().collateralName.trim();
		navigationBarControl.rightButtonResourceID = R.drawable.my_library_button_selector;
		// The right button's handler is given as a method name string, so renaming
		// myLibraryButtonClicked breaks this button.
		navigationBarControl.rightButtonCallBackMethodName = "myLibraryButtonClicked"; 
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.book_detail_screen_nav_bar);
		// Index 0 places the bar before any views already inside this container.
		linearLayout.addView(navigationBarControl.getNavigationBar(), 0);
	}
	
	/**
	 * sets view with the passed objects data
	 * @param collateral - collateral object
	 */
	
	private void setDataOnView(Collateral collateral)
	{
		// Each field is checked for null on its own, so a missing value leaves the layout's
		// default text in place.
		if(collateral.collateralPrice != null)
		{
			Button singleBookPrice = (Button) findViewById(R.id.single_issue_book_price_button);
			singleBookPrice.setText(collateral.collateralPrice.trim());
		}
		
		if(collateral.collateralName!=null)
		{
			TextView bookName = (TextView) findViewById(R.id.collateral_name);
			bookName.setText(collateral.collateralName.trim());	
		}
		
		if(collateral.collateralSubtitle!=null)
		{
			TextView collateralSmallDescription = (TextView) findViewById(R.id.collateral_small_description);
			collateralSmallDescription.setText(collateral.collateralSubtitle.trim());
		}
		
		if(collateral.collateralDescription!=null)
		{
			TextView collateralDescription = (TextView) findViewById(R.id.collateral_description);
			collateralDescription.setText(collateral.collateralDescription.trim());
		}
		
		// The URL is built by string concatenation and so is never null, which means the check
		// below always passes.
		String imageurl = getCompleteImageUrl();
		
		if(imageurl != null)
		{
			ImageView imgView = ((ImageView)findViewById(R.id.book_cover_image));
			// FIT_XY stretches the loaded cover to the view's bounds, whatever its aspect ratio.
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			WebServices.getImageAndSetOnView(this, imageurl, ((ImageView)findViewById(R.id.book_cover_image)), ImageManager.ImageSetType.Src);
		}
		
	}

	/**
	 * this method is to set the preview button state at the time of screen appearance
	 *it checks weather preview is downloading or not from the download manager
	 * and then set the state and views according to it.
	 */
	
	private void setPreviewPdfState()
	{
		// The true flag asks about the preview file rather than the full PDF. The same flag is
		// passed to startDownload and downloadComplete for all preview work.
		if(CollateralDownloadManager.getSharedinstance().isCollateralDownloading(getCollateralFromIntent(),true))
		{
			Button buyCollateral = (Button) findViewById(R.id.single_issue_book_price_button);
			// Only a button that would start a purchase or a download is disabled, so Read and
			// Free stay usable while the preview downloads.
			if(buttonState == ButtonState.Download || buttonState == ButtonState.Buy)
			{
				buyCollateral.setEnabled(false);
			}
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			progressBar.setVisibility(View.VISIBLE);
			TextView previewOverlay = (TextView) findViewById(R.id.preview_overlay);
			previewOverlay.setText(getString(R.string.button_text_downloading));
			// While in Downloading, onPriceClick ignores clicks unless the single-issue button is
			// in Read, and openPreviewPDF matches no branch.
			preivewButtonState = ButtonState.Downloading;
		}
	}
	
	/**
	 * sets the collateral button state and its text according to the conditions
	 */
	
	private void setCollateralButtonStateAndText()
	{
		Button collateralButton = (Button) findViewById(R.id.single_issue_book_price_button);
		Collateral collateral1 = getCollateralFromIntent();
		// A collateral found in the preserve store has its PDF on the device, because the
		// DownloadObserver branch of update() adds it there when the download completes. This is
		// what leads to Read.
		Collateral collateralObj = PreserveObjectManager.getSharedInstance().getCollateralWithIdFromPreserve(this, collateral1.collateralID);
		// Without cloud user data, ownership through a series is unknown. The checks then run in
		// this order: already in the preserve gives Read, downloading gives Downloading with its
		// percent, and otherwise the button shows Free or Buy.
		if(DataManager.getSharedInstance().getCloudModelObject(this)==null)
		{
			if(collateralObj!= null)
			{
				setButtonState(collateralButton, ButtonState.Read, getString(R.string.button_text_read));
			}
			else
			{
				// The false flag means the full PDF download, as opposed to the preview.
				if(CollateralDownloadManager.getSharedinstance().isCollateralDownloading(collateral1, false))
				{
					ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
					progressBar.setVisibility(View.VISIBLE);
					// A zero percentage leaves the bar's progress as it is, while the label still
					// reads like "<downloading text> 0%".
					if(collateral1.downloadPercentage > 0)
					{
						progressBar.setProgress(collateral1.downloadPercentage);
					}
					setButtonState(collateralButton, ButtonState.Downloading, getString(R.string.button_text_downloading)+" "+collateral1.downloadPercentage+"%");
				}
				else
				{
					// Free is checked before price, so a free item with a stored price still shows
					// the free text.
					if(isCollateralFree(collateral1))
					{
						setButtonState(collateralButton, ButtonState.Free, getString(R.string.button_free_text));
					}
					else if(collateral1.collateralPrice != null && !collateral1.collateralPrice.equals(""))
					{
						setButtonState(collateralButton, ButtonState.Buy, collateral1.collateralPrice);
					}
					else
					{
						// With no stored price yet, the button stays in Buy with a loading text.
						// It changes only when setCollateralPrice runs after product details
						// arrive.
						setButtonState(collateralButton, ButtonState.Buy, getString(R.string.button_loading_text));
					}
				}
			}
		}
		else
		{
			// If the user's series in the cloud data contain this collateral, it is owned. The
			// choice is then only between Downloading, Read and Download, never Buy or Free.
			if(SharedMethods.isCollateralExistsInSeriesArray(DataManager.getSharedInstance().getCloudModelObject(this).seriesArray, collateral1))
			{
				if(CollateralDownloadManager.getSharedinstance().isCollateralDownloading(collateral1, false))
				{
					ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
					progressBar.setVisibility(View.VISIBLE);
					if(collateral1.downloadPercentage > 0)
					{
						progressBar.setProgress(collateral1.downloadPercentage);
					}
					setButtonState(collateralButton, ButtonState.Downloading, getString(R.string.button_text_downloading)+" "+collateral1.downloadPercentage+"%");
				}
				else
				{
					if(collateralObj != null)
					{
						setButtonState(collateralButton, ButtonState.Read, getString(R.string.button_text_read));
					}
					else
					{
						setButtonState(collateralButton, ButtonState.Download, getString(R.string.button_text_download));
					}
				}
			}
			else 
			{
				// The item is not owned through a series. The outcomes match the no-cloud branch,
				// but here the download check comes before the preserve check.
				if(CollateralDownloadManager.getSharedinstance().isCollateralDownloading(collateral1, false))
				{
					ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
					progressBar.setVisibility(View.VISIBLE);
					if(collateral1.downloadPercentage > 0)
					{
						progressBar.setProgress(collateral1.downloadPercentage);
					}
					setButtonState(collateralButton, ButtonState.Downloading, getString(R.string.button_text_downloading)+" "+collateral1.downloadPercentage+"%");
				}
				else
				{
					if(collateralObj!= null)
					{
						setButtonState(collateralButton, ButtonState.Read, getString(R.string.button_text_read));
					}
					else
					{
						if(isCollateralFree(collateral1))
						{
							setButtonState(collateralButton, ButtonState.Free, getString(R.string.button_free_text));
						}
						else if(collateral1.collateralPrice != null && !collateral1.collateralPrice.equals(""))
						{
							setButtonState(collateralButton, ButtonState.Buy, collateral1.collateralPrice);
						}
						else
						{
							setButtonState(collateralButton, ButtonState.Buy, getString(R.string.button_loading_text));
						}
					}
				}
			}
		}
	}
	
	/**
	 * checks the passed collteral for the id to check weather it is collteral is free or not
	 * @param collateral - collateral object to be checked for condition
	 * @return - it returns TRUE if collateral is free and FALSE if collateral is not free
	 */
	
	private boolean isCollateralFree(Collateral collateral)
	{
		// A collateral counts as free when its product id equals, ignoring case, the same string
		// resource shown on the Free button. A null product id throws here.
		if(collateral.playStoreProductId.equalsIgnoreCase(getString(R.string.button_free_text)))
			return true;
		else
			return false;
	}

	/**
	 * this method is to enable or disable preview button according to the current state of button
	 */
	
	private void setPreviewEnableDisable()
	{
		// The cover image is what this method enables or disables. It is locked only while the
		// full PDF downloads and is enabled in every other state.
		ImageView imgView = ((ImageView)findViewById(R.id.book_cover_image));
		if(buttonState == ButtonState.Downloading)
		{
			imgView.setEnabled(false);
		}
		else
		{
			imgView.setEnabled(true);
		}
	}
	
	/** 
	 * this method see if the series object is exist or not.if the series is active and has a play store product id it shows the subscribe button
	 * else it just show invisible button.
	 */
	
	private void showHideSubscriptionButton()
	{
		Button seriesSubscriptionButton = (Button) findViewById(R.id.multiple_issues_price_button);
		Series series = getSeriesOfCollateral();
		// With no series found, neither view is touched, so the layout's default visibility holds.
		if(series != null)
		{
			TextView buyMultipleLabel = (TextView) findViewById(R.id.buy_multiple_issue_label);
			// The product id is also compared with the literal text "null" to cover ids stored
			// that way. isActive must not be null, or trim throws.
			if(series.isActive.trim().equals("1") && series.playStoreProductId!=null && !series.playStoreProductId.equals("null") && !series.playStoreProductId.equals(""))
			{
				seriesSubscriptionButton.setVisibility(View.VISIBLE);
				buyMultipleLabel.setVisibility(View.VISIBLE);
				// The label shows the count followed by the issues text, for example "6
				// <no_of_issues text>".
				buyMultipleLabel.setText(series.numberOfIssues+" "+getString(R.string.no_of_issues));
			}
			else
			{
				seriesSubscriptionButton.setVisibility(View.INVISIBLE);
				buyMultipleLabel.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 *sets the subscription button state and text 
	 */
	
	private void setSubscriptionButtonStateAndText()
	{
		Button seriesSubscriptionButton = (Button) findViewById(R.id.multiple_issues_price_button);
		Series series = getSeriesOfCollateral();
		Collateral latestCollateral = getLatestCollateralToBeDownloaded(series);
		// If the newest issue of the series is free there is nothing to buy, so the button is
		// shown as Subscribed and disabled.
		if(isCollateralFree(latestCollateral))
		{
			seriesSubscriptionButton.setText(R.string.button_subscribed_text);
			seriesSubscriptionButton.setEnabled(false);
			seriesSubscriptionButtonState = ButtonState.Subscribed;
		}
		else
		{
			// Subscription is offered while the newest issue number is above the last issue
			// covered by a purchase. For example, newest 12 with coverage up to 10 gives Buy,
			// while newest 10 gives Subscribed. parseInt throws on a null or non-numeric issue
			// number.
			int latestCollateralIssueNum = Integer.parseInt(latestCollateral.issueNumber);
			int issueNumberSubscribed = getLastIssueNumberSubscribed();
			if(latestCollateralIssueNum >  issueNumberSubscribed)
			{
				setButtonState(seriesSubscriptionButton, ButtonState.Buy, getString(R.string.button_loading_text));
				// The loading text stays until setSeriesPrice runs with the store price.
				getSeriesPriceFromPlayStore(series);
			}
			else
			{
				seriesSubscriptionButton.setText(R.string.button_subscribed_text);
				seriesSubscriptionButton.setEnabled(false);
				seriesSubscriptionButtonState = ButtonState.Subscribed;
			}
		}
	}
	
	/**
	 * returns the latest collteral among the in the series 
	 * @param series - series object 
	 * @return - collateral object which has max issue number among the series collteral objects.
	 */
	
	private Collateral getLatestCollateralToBeDownloaded(Series series)
	{
		// The search starts from the first element, so an empty collaterals array throws. Entries
		// with a null issue number are never chosen over a numbered one. For example, issue
		// numbers [null, "3", "7"] go null→3→7 and return the "7" entry. Ties keep the earlier
		// entry.
		Collateral latestCollateral = series.collaterals[0];  
		for(int i=0;i<series.collaterals.length;i++)
		{
			if(series.collaterals[i].issueNumber != null)
			{
				if(latestCollateral.issueNumber == null || Integer.parseInt(series.collaterals[i].issueNumber)>Integer.parseInt(latestCollateral.issueNumber))
				{
					latestCollateral = series.collaterals[i];
				}
			}
		}
		
		return latestCollateral;
	}
	
	
	/**
	 * returns the issue number upto which user has subscribed to the series
	 * @return - issue number
	 */
	
	private int getLastIssueNumberSubscribed()
	{
		// -1 means no purchase covers this series, so any issue number of 0 or more counts as not
		// yet subscribed.
		int issueNumber =-1;
		Cloud cloudObject = DataManager.getSharedInstance().getCloudModelObject(this);
		if(cloudObject!=null)
		{
			if(cloudObject.seriesPurchaseInfo!=null)
			{
				for(int i=0;i<cloudObject.seriesPurchaseInfo.length;i++)
				{
					// Every purchase record for this collateral's series is checked, and the
					// highest covered issue wins. Records for other series are skipped.
					if(getCollateralFromIntent().series_id.equals(cloudObject.seriesPurchaseInfo[i].purchaseItemId))
					{
						int subscribedIssueNumber =Integer.parseInt(cloudObject.seriesPurchaseInfo[i].issueNumber);
						int countIssues = Integer.parseInt(cloudObject.seriesPurchaseInfo[i].numberOfIssuesBought);
						
						// A purchase starting at issue 5 that covers 3 issues covers 5, 6 and 7,
						// so the last covered number is 5+3-1 = 7.
						int lastIssueNumber = subscribedIssueNumber+countIssues-1;
						
						if(lastIssueNumber > issueNumber)
						{
							issueNumber = lastIssueNumber;
						}
					}
				}
			}
		}
		
		return issueNumber;
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
		// Clears the visibility flag, then notifies ActivityStateObserver listeners with true.
		ActivityStateConst.collateralDetailActivity = false;
		ActivityStateObserver.getSharedInstance().raiseNotification(true);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		ActivityStateConst.collateralDetailActivity = true;
		// A stored flag asks for a refresh. It is cleared right after the fetch starts, so the
		// next onStart does not repeat the fetch.
		Boolean isUpdate = DataManager.getSharedInstance().getBoolFromSharedPreferences(this);
		if(isUpdate)
		{
			getLatestData();
			DataManager.getSharedInstance().setBoolInSharedPreferences(this, false);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Set after the default back handling finishes this screen, marking the tab screen as the
		// one that is showing again.
		ActivityStateConst.tabActivity = true;
	}
	
	/**
	 * gets latest data from CM to check if any new issue is added in series or not 
	 */
	
	private void getLatestData()
	{
		// Asks the publisher to fetch data changed since its stored time stamp, which may include
		// new issues for this series.
		LHTPublisher.getSharedInstance(this).getLatestDataFromWebBasedOnTimeStamp(this);
	}
	
	@Override
	protected void onDestroy() 
	{
		// Observers are removed before super, so the shared observables stop calling update() on a
		// destroyed activity.
		removeObservers();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	{    	
    	// The billing helper, obtained with the public key string resource, sees the result first.
    	// Only results it does not handle reach the default handler.
    	if(!LHTInAppPurchase.getSharedInstance(getString(R.string.public_key),CollateralDetailActivity.this).getObject().handleActivityResult(requestCode, resultCode, data)) 
            super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * this method returns the collateral object passed through intent from the previous screen
	 * @return - collteral object 
	 */
	
	private Collateral getCollateralFromIntent()
	{
		// The extra's key is the simple class name. If the launching screen used a different key,
		// this returns null and most methods here throw.
		Collateral collateral = getIntent().getParcelableExtra(Collateral.class.getSimpleName());
		return collateral;
	}
	
	/**
	 * this is the callback method for preview button and called when user clicks on preview button. it checks the 
	 * current state of the button and will try to open the pdf of not downloaded will start the file download and this method
	 * will be invoked again after downloading is complete. and it also checks the network availabilty and shows the no network alert
	 * accordingly
	 * @param view - button which is clicked 
	 */
	
	public void openPreviewPDF(View view) 
	{
		// Clicks are ignored while the full PDF downloads. In the preview Downloading state
		// neither inner branch matches, so repeated clicks do nothing.
		if(buttonState != ButtonState.Downloading)
		{
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			if(preivewButtonState == ButtonState.Download)
			{
				// A preview file left from an earlier visit opens at once, without a download.
				if(checkIfFileExists(true))
				{
					preivewButtonState = ButtonState.Preview;  
					UtilityFunctons.openPDFViewer(this, getCollateralFromIntent(), true);
				}
				else
				{
					if(SharedMethods.isNetworkAvailable(this))
					{
						downloadPreviewPdf();
					}
					else
					{
						progressBar.setVisibility(View.INVISIBLE);
						UtilityFunctons.showAlert(this, getString(R.string.no_network_alert_content),
								getString(R.string.no_network_alert_title));
					}
				}
			}
			else if(preivewButtonState == ButtonState.Preview)
			{
				UtilityFunctons.openPDFViewer(this, getCollateralFromIntent(), true);
			}
		}
	}

	/**
	 * checks if passed pdf file is available in the file system
	 * @param isPreviewPdf - if it is TRUE it checks for preview pdf and if it is FALSE it checks for collateral pdf
	 * @return TRUE if file exists and FALSE if does not exists
	 */
	
	private boolean checkIfFileExists(boolean isPreviewPdf)
	{
		File path = null;
		Collateral collateral = getCollateralFromIntent();
		if(isPreviewPdf)
		{
			 // Files sit directly in the destination directory, named "<collateralID>_<pdf url>".
			 // For example, id 42 with url "a.pdf" gives "<dir>/42_a.pdf". deleteFile builds the
			 // same preview name.
			 path = new File(Utility.getDestinationFilePath(getApplicationContext())+"/"+collateral.collateralID+"_"+collateral.collateralPreviewPdfUrl);
		}
		else
		{
			 path = new File(Utility.getDestinationFilePath(getApplicationContext())+"/"+collateral.collateralID+"_"+collateral.collateralPdfUrl);
		}
			return path.exists();
	}
	
	/**
	 * this method starts the download for the preview pdf
	 */
	
	private void downloadPreviewPdf()
	{
		// The "preview/" segment and the true flag mark this as the preview download.
		// setPreviewPdfState then finds it in progress, switches the overlay to the downloading
		// text and shows the bar.
		CollateralDownloadManager.getSharedinstance().startDownload(getCollateralFromIntent(), this, "preview/", getCollateralFromIntent().collateralPreviewPdfUrl,true);
		setPreviewPdfState();
	}
	
	/**
	 * this is the callback method for my library button. it sets the screen to library screen.
	 * @param view - button which is clicked 
	 */
	
	public void myLibraryButtonClicked(View view)
	{
		// Sets RESULT_OK and notifies the tab observer before finishing, so the tab host can
		// change tabs as this screen closes.
		ActivityStateConst.tabActivity = true;
		setResult(RESULT_OK);
		TabChangeObserver.getSharedInstance().raiseNotification(2);
		finish();
	}
	
	/**
	 * returns the series object of the collateral
	 * @return - series object
	 */
	
	private Series getSeriesOfCollateral()
	{
		// DataManager finds the series from the intent's collateral. showHideSubscriptionButton is
		// the caller that checks for a null result.
		Series series = DataManager.getSharedInstance().getSeriesObjectOfCollateral(getCollateralFromIntent(), this);
		return series;
	}
	
	/**
	 * converts the relative image url to complete url and return it
	 * @return image url
	 */
	
	private String getCompleteImageUrl()
	{
		// Appends the collateral's thumbnail path to a fixed cover address. A null path becomes
		// the text "null" in the result.
		String imageurl = "http://publisher.example/application/uploads/cover/" + getCollateralFromIntent().collateralThumbPath;
		return imageurl;
	}
	
	/**
	 * this method enables or disables the buttons accorfding to the passed in condition
	 * @param buttonEnability - the condition parameter. it can be TRUE OR FALSE
	 */
	
	private void setButtonEnablility(boolean buttonEnability)
	{
		Button collateralButton = (Button) findViewById(R.id.single_issue_book_price_button);
		// Only Download and Buy are toggled, so a Read or Free button stays clickable during a
		// preview download.
		if((buttonState == ButtonState.Download || buttonState == ButtonState.Buy))
		{
			collateralButton.setEnabled(buttonEnability);
		}
	}
	
	/**
	 * this method will set the button text and state and want it to be.
	 * @param buttonToBeSet - the button which is to be set 
	 * @param state - the state it is to be set
	 * @param text - the text it is to be set
	 */
	
	private void setButtonState(Button buttonToBeSet,ButtonState state,String text)
	{
		Button collateralButton = (Button) findViewById(R.id.single_issue_book_price_button);
		Button seriesButton = (Button) findViewById(R.id.multiple_issues_price_button);
		// The target is matched by reference against the two buttons found by id. Any other button
		// gets its text but no state change. The enabled flag is never changed here.
		if(buttonToBeSet == collateralButton)
		{
			buttonState = state;
		}
		else if(buttonToBeSet == seriesButton)
		{
			seriesSubscriptionButtonState = state;
		}
		
		buttonToBeSet.setText(text);
	}
	
	/**
	 * this method checks for valid login. which means if the user is already logged in to the device by some way it will verify the
	 * credentials to the server. the response is passed to the callback method which continues the purchase or shows alert and logs the user out
	 * @param methodName - the method name to be executed of the response 
	 */
	
	private void checkForValidLogin(String methodName)
	{
		// Sends the stored user name and password to the authenticateUser service. methodName
		// tells the helper which callback, onResponseForCollateral or onResponseForSeries,
		// receives the reply.
		HashMap<String, Object> dataToReq = new HashMap<>();
		dataToReq.put(userAuthenticationServiceResponse.LOGIN.userName.getTag(), UserAuthentication.getSharedInstance().getCurrentLoggedinUser(this));
		dataToReq.put(userAuthenticationServiceResponse.LOGIN.password.getTag(),UserAuthentication.getSharedInstance().getCurrentLoggedinUserPassword(this));
		
		SharedMethod.makeCallToWebService(this, this,methodName,dataToReq,RequestData.RequestType.REQUEST_TYPE_POST,"authenticateUser",true);
	}
	
	/**
	 * it is the callback method of the webservice which verifies the credentials and this method will start the purchase process
	 * @param requestDataToPass - the response request object
	 */
	
	public void onResponseForCollateral(RequestData requestDataToPass)
	{
		// Its name is passed as a string from onPriceClick, so renaming it breaks the logged-in
		// collateral purchase path.
		startDownloadForActiveUser(requestDataToPass,WebServiceConst.PurchaseType.collateral);
	}
	
	/**
	 * Its name is passed as a string from onSeriesSubscriptionClick, so renaming it breaks the
	 * logged-in series purchase path.
	 */
	public void onResponseForSeries(RequestData requestDataToPass)
	{
		startDownloadForActiveUser(requestDataToPass, WebServiceConst.PurchaseType.series);
	}
	
	/**
	 * this method verifies the result of the request and it it fails it shows alert and logs the user out
	 * @param requestData - the response request object
	 * @param purchaseType - the purchase type which is series or collteral.
	 */
	
	private void startDownloadForActiveUser(RequestData requestData,WebServiceConst.PurchaseType purchaseType)
	{
		// The response is cast to JSONObject, and only its success flag is read.
		JSONObject outerMostJsonObject = (JSONObject) requestData.responseData;
		
		Boolean isActiveUser = Utility.getBoolFromJSONObjectAtKey(outerMostJsonObject,userAuthenticationServiceResponse.LOGIN.success.getTag());
		// No download begins here. A true flag starts the store purchase for the series or
		// collateral product id, and the download starts in onAddTransactionSuccess after the
		// server records the purchase.
		if(isActiveUser)
		{
			String productId = purchaseType == WebServiceConst.PurchaseType.series
					? getSeriesOfCollateral().playStoreProductId
					: getCollateralFromIntent().playStoreProductId;
			UtilityFunctons.purchaseCollateral(productId, this,purchaseType.getTag());
		}
		else
		{
			// The user is logged out after the alert, so the next click takes the logged-out
			// purchase path without revalidation.
			SharedMethod.showAlert(this, getString(R.string.login_invalid), getString(R.string.login_failed_alert), 0);
			UserAuthentication.getSharedInstance().logout(this);
		}
	}
	
	/**
	 * this is the callback method for the collteral button when collteral button is clicked. it will check the current
	 * state of the buttons and will perform the action on the basis of it
	 * @param view - collateral button
	 */
	
	public void onPriceClick(View view)
	{
		// Clicks are ignored while the preview downloads, except in Read, which only opens a local
		// file.
		if(preivewButtonState!=ButtonState.Downloading || buttonState == ButtonState.Read)
		{
			if(buttonState == ButtonState.Buy)
			{
				// Logged-in users are checked against the server first. Users who are not logged
				// in go straight to the store purchase.
				if(UserAuthentication.getSharedInstance().isUserLoggedIn(this))
				{
					checkForValidLogin("onResponseForCollateral");
				}
				else
				{
					UtilityFunctons.purchaseCollateral(getCollateralFromIntent().playStoreProductId, this,WebServiceConst.PurchaseType.collateral.getTag());
				}
			}
			else if(buttonState == ButtonState.Download)
			{
				if(SharedMethods.isNetworkAvailable(this))
				{
					downloadCollateral(getCollateralFromIntent(),false);
				}
				else
				{
					UtilityFunctons.showAlert(this, getString(R.string.no_network_alert_content), getString(R.string.no_network_alert_title));
				}
			}
			else if(buttonState == ButtonState.Read)
			{
				ActivityStateConst.pdfViewerActivity = true;
				// The preserve copy is opened rather than the intent's, since that is the object
				// stored when the download completed.
				Collateral collateralInPreserve = PreserveObjectManager.getSharedInstance().getCollateralWithIdFromPreserve(this, getCollateralFromIntent().collateralID);
				UtilityFunctons.openPDFViewer(this, collateralInPreserve, false);
			}
			else if(buttonState == ButtonState.Free)
			{
				if(SharedMethods.isNetworkAvailable(this))
					
				{
					// Free items skip billing. An empty transaction string is sent as a collateral
					// purchase, and the server reply starts the download just as it does for a
					// paid item.
					sendPurchaseDetails("", WebServiceConst.PurchaseType.collateral.getTag(), true, getCollateralFromIntent());
				}
				else
				{
					UtilityFunctons.showAlert(this, getString(R.string.no_network_alert_content), getString(R.string.no_network_alert_title));
				}
			}
		}
	}
	
	/**
	 * this is the callback method for the subscribe button when collteral button is clicked. it will check the current
	 * state of the buttons and will perform the action on the basis of it
	 * @param view - series subscribe button
	 */
	
	public void onSeriesSubscriptionClick(View view)
	{
		// Only Buy acts. Subscribed and the initial null state do nothing.
		if(seriesSubscriptionButtonState == ButtonState.Buy)
		{
			if(UserAuthentication.getSharedInstance().isUserLoggedIn(this))
			{
				checkForValidLogin("onResponseForSeries");
			}
			else
			{
				UtilityFunctons.purchaseCollateral(getSeriesOfCollateral().playStoreProductId, this,WebServiceConst.PurchaseType.series.getTag());
			}
		}
	}
	
	/**
	 * this method starts the download of the collateral pdf file.
	 * @param passedCollateral - the collteral object
	 * @return TRUE if download is started and FALSE if it is not started
	 */
	
	private boolean downloadPdf(Collateral passedCollateral)
	{
		// The "pdf/" segment and the false flag mark the full-PDF download. Its events are matched
		// in update() by the collateral id alone.
		return CollateralDownloadManager.getSharedinstance().startDownload(passedCollateral, this, "pdf/", passedCollateral.collateralPdfUrl, false);
	}
	
	/**
	 * @param transactionData
	 * @param purchaseType
	 * @param isShowLoader
	 * @param collateral
	 * this is the common method for sending the data to the server for successful transaction
	 */
	
	private void sendPurchaseDetails(String transactionData,String purchaseType ,boolean isShowLoader,Collateral collateral)
	{
		HashMap<String, Object> dataToReq = new HashMap<>();
		dataToReq.put("username", UserAuthentication.getSharedInstance().getCurrentLoggedinUser(this));
		dataToReq.put("password", UserAuthentication.getSharedInstance().getCurrentLoggedinUserPassword(this));
		dataToReq.put("transaction_data", transactionData);
		dataToReq.put("issue_number", collateral.issueNumber);
		dataToReq.put("purchase_type", purchaseType);
		// numberOfIssues is the series issue count after trimming (for example "6 " gives 6) for a
		// series, and 1 for a collateral. Any other type leaves 0 and sends no purchase_item_id.
		int numberOfIssues = 0;
		if(purchaseType.equals(WebServiceConst.PurchaseType.series.getTag()))
		{
			// parseInt throws if the series issue count is null or not a number.
			numberOfIssues = Integer.parseInt(getSeriesOfCollateral().numberOfIssues.trim());
			dataToReq.put("purchase_item_id", collateral.series_id);
		}
		else if(purchaseType.equals(WebServiceConst.PurchaseType.collateral.getTag()))
		{
			numberOfIssues = 1;
			dataToReq.put("purchase_item_id", collateral.collateralID);
		}
		dataToReq.put("number_of_issues_bought",numberOfIssues);
		// The request map is copied before sending, so the same values can be kept in the preserve
		// if the server reply is a Boolean.
		userTransObj = prepareDataToAddInPreserve(dataToReq);
		// Registered per request and removed in update() on the first reply, so each send leads to
		// a single response callback here.
		AddTransactionResponseObserver.getSharedInstance().addObserver(this);
		DataManager.getSharedInstance().sendPurchaseConfirmationToServer(this, dataToReq, true);
	}
	
	/**
	 * @param userTransactionObject
	 * it adds the user transaction data in the preserve
	 */
	
	private void addTransactionDataInPreserve(UserTransaction userTransactionObject)
	{
		// A null transaction, which happens when nothing has been sent yet, is ignored.
		if(userTransactionObject != null)
		{
			PreserveObjectManager.getSharedInstance().addTransactionDataToPreseve(this,userTransactionObject);
		}
	}

	/**
	 * Copies the request map into a UserTransaction field by field. The keys must match those set
	 * in sendPurchaseDetails.
	 */
	private UserTransaction prepareDataToAddInPreserve(HashMap<String, Object> data) 
	{
		UserTransaction userTransaction = new UserTransaction();
		userTransaction.username = (String) data.get("username");
		userTransaction.password = (String) data.get("password");
		userTransaction.transactionData = (String) data.get("transaction_data");
		userTransaction.issueNumber = (String) data.get("issue_number");
		// The value was put as an int and autoboxed, so the Integer cast holds.
		userTransaction.numberOfIssuesBought = (Integer) data.get("number_of_issues_bought");
		userTransaction.purchaseItemID = (String)data.get("purchase_item_id");
		userTransaction.purchaseType = (String) data.get("purchase_type");
		
		return userTransaction;
	}

	
	/**
	 * this is the update method of the observer
	  */

	@Override
	public void update(Observable observable, Object data) 
	{
		// One handler serves every observable, and the branch is chosen by the observable's
		// runtime type.
		Collateral mCollateral = getCollateralFromIntent();
		if(observable instanceof CollateralPurchaseFinishedObserver)
		{
			onCollateralPurchaseFinish(data);
		}
		
		if(observable instanceof SeriesPurchaseFinishedObserver)
		{
			onSeriesPurchaseFinish(data);
		}
		
		else if(observable instanceof PurchaseFailedObserver)
		{
			onPurchaseFailed(data,mCollateral);
		}
		
		else if(observable instanceof AddTransactionResponseObserver)
		{
			// Unregistered first, so this activity handles one reply for each registration made in
			// sendPurchaseDetails.
			AddTransactionResponseObserver.getSharedInstance().deleteObserver(this);
			onAddTransactionResponse(data);
		}
		
		else if(observable instanceof ProductDetailsObserver )
		{
			// if the collateral sku has details and the collateral is not downloaded yet, stores the collateral price,
			// otherwise stores the price of the series if its sku has details.
			
			Series series = getSeriesOfCollateral();
			Inventory inventory  = (Inventory) data;
						
			if(inventory != null)
			{
				// The collateral price is used only while the item is not in the preserve.
				// Otherwise the series price is set if the inventory has that product. The second
				// test reads series without a null check.
				if(inventory.hasDetails(mCollateral.playStoreProductId) && getCollateralFromPreserve()== null)
				{
					setCollateralPrice(inventory);
					
				}
				
				else if(inventory.hasDetails(series.playStoreProductId))
				{
					setSeriesPrice(inventory,series);
				}
			}
		}
		
		else if(observable instanceof UserCloudDataResponseObserver)
		{
			// Fresh cloud data can change what the user owns, so both the single-issue state and
			// the subscription state are worked out again.
			setCollateralButtonStateAndText();
			setSubscriptionButtonStateAndText();
		}
		
		else if(observable instanceof DownloadObserver)
		{
			HashMap<String, Object>processSet = (HashMap<String, Object>) data;
			Collateral collateral = getCollateralFromIntent();
			// Each event names its download by process_id. The preview uses collateralID followed
			// by series_id, and the full PDF uses collateralID alone. For example, ids "12" and
			// "3" give "123" for the preview and "12" for the PDF.
			String processId = processSet.get("process_id").toString();
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			TextView textView = (TextView) findViewById(R.id.preview_overlay);
			Button collateralButton = (Button) findViewById(R.id.single_issue_book_price_button);
			if(collateral != null)
			{
				String previewPdftId = collateral.collateralID+collateral.series_id;
				if(previewPdftId.equals(processId))
				{
					// A failure resets the preview to Download, tells the manager the preview has
					// ended, and deletes any partial file so that checkIfFileExists will not open
					// it.
					if(processSet.containsKey("download_failed"))
					{
						textView.setText(getString(R.string.preview_overlay_text));
						CollateralDownloadManager.getSharedinstance().downloadComplete(collateral, true);
						progressBar.setVisibility(View.INVISIBLE);
						UtilityFunctons.showDownloadingAlert(this, getString(R.string.alert_body_download_pdf), getString(R.string.alert_title_download_pdf));  
						preivewButtonState = ButtonState.Download;
						deleteFile(collateral);
						setButtonEnablility(true);
					}
					else if(processSet.containsKey("download_progress") && (Integer)processSet.get("download_progress")>0)
					{
						preivewButtonState = ButtonState.Downloading;
						int downloadPercent = (Integer) processSet.get("download_progress");
						progressBar.setProgress(downloadPercent);
						progressBar.setVisibility(View.VISIBLE);
						textView.setText(getString(R.string.button_text_downloading)+" "+downloadPercent+"%");
						setButtonEnablility(false);
					}
					else if(processSet.containsKey("download_complete") && (Boolean)processSet.get("download_complete") == true)
					{
						// On completion the preview opens without another click.
						preivewButtonState = ButtonState.Preview;
						CollateralDownloadManager.getSharedinstance().downloadComplete(collateral, true);
						textView.setText(R.string.preview_overlay_text);
						progressBar.setVisibility(View.INVISIBLE);
						progressBar.setProgress(0);
						setButtonEnablility(true);
						UtilityFunctons.openPDFViewer(this, getCollateralFromIntent(), true);
					}
				}
				else if(processId.equals(collateral.collateralID))
				{
					if(processSet.containsKey("download_failed"))
					{
						// A failed full download sets the button back to Download and clears the
						// stored percentage, so it can be retried.
						CollateralDownloadManager.getSharedinstance().downloadComplete(collateral, false);
						progressBar.setVisibility(View.INVISIBLE);
						UtilityFunctons.showDownloadingAlert(this, getString(R.string.alert_body_download_pdf), getString(R.string.alert_title_download_pdf));
					
						setButtonState(collateralButton, ButtonState.Download, getString(R.string.button_text_download));
						collateral.downloadPercentage = 0;
						setPreviewEnableDisable();
					}
					else if(processSet.containsKey("download_progress") && (Integer)processSet.get("download_progress")>0)
					{
						int downloadPercent = (Integer) processSet.get("download_progress");
						progressBar.setProgress(downloadPercent);
						progressBar.setVisibility(View.VISIBLE);
						// The percent is also written to the collateral, since its
						// downloadPercentage is what setCollateralButtonStateAndText shows.
						collateral.downloadPercentage = downloadPercent;
						setButtonState(collateralButton, ButtonState.Downloading, getString(R.string.button_text_downloading)+" "+downloadPercent+"%");
					}
					else if(processSet.containsKey("download_complete") && (Boolean)processSet.get("download_complete") == true)
					{
						CollateralDownloadManager.getSharedinstance().downloadComplete(collateral, false);
						// Adding the collateral to the preserve, together with its series, makes
						// later state computations choose Read for it.
						PreserveObjectManager.getSharedInstance().addCollateralToPreserveObject(this,collateral,DataManager.getSharedInstance().getSeriesObjectOfCollateral(collateral, this));
						progressBar.setVisibility(View.INVISIBLE);
						progressBar.setProgress(0);
						collateral.downloadPercentage = 0;
						setButtonState(collateralButton, ButtonState.Read, getString(R.string.button_text_read));
						setPreviewEnableDisable();
						// Tells other listeners that a full download has finished.
						DownloadCompleteObserver.getSharedInstance().raiseNotification(1);
					}
				}
			}
		}
		
	}
	
	
	private Collateral getCollateralFromPreserve()
	{
		// Null means the collateral is not in the preserve. The ProductDetailsObserver branch uses
		// this to decide whether to show a price.
		Collateral collateral = PreserveObjectManager.getSharedInstance().getCollateralWithIdFromPreserve(this, getCollateralFromIntent().collateralID);
		return collateral;
	}
	
	/**
	 * this method will be called when collteral  purchase gets successfull and sends the data to server for storing it 
	 * @param data - the object having purchase related data
	 */
	
	private void onCollateralPurchaseFinish(Object data)
	{
		Purchase purchase = (Purchase) data;	
		// consumeTestProduct runs first, then the purchase's original JSON is sent to the server
		// as the transaction data.
		UtilityFunctons.consumeTestProduct(this);
		sendPurchaseDetails(purchase.getOriginalJson(), WebServiceConst.PurchaseType.collateral.getTag(),true,
				getCollateralFromIntent());
	}
	
	/**
	 * this method will be called when series purchase gets successfull and sends the data to server for storing it 
	 * @param data - the object having purchase related data
	 */
	
	private void onSeriesPurchaseFinish(Object data)
	{
		Purchase purchase = (Purchase) data;
		// The series purchase is recorded against the newest issue. Its number is sent as
		// issue_number, which getLastIssueNumberSubscribed later treats as the first covered
		// issue.
		Collateral latestCollateral = getLatestCollateralToBeDownloaded(getSeriesOfCollateral());
		if(purchase.getSku().equals(getSeriesOfCollateral().playStoreProductId))
		{
			ifSkuHasSeriesPlayStoreId(purchase,latestCollateral);
		}
		else if(purchase.getSku().equals("android.test.purchased"))
		{
			ifSkuHasSeriesPlayStoreId(purchase,latestCollateral);
		}		
	}
	
	/**
	 * @param inventory
	 * @param series
	 * this method stores the price of the series
	 */
	
	private void setSeriesPrice(Inventory inventory,Series series)
	{
		String price = inventory.getSkuDetails(series.playStoreProductId).getPrice();
		// The database is written only when the stored price is empty or differs after trimming.
		// The button shows the store price either way.
		if(series.seriesPrice == null || series.seriesPrice.equals(""))
		{
			updatePriceInSeries(getCollateralFromIntent().series_id,price);
		}
		else if(!series.seriesPrice.trim().equals(price.trim()))
		{
			updatePriceInSeries(getCollateralFromIntent().series_id,price);
		}
		Button seriesButton = (Button) findViewById(R.id.multiple_issues_price_button);
		setButtonState(seriesButton, ButtonState.Buy, price);
		
	}
	
	/**
	 * this method stores the price of collteral.
	 * @param inventory
	 */
	
	private void setCollateralPrice(Inventory inventory)
	{
		boolean mTest;
		String price = inventory.getSkuDetails(getCollateralFromIntent().playStoreProductId).getPrice();
	
		// mTest is true when the stored price is missing or differs from the store price. In that
		// case the new price is also saved.
		if(getCollateralFromIntent().collateralPrice==null || getCollateralFromIntent().collateralPrice.equals("") || !getCollateralFromIntent().collateralPrice.equals(price))
		{
			mTest = true;
		}
		else
		{
			mTest = false;
		}
		
		Button collateralButton = (Button) findViewById(R.id.single_issue_book_price_button);
		
		if(mTest)
		{
			// A price is shown only while the button is not in Read, Download or Downloading, so
			// those states are never replaced by a price.
			if(buttonState != ButtonState.Read && buttonState != ButtonState.Download && buttonState != ButtonState.Downloading)
			{
				setButtonState(collateralButton, ButtonState.Buy, price);
			}
			updatePriceInCollateral(getCollateralFromIntent(),price);
		}
		else
		{
			if(buttonState != ButtonState.Read && buttonState != ButtonState.Download && buttonState != ButtonState.Downloading)
			{
				setButtonState(collateralButton, ButtonState.Buy, price);
			}
		}
	}
	
	/**
	 * when purchase get failed for any reason and for code 7 it asks the user to restore the purchase
	 * @param data
	 * @param mCollateral
	 */
	
	private void onPurchaseFailed(Object data, Collateral mCollateral)
	{
		// Two payload shapes arrive: a map holding "Sku" and IabResult entries, or a Purchase.
		if(data instanceof HashMap)
		{
			final HashMap<String, Object> purchaseFailObj = (HashMap<String, Object>) data;
			final String productSku = (String)purchaseFailObj.get("Sku");
			// A result of "7" offers a restore. For the collateral's own SKU or the test SKU, the
			// server is then told "Already purchased" as a collateral transaction.
			if(purchaseFailObj.get(IabResult.class.getSimpleName()).equals("7"))
			{
				UtilityFunctons.showOkCancelAlert(this, getString(R.string.restore_purchase_alert_text), "", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(productSku.equals(mCollateral.playStoreProductId) )
						{
							
							sendPurchaseDetails("Already purchased", WebServiceConst.PurchaseType.collateral.getTag(),true,
									getCollateralFromIntent());
						}
						else if(productSku.equals("android.test.purchased"))
						{
							UtilityFunctons.consumeTestProduct(CollateralDetailActivity.this);
							sendPurchaseDetails("Already purchased", WebServiceConst.PurchaseType.collateral.getTag(),true,
									getCollateralFromIntent());
						}
						
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
			}
			else
			{
				// Any other result code shows a general failure alert.
				UtilityFunctons.showAlert(this, getString(R.string.puchase_fail_alert_text), "");
			}
		}
		else if(data!=null)
		{
			Purchase purchase = (Purchase)data;
			// A Purchase payload shows the alert only for this collateral's own SKU. Failures for
			// other SKUs, such as the series, show nothing here.
			if(purchase.getSku().equals(getCollateralFromIntent().playStoreProductId))
			{
				UtilityFunctons.showAlert(this, getString(R.string.puchase_fail_alert_text), "");
			}
		}	
	}
	
	/**
	 * this method will be called from the callback method of the network call when network call is succesfull for sending transaction data to server
	 * @param purchaseData - the object having purchase related data
	 */
	
	private void onAddTransactionResponse(Object purchaseData)
	{
		if(purchaseData != null)
		{
			// A PurchaseInfo reply means the server stored the transaction: the download starts
			// and the preserve copy is removed. A Boolean reply keeps userTransObj in the preserve
			// and recomputes the single-issue state.
			if(!(purchaseData instanceof Boolean))
			{
				PurchaseInfo purchaseInfoObj = (PurchaseInfo) purchaseData;
				onAddTransactionSuccess(purchaseInfoObj.purchaseItemId, purchaseInfoObj.purchaseType);
				removeDataFromPreserve(purchaseInfoObj.purchaseItemId, purchaseInfoObj.purchaseType.trim());
			}
			else
			{
				addTransactionDataInPreserve(userTransObj);
				setCollateralButtonStateAndText();
			}
		}
	}
	
	private void removeDataFromPreserve(int purchaseItemId, String purchaseTypeStr)
	{
		// Removes the preserve entry that matches this item id and purchase type.
		PreserveObjectManager.getSharedInstance().removeTransactionDataFromPreseve(this,purchaseItemId,purchaseTypeStr);
	}
	
	/**
	 * @param purchase
	 * @param latestCollateral
	 * sends the series purchase data to the server and consumes the purchase
	 */
	
	private void ifSkuHasSeriesPlayStoreId(Purchase purchase,Collateral latestCollateral)
	{
		// The server is told about the purchase before the purchase is consumed. Both calls use
		// the same Purchase.
		sendPurchaseDetails(purchase.getOriginalJson(), WebServiceConst.PurchaseType.series.getTag(),true,latestCollateral);
		UtilityFunctons.consumeProduct(purchase, this);  
	}
	
	/**
	 * @param purchaseItemID
	 * @param purchaseType
	 * it updates the respective button text and retrieve data from server and download the collateral
	 * the purchase item
	 */
	
	private void onAddTransactionSuccess(int purchaseItemID, String purchaseType)
	{
		// Both branches refresh the cloud data first. When it arrives through
		// UserCloudDataResponseObserver, update() recomputes both button states.
		if(purchaseType.trim().equals(WebServiceConst.PurchaseType.collateral.getTag()))
		{
			updateCloudData();
			downloadCollateral(getCollateralFromIntent(),false);
			Button priceButton = (Button) findViewById(R.id.single_issue_book_price_button);
			// The label starts from the collateral's stored percentage until progress events from
			// DownloadObserver replace it.
			setButtonState(priceButton, ButtonState.Downloading, getString(R.string.button_text_downloading)+" "+getCollateralFromIntent().downloadPercentage+"%");
		}
		
		if(purchaseType.trim().equals(WebServiceConst.PurchaseType.series.getTag()))
		{	
			updateCloudData();	
			// A series purchase downloads only the newest issue. Other issues keep their own
			// state.
			Collateral collateral = getLatestCollateralToBeDownloaded(getSeriesOfCollateral());
			downloadCollateral(collateral,false);
			Button seriesButton = (Button) findViewById(R.id.multiple_issues_price_button);
			setButtonState(seriesButton, ButtonState.Subscribed, getString(R.string.button_subscribed_text));
			seriesButton.setEnabled(false);
		}
	}
	
	private void downloadCollateral(Collateral collateral,boolean fromLibrary)
	{
		// After the PDF download starts, the cover's enabled state is recomputed from buttonState.
		downloadPdf(collateral);
		setPreviewEnableDisable();
	}
	
	/**
	 * this method retrieves the user related data from the server so that the latest data is available
	 */
	
	private void updateCloudData()
	{
		// Requests the user's series data using the stored credentials.
		DataManager.getSharedInstance().getSeriesDataOnCloudForUser(this, UserAuthentication.getSharedInstance().getCurrentLoggedinUser(this), UserAuthentication.getSharedInstance().getCurrentLoggedinUserPassword(this), false);
	}
	
	/**
	 * @param collateral
	 * @param price
	 * this updates the collteral price in the collateral object and store it in database
	 */
	
	private void updatePriceInCollateral(Collateral collateral, String price)
	{
		// Changes the intent's collateral object itself, and also saves it through DataManager.
		collateral.collateralPrice = price;
		DataManager.getSharedInstance().upDateCollateral(collateral, this);
	}
	
	/**
	 * @param seriesID
	 * @param price
	 * this method updates the price of the series and store it in database
	 */
	
	private void updatePriceInSeries(String seriesID, String price)
	{
		DataManager.getSharedInstance().updateSeries(seriesID, price, this);
	}
	
	/**
	 * @param collateral
	 * this method deletes the preview pdf file of the collteral from device
	 */
	
	private void deleteFile(Collateral collateral)
	{
		// Uses the same file name as checkIfFileExists(true), so a deleted preview counts as
		// missing and is downloaded again on the next click.
		File path = new File(Utility.getDestinationFilePath(getApplicationContext())+"/"+collateral.collateralID+"_"+collateral.collateralPreviewPdfUrl);
		if(path.exists())
		{
			path.delete();
		}
		else
		{
			UtilityFunctons.LHTLogs("File does not exist", false);
		}
	}
	
	
	/**
	 * this method removes the observers
	 */
	private void removeObservers()
	{
		// Mirrors addObservers, so no shared observable keeps this activity after destruction.
		DownloadObserver.getSharedInstance().deleteObserver(this);
		PurchaseFailedObserver.getSharedInstance().deleteObserver(this);
		SeriesPurchaseFinishedObserver.getSharedInstance().deleteObserver(this);
		CollateralPurchaseFinishedObserver.getSharedInstance().deleteObserver(this);
		ProductDetailsObserver.getSharedInstance().deleteObserver(this);
		UserCloudDataResponseObserver.getSharedInstance().deleteObserver(this);
	}
	
	/**
	 * @param series
	 * it add the product in for item query and get the product details.
	 */
	
	private void getSeriesPriceFromPlayStore(Series series)
	{
		if(series.playStoreProductId!=null && !series.playStoreProductId.equals(""))
		{
			// If billing is not ready, setup is started instead and no price is queried in this
			// call, so the button keeps its loading text.
			if(LHTInAppPurchase.getSharedInstance(getResources().getString(R.string.public_key),this).isInAppPurchaseReady())
			{
				try
				{
					ArrayList<String> inventoryList = new ArrayList<>();
					inventoryList.add(series.playStoreProductId);
					// The answer comes back to update() through ProductDetailsObserver, where
					// setSeriesPrice shows it on the button.
					LHTInAppPurchase.getSharedInstance(getResources().getString(R.string.public_key),this).getProductsDetails(inventoryList);
				}
				catch (Exception ex) 
				{
					
				}
			}
			else
			{
				LHTInAppPurchase.getSharedInstance(getResources().getString(R.string.public_key),this).setUpInAppPurchase();
			}
		}
	}
}
