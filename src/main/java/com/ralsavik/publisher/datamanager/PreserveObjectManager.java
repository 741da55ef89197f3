/*
 * Saves app models to a PreservedObject store and reads them back: series with their nested
 * collaterals, user transactions, categories, featured items and advertisements. Each model kind
 * is kept under its simple class name as Parcels, and is rebuilt on reading through its CREATOR.
 * Store access opens a new PreservedObject with isParceable set and then reads, changes and writes
 * back, so the store is the only state between calls. Collaterals exist only inside their Series
 * record, so adding or removing one rewrites that whole series at its position (array index plus
 * one). Categories, featured items and advertisements are replaced as a whole set.
 */
package com.ralsavik.publisher.datamanager;

import android.content.Context;
import android.os.Parcel;

import com.ralsavik.preservedobject.PreservedObject;
import com.ralsavik.publisher.models.Advertisement;
import com.ralsavik.publisher.models.Category;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.models.Featured;
import com.ralsavik.publisher.models.Series;
import com.ralsavik.publisher.models.UserTransaction;

public class PreserveObjectManager {
	
	/**
	 * Created on the first getSharedInstance call and then reused; it holds no data of its own, so
	 * each method call reads the store again.
	 */
	private static PreserveObjectManager preserveObjecManager;
	
	public static PreserveObjectManager getSharedInstance(){
		if(preserveObjecManager == null){
			preserveObjecManager = new PreserveObjectManager();
		}
		return preserveObjecManager;
	}
	
	private PreserveObjectManager(){
		
	}
	
	//Delete Collateral
	public void deleteCollateral(Context context,Collateral collateral){
		// Loads every stored series and picks the first one whose trimmed id equals the
		// collateral's trimmed series_id.
		Series[] seriesArray = this.getAllSeriesFromPreserveObject(context);
		if(seriesArray != null){
			for(int x=0;x<seriesArray.length;x++){
				if(seriesArray[x].seriesId.trim().equals(collateral.series_id.trim())){
					if(seriesArray[x].collaterals.length == 1){
						// Store positions are the array index plus one; every update and remove
						// call in this class uses that offset. A series holding only another
						// collateral stays.
						if(seriesArray[x].collaterals[0].collateralID.trim().equals(collateral.collateralID.trim()))
							this.removeSeriesFromPreserveObjectAtIndex(context,x+1);
					}else{
						// With two or more collaterals the series stays and is rewritten without
						// this one.
						this.removeCollateralFromSeriesObjectAtIndex(context,collateral,seriesArray[x],x+1);
					}
					// Only the first matching series is handled; later series with the same id are
					// left alone.
					break;
				}
			}
		}
	}
	
	//Remove collateral from Series Object
	private void removeCollateralFromSeriesObjectAtIndex(Context context,Collateral collateral,Series series,int atIndex){
		PreservedObject preservedObject = new PreservedObject(context);
		preservedObject.isParceable = true;
		// The result is one slot shorter than the input. For [A,B,C] with B removed: A is copied
		// to slot 0, B matches at x=1, and the inner loop moves C into slot 1, giving [A,C].
		Collateral[] collaterals = new Collateral[series.collaterals.length - 1];
		for(int x=0;x<series.collaterals.length;x++){
			if(!series.collaterals[x].collateralID.trim().equals(collateral.collateralID.trim())){
				// The last one is reached without a match: the collateral is not stored here, so
				// the series stays as it is.
				if(x == collaterals.length)
					return;
				collaterals[x] = series.collaterals[x];
			}else{
				// Every collateral after the match shifts down one slot, which keeps the original
				// order.
				for(int y=x;y<series.collaterals.length - 1;y++){
					collaterals[y] = series.collaterals[y+1];
				}
				break;
			}
		}
		// The shortened array replaces the series' list and the whole series parcel overwrites its
		// stored position; the caller supplies that position already offset by one.
		series.collaterals = collaterals;
		preservedObject.updateObjectForKeyAtIndex(series.getParcel(),Series.class.getSimpleName(),atIndex);
		
	}
	
