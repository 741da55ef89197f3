/*
 * Loads the app's catalogue (advertisements, featured items and categories) from a web service or
 * its cache, keeps the parsed arrays in memory, saves them through PreserveObjectManager, and then
 * fills in Play Store prices in batches. A refresh starts at getLatestTimeStampForData, whose
 * response either fetches fresh data or falls back to getDataFromCache. Both data paths parse the
 * models, request the user's cloud data and start pricing. Results are published through shared
 * observer singletons rather than returned. Callback names go to WebServices as strings, so
 * renaming any callback method also means changing the string that names it.
 */
package com.ralsavik.publisher.datamanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsavik.android.trivialdrivesample.LHTInAppPurchase;
import com.ralsavik.android.trivialdrivesample.util.Inventory;
import com.ralsavik.android.trivialdrivesample.util.SkuDetails;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.cmlibrary.RequestData.RequestSourceType;
import com.ralsavik.inapppurcahse.events.BillingServiceInitialSetupCompleteObserver;
import com.ralsavik.inapppurcahse.events.ProductDetailsObserver;
import com.ralsavik.lhtuserauthentication.UserAuthentication;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.datamanager.CMLibrary.WebServices;
import com.ralsavik.publisher.lhtobserver.events.AddTransactionResponseObserver;
import com.ralsavik.publisher.lhtobserver.events.AllDataParsedObserver;
import com.ralsavik.publisher.lhtobserver.events.JumpToResponseObserver;
import com.ralsavik.publisher.lhtobserver.events.PricesFromPlayStoreResponseObserver;
import com.ralsavik.publisher.lhtobserver.events.UpdateObserver;
import com.ralsavik.publisher.lhtobserver.events.UserCloudDataResponseObserver;
import com.ralsavik.publisher.models.Advertisement;
import com.ralsavik.publisher.models.Category;
import com.ralsavik.publisher.models.Cloud;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.models.Featured;
import com.ralsavik.publisher.models.JumpTo;
import com.ralsavik.publisher.models.Series;
import com.ralsavik.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Registered as an Observer only while pricing runs: on ProductDetailsObserver for each batch
 * result, and on BillingServiceInitialSetupCompleteObserver while billing setup is pending.
 */
public class DataManager implements Observer{
	
	/**
	 * These model arrays stay null until they are parsed or loaded from the preserved store;
	 * onResponseFromCache and onErrorCallback treat null as "not loaded yet".
	 */
	private Advertisement[] advertisement;
	private Featured[] featured;
	private Category[] category;
	private Cloud cloud;
	
	
	/**
	 * The parser also keeps allCollaterals, which the pricing, lookup and price-update code all
	 * read.
	 */
	public DataParser parser=null;
	
	/**
	 * The most product IDs sent in one Play Store details request.
	 */
	private final int PRODUCT_PRICE_LIMIT=20;
	/**
	 * Rebuilt on each pricing run, holding each ID once, in the order it first appears.
	 */
	ArrayList<String> productIDs;
	/**
	 * The exclusive end of the batch last requested; update() continues the next batch from here.
	 */
	private int productIdEndIndex;
	/**
	 * Skips null or empty IDs and IDs equal, ignoring case, to the free-button text. That check
	 * needs context, which makeCallForPricesFromPlaystore sets before calling here. A null
	 * collateral list gives an empty ID list.
	 */
	public void prepareAllProductIds(){
		ArrayList<Collateral> allCollaterals=parser.allCollaterals;
		productIDs=new ArrayList<String>();
		if(allCollaterals!=null){
			for(Collateral collateral:allCollaterals){
				if(collateral.playStoreProductId!=null && !(collateral.playStoreProductId.equals(""))){
					if(!collateral.playStoreProductId.equalsIgnoreCase(context.getString(R.string.button_free_text))){
						if(!productIDs.contains(collateral.playStoreProductId)){
							productIDs.add(collateral.playStoreProductId);	
						}
							
					}
						
				}
			}
		}
	}
	
	
	@SuppressWarnings("static-access")
	private DataManager(){
		if(parser==null){
			parser=new DataParser();
		}
		
	}
	public static DataManager dataManager=null;
	public static DataManager getSharedInstance() {
		if(dataManager==null){
			dataManager=new DataManager();
		}
		return dataManager;
	}
	
