/*
 * Stateless static helpers used across screens: a collateral lookup across series, a connectivity
 * check, conversion of a stored transaction into request fields, and a pass-through that asks
 * DataManager to refresh application data. None keeps any state between calls.
 */
package com.ralsavik.publisher.sharedclasses;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.models.Series;
import com.ralsavik.publisher.models.UserTransaction;

import java.util.HashMap;

/**
 * It contains common methods used in different classes
 */
public class SharedMethods {

    /**
     * it checks collateral is present in series array
     * @param seriesArray,collateral
     * @return true or false if collateral exists in series array or not
     */
    public static boolean isCollateralExistsInSeriesArray(Series[] seriesArray, Collateral collateral)
    {
        boolean isCollateralPresent = false;
        // A null array or a null collateral gives false without scanning.
        if (seriesArray != null && collateral!= null)
        {
            for (Series series : seriesArray) {
                Collateral[] collaterals = series.collaterals;
                for (Collateral tempCollateral : collaterals) {
                    // IDs are compared after trimming, so "12 " matches "12"; the break only
                    // leaves the inner loop, so later series are still scanned though the result
                    // stays true.
                    if (tempCollateral.collateralID.trim().equals(collateral.collateralID.trim())) {
                        isCollateralPresent = true;
                        break;
                    }
                }
            }
        }

        return isCollateralPresent;
    }

    /**
     * Check whether network is available.
     * @param context
     * @return true or false
     */
    public static boolean isNetworkAvailable(Context context){
        // The context must supply the connectivity system service.
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // No active network gives false, and so does an active network that is not yet connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Convert UserTransaction model into hashmap
     * @param userTransaction
     * @return data in hashmap format
     */
    public static HashMap<String,Object> convertTransactionModelObjToHashmap(Context context,UserTransaction userTransaction){

        // A null transaction yields an empty map rather than null. Unlike ApplicationDelegate's
        // builder, the credentials and issue count are copied exactly as stored in the model.
        HashMap<String, Object> data=new HashMap<String, Object>();

        if(userTransaction != null)
        {
            data.put("username", userTransaction.username);
            data.put("password", userTransaction.password);
            data.put("transaction_data", userTransaction.transactionData);
            data.put("issue_number", userTransaction.issueNumber);
            data.put("purchase_item_id", userTransaction.purchaseItemID);
            data.put("purchase_type", userTransaction.purchaseType);
            data.put("number_of_issues_bought", userTransaction.numberOfIssuesBought);
        }
        return data;
    }

    /**
     * Update Cloud collaterals and library collaterals
     * @param context
     */
    public static void updateApplicationData(Context context)
    {
        // Delegates entirely to DataManager's shared instance.
        DataManager.getSharedInstance().updateAppData(context);
    }
}