	//Remove Series from preserve
	private void removeSeriesFromPreserveObjectAtIndex(Context context,int index){
		PreservedObject preservedObject = new PreservedObject(context);
		preservedObject.isParceable = true;
		// Removes the whole series record, with all its collaterals, at the given one-based
		// position.
		preservedObject.removeObjectForKeyAtIndex(Series.class.getSimpleName(), index);
		
	}
	
	//Get Series With Id
	public Series getSeriesFromPreserveObjectWithId(Context context,String seriesId){
		PreservedObject preservedObject = new PreservedObject(context);
		preservedObject.isParceable = true;
		// A missing id returns this empty Series rather than null. Unlike the delete and add
		// paths, the ids are compared here without trimming.
		Series series = new Series();
		Series[] seriesArray =this.getAllSeriesFromPreserveObject(context);
		if(seriesArray != null){
			for(int x=0;x<seriesArray.length;x++){
				if(seriesArray[x].seriesId.equals(seriesId)){
					series = seriesArray[x];
					break;
				}
			}
		}
		return series;
	}
	
	public Collateral[] getAllCollaterlsFromPreserve(Context context){
		// Returns null when no series are stored, and an empty array when the stored series hold
		// no collaterals.
		Series[] seriesArray = this.getAllSeriesFromPreserveObject(context);
		Collateral[] collateralArray = null;
		if(seriesArray != null){
			
			// The first pass only sizes the result. For series holding 2 and 3 collaterals it
			// allocates 5, and the second pass fills them series by series in stored order.
			int totalCollateral = 0;
			for(int x=0;x<seriesArray.length;x++){
				totalCollateral = totalCollateral + seriesArray[x].collaterals.length;
			}
			collateralArray = new Collateral[totalCollateral];
			int index = 0;
			for(int x=0;x<seriesArray.length;x++){
				for(int y=0;y<seriesArray[x].collaterals.length;y++){
					collateralArray[index] = seriesArray[x].collaterals[y];
					index++;
				}
			}
		}
		
		
		return collateralArray;
	}
	
	public Series[] getAllSeriesFromPreserveObject(Context context){
		PreservedObject preservedObject = new PreservedObject(context);
		preservedObject.isParceable = true;
		// getDataForKey returning null means nothing is stored under this key, and the method then
		// returns null as well. Otherwise array slot x corresponds to store position x+1.
		Object[] obj = preservedObject.getDataForKey(Series.class.getSimpleName());
		Series[] seriesArray = null;
		if(obj != null){
			
			seriesArray = new Series[obj.length];
			for(int x=0;x<obj.length;x++){
				// Each stored element is expected to be a Parcel because isParceable is set; any
				// other element type would fail the cast.
				Parcel parcel = (Parcel)obj[x];
				Series series = Series.CREATOR.createFromParcel(parcel);
				seriesArray[x] = series;
			}
		}
		return seriesArray;
	}
	