	/**
	 * Set only for the length of a pricing run and cleared after the last batch;
	 * getPricesInBatchFromPlaystore does nothing while it is null.
	 */
	private Context context;
	
	
	private void addProductDetailsObserver(){
		ProductDetailsObserver.getSharedInstance().addObserver(this);
	}
	
	/**
	 * A success goes to onAddTransactionResponse; a failure makes onErrorCallbackAddTransaction
	 * raise false.
	 */
	public void sendPurchaseConfirmationToServer(Context context, HashMap<String,Object> params, boolean isShowLoader){
		WebServices.makeCallToWebService(context, this, "onAddTransactionResponse",
				params, "addTransactionData", isShowLoader, "onErrorCallbackAddTransaction",RequestSourceType.REQUEST_DATA_FROM_URL,null);
	}
	public void onErrorCallbackAddTransaction(RequestData requestData){
		AddTransactionResponseObserver.getSharedInstance().raiseNotification(false);
	}
	public void getJumpToLinksForCollateralId(Context context, int collateralId){
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("collateral_id", collateralId);
		// The parsed JumpTo result is delivered to onJumpToLinkResponse.
		WebServices.makeCallToWebService(context, this, "onJumpToLinkResponse", params, "getExternalLinksAndJumpLinksForCollateral", false, true, null);
	}
	
	public void getDataFromCache(Context context){
		// Reads the cache first and goes to the URL on a miss, storing the result in the cache. A
		// success goes to onResponseFromCache; a failure goes to onError, which reports that
		// nothing new was parsed.
		WebServices.makeCallToWebService(context, this, "onResponseFromCache", null, "getLatestData", false, "onError",RequestSourceType.REQUEST_DATA_FROM_CACHE_IF_FAIL_THEN_REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE ,null);
	}
	
	public void onError(RequestData requestData){
		raiseNotificaitonForAllDataParsed(false);
	}
	
	public void onJumpToLinkResponse(RequestData requestData){
		JumpTo jumpToObject = (JumpTo) parser.parseDataForJumpTo(requestData);
		JumpToResponseObserver.getSharedInstance().raiseNotification(jumpToObject);
	}
	
	/**
	 * Linear search that returns the first collateral with an equal ID, or null when there is no
	 * match or the list is null.
	 */
	public Collateral getCollateral(String collateralID){
		Collateral col=null;
		if(parser.allCollaterals!=null){
			for(int i=0;i<parser.allCollaterals.size();i++){
				if(parser.allCollaterals.get(i).collateralID.equals(collateralID)){
					col=parser.allCollaterals.get(i);
					break;
				}
			}	
		}
		return col;
	}
	
	public void getSeriesDataOnCloudForUser(Context context, String username, String password, boolean isShowLoader){
		if(context!=null){
			HashMap<String, Object> params=null;
			// If either credential is empty, the request is sent with no parameters at all. Both
			// arguments must be non-null.
			if(!username.equals("") && !password.equals("")){
				params=new HashMap<String, Object>();
				params.put("username", username);
				params.put("password", password);
			}
			// Tries the URL first and updates the cache; on failure it reads the cache. Errors go
			// to onErrorCallback.
			WebServices.makeCallToWebService(context, this, "onSeriesDataOnCloudForUserResponse", params, "getAllPurchasedDataForUser", isShowLoader, "onErrorCallback",RequestSourceType.REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE_IF_FAIL_THEN_REQUEST_DATA_FROM_CACHE ,null);
		}
	}
	
	/**
	 * Starts a refresh with the loader shown. Both a failure and a response lead on to either
	 * fresh data or the cache.
	 */
	public void getLatestTimeStampForData(Context context){
		WebServices.makeCallToWebService(context, this, "onTimeStampResponse", null,"getLatestTimeStamp", true, "onErrorCallbackTimeStamp",RequestSourceType.REQUEST_DATA_FROM_URL ,null);
	}
	
	
	public void onErrorCallbackTimeStamp(RequestData requestData) {
		getDataFromCache(requestData.context);
	}
	
	
	public void onTimeStampResponse(RequestData requestData) {
		if(requestData!=null && requestData.responseData!=null){
			String timeStamp=parser.parseDataForTimeStamp(requestData);
			// The new timestamp travels as senderData, so onLatestDataResponse can store it only
			// once the data has actually arrived.
			if(isTimeStampExpired(timeStamp, requestData.context)){
				WebServices.makeCallToWebService(requestData.context, this, "onLatestDataResponse", null,"getLatestData", false, "onLatestDataErrorCallback",RequestSourceType.REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE ,timeStamp);
			}
			else{
				getDataFromCache(requestData.context);
			}
		}
		else{
			getDataFromCache(requestData.context);
		}
		
	}
	/**
	 * Re-parses every model even if some are already in memory, saves them, starts pricing, and
	 * reports with true because the data is fresh.
	 */
	public void onLatestDataResponse(RequestData requestData){
		if(requestData!=null && requestData.responseData!=null){
			getSeriesDataOnCloudForUser(requestData.context, UserAuthentication.getSharedInstance().getCurrentLoggedinUser(requestData.context), UserAuthentication.getSharedInstance().getCurrentLoggedinUserPassword(requestData.context),false);
			// Storing the timestamp only here means a failed download keeps the old value, so the
			// next check still finds it expired and retries.
			Utility.setStringInSharedPreferancesForKey(requestData.context, "timeStamp", (String) requestData.senderData);
			advertisement=(Advertisement[])parser.parseDataForAdvertisment(requestData);
			featured=(Featured[])parser.parseDataForFeatured(requestData);
			category=(Category[])parser.parseDataForAllCategories(requestData);
			addAllModelsInPreserved(category, featured, advertisement, requestData.context);
			makeCallForPricesFromPlaystore(requestData.context);
			raiseNotificaitonForAllDataParsed(true);
			UpdateObserver.getSharedInstance().raiseNotification(true);
		}
	}
	/**
	 * With 45 IDs the first batch is [0, 20); with 12 IDs it is [0, 12). update() then requests
	 * the rest.
	 */
	private void makeCallForPricesFromPlaystore(Context context){
			 addProductDetailsObserver();
			 this.context=context;
			prepareAllProductIds();
			if(productIDs.size()>PRODUCT_PRICE_LIMIT)
				getPricesInBatchFromPlaystore(0, PRODUCT_PRICE_LIMIT);
			else
				getPricesInBatchFromPlaystore(0, productIDs.size());
	}
	public void getPricesInBatchFromPlaystore(int startIndex, int endIndex){
		
		// Needs a context, a non-empty batch and an end no greater than the collateral count.
		// productIDs holds only IDs taken from collaterals, so its size never exceeds that count.
		if(context!=null && endIndex > 0 && endIndex <= parser.allCollaterals.size()){
			// If billing is not ready, it waits for setup to complete. update() then restarts
			// pricing from batch 0.
			if(!LHTInAppPurchase.getSharedInstance(context.getString(R.string.public_key), context).isInAppPurchaseReady()){
				BillingServiceInitialSetupCompleteObserver.getSharedInstance().addObserver(this);
				LHTInAppPurchase.getSharedInstance(context.getString(R.string.public_key), context).setUpInAppPurchase();
			}
			else{
				// The end is recorded before the request, so the notification handler knows where
				// the next batch begins.
				productIdEndIndex=endIndex;
				LHTInAppPurchase.getSharedInstance(context.getString(R.string.public_key), context).getProductsDetails(productIDs.subList(startIndex, endIndex));
			}
		}
	}
	