	public void addCollateralToPreserveObject(Context context,Collateral collateral,Series seriesObject){
		PreservedObject preservedObject = new PreservedObject(context);
		preservedObject.isParceable = true;
		
		Series[] seriesArray =this.getAllSeriesFromPreserveObject(context);
		
		
		// The target series is found through the collateral's series_id; seriesObject is used only
		// when no stored series matches.
		int seriesIndex = this.checkSeriesOfCollateralExistsInSeriesArray(context, collateral, seriesArray);
		if(seriesIndex != -1){
			Series series = seriesArray[seriesIndex];
			int collateralIndex = this.doesCollateralExistInSeries(context,series, collateral);
			
			if(collateralIndex == -1){
				// For a new collateral the list grows by one. With 3 existing entries a 4-slot
				// array is built and the collateral goes into slot 3, at the end.
				Collateral[] collateralArray = new Collateral[series.collaterals.length + 1];
				for(int x=0;x<series.collaterals.length;x++){
					collateralArray[x] = series.collaterals[x];
				}
				collateralArray[collateralArray.length - 1] = collateral;
				series.collaterals = collateralArray;
			}else{
				// A collateral that is already stored is replaced in place, so its position in the
				// series stays the same.
				series.collaterals[collateralIndex] = collateral;
			}
			// The stored series is overwritten at seriesIndex+1 to match the store's one-based
			// positions.
			preservedObject.updateObjectForKeyAtIndex(series.getParcel(),Series.class.getSimpleName(),seriesIndex+1);
		}else{
			// Builds a copy of the caller's series so that attaching the new collateral list does
			// not change the caller's object.
			Series series = this.getDupicateSeriesObject(seriesObject);
			this.addSeriesInPreserveWithCollateral(context, series, collateral);
		}
		
	}
	/**
	 * Copies the listed scalar fields only. The collaterals are not copied, so the copy starts
	 * with no list until addSeriesInPreserveWithCollateral sets one.
	 */
	private Series getDupicateSeriesObject(Series series){
		Series newSeries = new Series();
		newSeries.appStoreProductId = series.appStoreProductId;
		newSeries.isActive = series.isActive;
		newSeries.isPurchased = series.isPurchased;
		newSeries.numberOfIssues = series.numberOfIssues;
		newSeries.parentId = series.parentId;
		newSeries.playStoreProductId = series.playStoreProductId;
		newSeries.seriesId = series.seriesId;
		newSeries.seriesImagePath = series.seriesImagePath;
		newSeries.seriesName = series.seriesName;
		newSeries.seriesParentId = series.seriesParentId;
		newSeries.seriesPrice = series.seriesPrice;
		return newSeries;
	}
	/**
	 * Returns the zero-based array index of the first series whose trimmed id equals the
	 * collateral's trimmed series_id. It returns -1 when the array is null or nothing matches.
	 */
	private int checkSeriesOfCollateralExistsInSeriesArray(Context context,Collateral collateral,Series[] seriesArray){
		int seriesIndex = -1;
		if(seriesArray != null){
			for(int x=0;x<seriesArray.length;x++){
				if(seriesArray[x].seriesId.trim().equals(collateral.series_id.trim())){
					seriesIndex = x;
					break;
				}
			}
		}
		return seriesIndex;
	}
	
	/**
	 * Returns the zero-based position of the first collateral with the same trimmed ID, or -1 when
	 * there is none; the caller uses -1 to choose append over replace.
	 */
	protected int doesCollateralExistInSeries(Context context,Series series,Collateral collateral){
		int collateralIndex = -1;
		for(int x=0;x<series.collaterals.length;x++){
			if(collateral.collateralID.trim().equals(series.collaterals[x].collateralID.trim())){
				collateralIndex = x;
				break;
			}
		}
		return collateralIndex;
	}
	
	public Collateral getCollateralWithIdFromPreserve(Context context,String collateralId){
		Collateral[] collaterals = this.getAllCollaterlsFromPreserve(context);
		Collateral collateral = new Collateral();
		// The flag records whether a match was found, because collateral starts as a new non-null
		// object. A missing id therefore returns null. Only the stored ID is trimmed here, not the
		// argument.
		boolean flag = false;
		if(collaterals != null){
			for(int index=0;index<collaterals.length;index++){
				if(collaterals[index].collateralID.trim().equals(collateralId)){
					flag = true;
					collateral = collaterals[index];
					break;
				}
			}
			
		}
		if(flag == true)
			return collateral;
		else
			return null;
	}
	
	private void addSeriesInPreserveWithCollateral(Context context,Series series,Collateral collateral){
		PreservedObject preservedObject = new PreservedObject(context);
		preservedObject.isParceable = true;
		Collateral[] collateralArray = new Collateral[1];
		collateralArray[0] = collateral;
		// Any list the series already had is replaced by this single-entry list before the series
		// is appended as a new record.
		series.collaterals = collateralArray;
		preservedObject.addObjectForKey(series.getParcel(),Series.class.getSimpleName());
	}
	