	public void onResponseFromCache(RequestData requestData){
		if(requestData!=null && requestData.responseData!=null){
			getSeriesDataOnCloudForUser(requestData.context, UserAuthentication.getSharedInstance().getCurrentLoggedinUser(requestData.context), UserAuthentication.getSharedInstance().getCurrentLoggedinUserPassword(requestData.context),false);
			// Models already in memory are kept. Parsing happens only when at least one array is
			// missing, and the result is still reported as not updated.
			if(advertisement==null || featured==null || category==null){
				advertisement=(Advertisement[])parser.parseDataForAdvertisment(requestData);
				featured=(Featured[])parser.parseDataForFeatured(requestData);
				category=(Category[])parser.parseDataForAllCategories(requestData);
				addAllModelsInPreserved(category, featured, advertisement, requestData.context);
			}
			makeCallForPricesFromPlaystore(requestData.context);
			raiseNotificaitonForAllDataParsed(false);
		}
		else{
			raiseNotificaitonForAllDataParsed(false);
		}
		
	}
	
	/**
	 * Expired when the server value is null or empty, or differs from the stored one. For example,
	 * stored "A" and server "B" gives true, so fresh data is fetched.
	 */
	private boolean isTimeStampExpired(String timeStamp, Context context){
		String aTimeStampStoredLocally=Utility.getStringFromSharedPreferancesForKey(context, "timeStamp");
		if(timeStamp==null || timeStamp.equals("") || !aTimeStampStoredLocally.equals(timeStamp))
			return true;
		else
			return false;
	}
	
	
	public void onLatestDataErrorCallback(RequestData data) {
		getDataFromCache(data.context);
	}
	
	
	/**
	 * If the cloud-data request fails but all models are in memory, it just reprices and reports.
	 * Otherwise it reloads everything from the cache.
	 */
	public void onErrorCallback(RequestData data) {
		if(advertisement!=null && featured!=null && category!=null){
			makeCallForPricesFromPlaystore(data.context);
			raiseNotificaitonForAllDataParsed(false);
		}
		else{
			getDataFromCache(data.context);
		}
		
	}
	public Series getSeriesObjectOfCollateral(Collateral collateral,Context context){
		Series series=getSeriesBySeriesID(collateral.series_id, context);
		return series;
		
	}
	
	/**
	 * Scans every category's series and compares trimmed IDs, returning the first match or null.
	 * Each getCategoryModelObject call may load categories from the preserved store.
	 */
	public Series getSeriesBySeriesID(String ID,Context context){
		Series series=null;
		for(int i=0;i<getCategoryModelObject(context).length;i++){
			for(int j=0;j<getCategoryModelObject(context)[i].series.length;j++){
				series=getCategoryModelObject(context)[i].series[j];
				if(series.seriesId.trim().equals(ID.trim()))
					return series;
			
			}
				
		}
		
		// No series has that ID.
		return null;
	}
	
	/**
	 * Forwards the purchase model parsed from the response to the transaction observers.
	 */
	public void onAddTransactionResponse(RequestData requestData){
		if(requestData!=null && requestData.responseData!=null){
			AddTransactionResponseObserver.getSharedInstance().raiseNotification(parser.getPurchaseModel(requestData));
		}
	}
	
	/**
	 * Lazy: loads from the preserved store only while the in-memory array is null.
	 */
	public Featured[] getFearuredModelObject(Context context) {
		if(featured==null)
			featured=PreserveObjectManager.getSharedInstance().getAllFeaturedFromPreserved(context);
		return featured;
	}
	/**
	 * Returns whatever the last cloud response set; it is null before any response.
	 */
	public Cloud getCloudModelObject(Context context){
		return cloud;
	}
	