	//User transaction
	
	public void addTransactionDataToPreseve(Context context,UserTransaction userTransaction){
		PreservedObject preservedObject = new PreservedObject(context);
		preservedObject.isParceable = true;
		
		if(userTransaction != null){
			int index = this.getTransactionIndex(context, userTransaction);
			if(index != -1){
				// An existing match is overwritten at its one-based position; otherwise the parcel
				// is appended.
				preservedObject.updateObjectForKeyAtIndex(userTransaction.getParcel(),UserTransaction.class.getSimpleName(),index + 1);
			}else{
				preservedObject.addObjectForKey(userTransaction.getParcel(),UserTransaction.class.getSimpleName());
			}
		}
	}
	
	/**
	 * Returns the zero-based index of the first stored transaction whose trimmed item id and type
	 * both match, or -1 when nothing matches.
	 */
	private int getTransactionIndex(Context context,UserTransaction transaction){
		int index = -1;
		UserTransaction[] userTransaction = this.getTransactionDataFromPreserve(context);
		if(userTransaction != null){
			for(int x=0;x<userTransaction.length;x++){
				if(userTransaction[x].purchaseItemID.trim().equals(transaction.purchaseItemID.trim()) && userTransaction[x].purchaseType.trim().equals(transaction.purchaseType.trim())){
					index = x;
					break;
				}
			}
		}
		return index;
	}
	
	
	/**
	 * The stored values are trimmed but the arguments are not, so an argument with spaces around
	 * it finds nothing and the method returns null.
	 */
	public UserTransaction getTransactionData(Context context,String purchaseItemId,String purchaseType){
		UserTransaction userTransaction = null;
		UserTransaction[] all = this.getTransactionDataFromPreserve(context);
		if(all != null){
			for(int x=0;x<all.length;x++){
				if(all[x].purchaseItemID.trim().equals(purchaseItemId) && all[x].purchaseType.trim().equals(purchaseType)){
					userTransaction = all[x];
					break;
				}
			}
		}
		return userTransaction;
	}
	