	public Category[] getCategoryModelObject(Context context) {
		if(category==null)
			category=PreserveObjectManager.getSharedInstance().getAllCategoriesFromPreserved(context);
		return category;
	}
	
	

	public Advertisement[] getAdvertisementsModelObject(Context context) {
		if(advertisement==null)
			advertisement=PreserveObjectManager.getSharedInstance().getAllAdvertisementFromPreserved(context);
		return advertisement;
	}
	
	/**
	 * Hands all three arrays to the persistence manager, which stores them for the lazy getters to
	 * reload.
	 */
	private void addAllModelsInPreserved(Category[] categoryArray, Featured[] featuredArray, Advertisement[] advertisementArray,Context context){
		PreserveObjectManager.getSharedInstance().addAllFeaturedInPreserved(context, featuredArray);
		PreserveObjectManager.getSharedInstance().addAllAdvertisementInPreserved(context, advertisementArray);
		PreserveObjectManager.getSharedInstance().addAllCategoriesInPreserved(context, categoryArray);
	}
	
	/**
	 * true is passed only from onLatestDataResponse, after fresh network data; the cache and error
	 * paths pass false.
	 */
	private void raiseNotificaitonForAllDataParsed(boolean isUpdated){
		AllDataParsedObserver.getSharedInstance().raiseNotification(isUpdated);
	}
	
	
	public void onSeriesDataOnCloudForUserResponse(RequestData requestData){
		if(requestData!=null && requestData.responseData!=null){
			cloud=parser.parseDataForMyAccountCloud(requestData);
			UserCloudDataResponseObserver.getSharedInstance().raiseNotification(cloud);
		}
	}
	
	
	/**
	 * Reads the "update" flag from a preferences file named after this class, defaulting to false.
	 */
	public boolean getBoolFromSharedPreferences(Context context){
		SharedPreferences prefs = context.getSharedPreferences(
			      DataManager.class.getSimpleName(), Context.MODE_PRIVATE);
		boolean update=prefs.getBoolean("update", false);
		return update;
	}
	