	/**
	 * Uses the same matching rule as getTransactionData but reports only whether a match exists.
	 */
	public boolean doesTransactionExist(Context context,String purchaseItemId,String purchaseType){
		boolean flag = false;
		UserTransaction[] all = this.getTransactionDataFromPreserve(context);
		if(all != null){
			for(int x=0;x<all.length;x++){
				if(all[x].purchaseItemID.trim().equals(purchaseItemId) && all[x].purchaseType.trim().equals(purchaseType)){
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	
	public UserTransaction[] getTransactionDataFromPreserve(Context context){
		PreservedObject preservedObject = new PreservedObject(context);
		preservedObject.isParceable = true;
		Object[] obj = preservedObject.getDataForKey(UserTransaction.class.getSimpleName());
		UserTransaction[] userTransObj = null;
		if(obj != null){
			userTransObj = new UserTransaction[obj.length];
			for(int x=0;x<obj.length;x++){
				Parcel p = (Parcel)obj[x];
				UserTransaction userTransactions = UserTransaction.CREATOR.createFromParcel(p);
				userTransObj[x] = userTransactions;
			}
		}
		return userTransObj;
	}
	
	/**
	 * Synchronized on the shared instance. A stored purchaseItemID is parsed as an int for the
	 * comparison, so a non-numeric stored id throws NumberFormatException. Only the first matching
	 * transaction is removed, at position x+1.
	 */
	public synchronized void removeTransactionDataFromPreseve(Context context,int purchaseItemId,String purchaseType){
		PreservedObject preservedObject = new PreservedObject(context);
		preservedObject.isParceable = true;
		UserTransaction[] userTransObj = getTransactionDataFromPreserve(context);
		if(userTransObj != null){
			for(int x=0;x<userTransObj.length;x++){
				if(Integer.parseInt(userTransObj[x].purchaseItemID.trim()) == purchaseItemId && userTransObj[x].purchaseType.trim().equals(purchaseType.trim())){
					preservedObject.removeObjectForKeyAtIndex(UserTransaction.class.getSimpleName(),x + 1 );
					break;
				}
			}
		}
	}
	
	//Categories in Preserved
	public void addAllCategoriesInPreserved(Context context,Category[] categories){
		PreservedObject preservedObject = new PreservedObject(context);
		preservedObject.isParceable = true;
		preservedObject.removeAllObjectsForKey(Category.class.getSimpleName());
		
		for(Category category:categories){
			preservedObject.addObjectForKey(category.getParcel(), Category.class.getSimpleName());
		}
	}
	/**
	 * Returns null when no categories are stored; otherwise they come back in the order they were
	 * added.
	 */
	public Category[] getAllCategoriesFromPreserved(Context context){
		PreservedObject preservedObject = new PreservedObject(context);
		preservedObject.isParceable = true;
		Object[] obj = preservedObject.getDataForKey(Category.class.getSimpleName());
		Category[] categoryObj = null;
		if(obj != null){
			categoryObj = new Category[obj.length];
			for(int x=0;x<obj.length;x++){
				Parcel parcel = (Parcel)obj[x];
				Category category = Category.CREATOR.createFromParcel(parcel);
				categoryObj[x] = category;
			}
		}
		return categoryObj;
	}
	
	//Featured Object
	public void addAllFeaturedInPreserved(Context context,Featured[] featuredArray){
		PreservedObject preservedObject = new PreservedObject(context);
		preservedObject.isParceable = true;
		preservedObject.removeAllObjectsForKey(Featured.class.getSimpleName());
		
		for(Featured featured:featuredArray){
			preservedObject.addObjectForKey(featured.getParcel(), Featured.class.getSimpleName());
		}
	}
	
	/**
	 * Returns null when no featured items are stored, and otherwise rebuilds each one from its
	 * parcel in stored order.
	 */
	public Featured[] getAllFeaturedFromPreserved(Context context){
		PreservedObject preservedObject = new PreservedObject(context);
		preservedObject.isParceable = true;
		Object[] obj = preservedObject.getDataForKey(Featured.class.getSimpleName());
		Featured[] featuredObj = null;
		if(obj != null){
			featuredObj = new Featured[obj.length];
			for(int x=0;x<obj.length;x++){
				Parcel parcel = (Parcel)obj[x];
				Featured featured = Featured.CREATOR.createFromParcel(parcel);
				featuredObj[x] = featured;
			}
		}
		return featuredObj;
	}
	
	//Advertisement
	public void addAllAdvertisementInPreserved(Context context,Advertisement[] advertisementArray){
		PreservedObject preservedObject = new PreservedObject(context);
		preservedObject.isParceable = true;
		preservedObject.removeAllObjectsForKey(Advertisement.class.getSimpleName());
		
		for(Advertisement advertisement:advertisementArray){
			preservedObject.addObjectForKey(advertisement.getParcel(), Advertisement.class.getSimpleName());
		}
	}
	
	/**
	 * Returns null when the advertisement key holds no data; otherwise slot x holds the item at
	 * store position x+1.
	 */
	public Advertisement[] getAllAdvertisementFromPreserved(Context context){
		PreservedObject preservedObject = new PreservedObject(context);
		preservedObject.isParceable = true;
		Object[] obj = preservedObject.getDataForKey(Advertisement.class.getSimpleName());
		Advertisement[] advertisementObj = null;
		if(obj != null){
			advertisementObj = new Advertisement[obj.length];
			for(int x=0;x<obj.length;x++){
				Parcel parcel = (Parcel)obj[x];
				Advertisement advertisement = Advertisement.CREATOR.createFromParcel(parcel);
				advertisementObj[x] = advertisement;
			}
		}
		return advertisementObj;
	}
}