	public void setBoolInSharedPreferences(Context context,boolean value){
		SharedPreferences prefs = context.getSharedPreferences(
			      DataManager.class.getSimpleName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=prefs.edit();
		edit.putBoolean("update", value);
		// commit writes synchronously and returns only after the value is saved.
		edit.commit();
	}
	
	
	/**
	 * Always clears the cached cloud model to null.
	 */
	public void setCloudModelObject(Object object){
		cloud=null;
	}
	
	
	/**
	 * Finds the series by trimmed ID and copies the price into the first collateral in it with an
	 * equal ID, then stops. When called from addPricesInGlobalCategoryArray the context is null,
	 * so the categories must already be in memory.
	 */
	public void upDateCollateral(Collateral collateral,Context context){
		boolean isCollateralFound=false;
		for(int i=0;i<getCategoryModelObject(context).length;i++){
			for(int j=0;j<getCategoryModelObject(context)[i].series.length;j++){
				Series series=getCategoryModelObject(context)[i].series[j];
				if(series.seriesId.trim().equals(collateral.series_id.trim())){
					for(int k=0;k<series.collaterals.length;k++){
						if(collateral.collateralID.equals(series.collaterals[k].collateralID)){
							series.collaterals[k].collateralPrice=collateral.collateralPrice;
							isCollateralFound=true;
							break;
						}
					}
					if(isCollateralFound){
						getCategoryModelObject(context)[i].series [j]=series;
						break;
					}
				}
			}
			if(isCollateralFound)
				break;
		}
	}
	
	/**
	 * Resolving the series first makes an unknown ID return early. After that, only the first
	 * matching entry in the category tree gets the new price.
	 */
	public void updateSeries(String seriesId,String amount,Context context){
		
		Series series=getSeriesBySeriesID(seriesId, context);
		// An unknown ID has no series to price.
		if(series==null)
			return;
		
		for(int i=0;i<getCategoryModelObject(context).length;i++){
			for(int j=0;j<getCategoryModelObject(context)[i].series.length;j++){
				Series seriesObj=getCategoryModelObject(context)[i].series[j];
				if(seriesObj.seriesId.trim().equals(series.seriesId)){
					getCategoryModelObject(context)[i].series[j].seriesPrice=amount;
					return;
				}
			
			}
				
		}
	}
	
	/**
	 * Forces all three lazy getters to fill their arrays from the preserved store.
	 */
	public void updateAppData(Context context){
		getAdvertisementsModelObject(context);
		getFearuredModelObject(context);
		getCategoryModelObject(context);
	}
	@Override
	public void update(Observable observable, Object data) {
		// One batch result. Worked example with 45 IDs: [0,20) ends at 20 with 25 left, so [20,40)
		// follows; it ends at 40 with 5 left, so [40,45) follows; at 45 pricing finishes.
		if(observable instanceof ProductDetailsObserver){
			Inventory inventory=(Inventory) data;
			addPricesInGlobalCategoryArray(inventory);
			addPricesInGlobalFeaturedArray(inventory);
			// Request the next batch of prices until every product ID has been covered
			if(productIdEndIndex < productIDs.size()){
				if(productIDs.size()-(productIdEndIndex) > PRODUCT_PRICE_LIMIT)
					getPricesInBatchFromPlaystore(productIdEndIndex, productIdEndIndex + PRODUCT_PRICE_LIMIT);
				else
					getPricesInBatchFromPlaystore(productIdEndIndex, productIDs.size());
			}
			else if(productIdEndIndex >= (productIDs.size()-1)){
				context=null;
				removeProductDetailsobserver();
				PricesFromPlayStoreResponseObserver.getSharedInstance().raiseNotification(true);
			}
		}
		else if(observable instanceof BillingServiceInitialSetupCompleteObserver){
			// A one-time wait: the observer detaches and pricing restarts with the context saved
			// earlier.
			BillingServiceInitialSetupCompleteObserver.getSharedInstance().deleteObserver(this);
			makeCallForPricesFromPlaystore(context);
		}
		
	
	}
	
	/**
	 * Writes a price into every featured collateral whose product ID matches a SKU in the
	 * inventory. When featured is non-null, the getter at the lookup returns this same array.
	 */
	private void addPricesInGlobalFeaturedArray(Inventory inventory){
		if(inventory!=null){
			for(int i=0;i<(featured.length);i++){
				for(int j=0;j<featured[i].seriesArray.length;j++){
					for(int k=0;k<featured[i].seriesArray[j].collaterals.length;k++){
							SkuDetails skuDetails=null;
								skuDetails=inventory.getSkuDetails(getFearuredModelObject(context)[i].seriesArray[j].collaterals[k].playStoreProductId);
								if(skuDetails!=null && featured[i].seriesArray[j].collaterals[k].playStoreProductId.equals(skuDetails.getSku())){
									featured[i].seriesArray[j].collaterals[k].collateralPrice=skuDetails.getPrice();
								}
					}
				}
			}
		}
	}
	
	private void removeProductDetailsobserver(){
		ProductDetailsObserver.getSharedInstance().deleteObserver(this);
	}
	/**
	 * Prices each collateral in the flat list, then copies each price into the matching collateral
	 * in the category tree, so both views agree.
	 */
	private void addPricesInGlobalCategoryArray(Inventory inventory){
		if(inventory!=null){
			for(Collateral collateralObj: parser.allCollaterals){
								SkuDetails skuDetails=null;
									skuDetails=inventory.getSkuDetails(collateralObj.playStoreProductId);
									if(skuDetails!=null && collateralObj.playStoreProductId.equals(skuDetails.getSku())){
										collateralObj.collateralPrice=skuDetails.getPrice();
										upDateCollateral(collateralObj, null);
									}
				}
			
		}
	}
	
}
