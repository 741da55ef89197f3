/*
 * Process-level listener that reacts to three shared observables for the life of the application.
 * When screen visibility changes and no tracked screen is visible, it stores a true flag through
 * DataManager. When a login succeeds, it resends every locally preserved purchase, rebuilt with
 * the logged-in user's credentials. When a transaction response carries purchase details, it
 * deletes the matching preserved purchase. update tells the sources apart by the observable's
 * class, and the observers are added in onCreate and removed in onTerminate.
 */
package com.ralsavik.publisher.sharedclasses;

import android.app.Application;

import com.ralsavik.lhtuserauthentication.UserAuthentication;
import com.ralsavik.lhtuserauthentication.sharedclasses.WebServiceUrlConst;
import com.ralsavik.publisher.datamanager.CMLibrary.WebServiceConst;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.datamanager.PreserveObjectManager;
import com.ralsavik.publisher.lhtobserver.events.ActivityStateObserver;
import com.ralsavik.publisher.lhtobserver.events.AddTransactionResponseObserver;
import com.ralsavik.publisher.models.PurchaseInfo;
import com.ralsavik.publisher.models.UserTransaction;
import com.ralsavik.publisher.utility.UtilityFunctons;
import com.ralsavik.userauthenticationobserverevents.UserLoginSuccessfulObserver;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * This is Application delegate class which observe the activity state and send purchase data to server on user login
 */
public class ApplicationDelegate extends Application implements Observer {

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here ties the three subscriptions to the application object, so updates
        // arrive regardless of which screen is open.
        addObserver();

    }

    /**
     * Add observers for activity state, login and transaction response updates
     */
    private void addObserver() {

        ActivityStateObserver.getSharedInstance().addObserver(this);

        UserLoginSuccessfulObserver.getSharedInstance().addObserver(this);

        AddTransactionResponseObserver.getSharedInstance().addObserver(this);
    }

    @Override
    public void update(Observable observable, Object o) {
        UtilityFunctons.LHTLogs("test",false);

        //If observer is of activity state observer
        if (observable instanceof ActivityStateObserver) {
            // Reads the static flags in ActivityStateConst plus the login screen flag; any single
            // true flag means a screen is visible, and nothing is stored.
            boolean activitiesInvisible = areAllActivitiesInvisible();// All activities are invisible or not

            if (activitiesInvisible) {
                UtilityFunctons.LHTLogs("set variable in preferences : true", false);
                // Only true is ever written from this class; false is never written here.
                DataManager.getSharedInstance().setBoolInSharedPreferences(this,true);
            }
        }
        else if (observable instanceof UserLoginSuccessfulObserver) {

            // A null or empty array sends nothing; otherwise every entry is sent on each login,
            // and it stays preserved until an AddTransactionResponseObserver update removes it.
            UserTransaction[] userTransactions = PreserveObjectManager.getSharedInstance().getTransactionDataFromPreserve(this);
            //If user have any purchase data in preference,send them to the server
            if ((userTransactions != null) && (userTransactions.length > 0)) {

                for (int i = 0; i < userTransactions.length; i++) {
                    // Each request uses the current login's credentials, not any stored in the
                    // transaction.
                    DataManager.getSharedInstance().sendPurchaseConfirmationToServer(this, getPurchaseDataForWebService(userTransactions[i]),false);
                }
            }

        }//On add transaction response, removes the sent purchase data from preserved data
        else if (observable instanceof AddTransactionResponseObserver) {
            // A Boolean payload is ignored; any other payload must be a PurchaseInfo, since it is
            // cast without a check, and the preserved entry is found by its item id and purchase
            // type.
            if (!(o instanceof Boolean)) {
                PurchaseInfo purchaseInfo = (PurchaseInfo) o;
                PreserveObjectManager.getSharedInstance().removeTransactionDataFromPreseve(this,purchaseInfo.purchaseItemId,purchaseInfo.purchaseType);
            }
        }
    }

    /**
     * It prepares Add transaction web service data using single user transaction object
     *
     * @param userTransaction
     * @return
     */
    private HashMap<String, Object> getPurchaseDataForWebService(UserTransaction userTransaction) {
        // Credentials come from UserAuthentication's current user; every other field comes from
        // the transaction.
        HashMap<String, Object> data = new HashMap<String, Object>();

        data.put("username", UserAuthentication.getSharedInstance().getCurrentLoggedinUser(this));
        data.put("password", UserAuthentication.getSharedInstance().getCurrentLoggedinUserPassword(this));
        data.put("transaction_data", userTransaction.transactionData);
        data.put("issue_number", userTransaction.issueNumber);
        // Series purchases send the stored count, collateral purchases always send 1, and any
        // other type sends 0; for example a series bought for 3 issues sends 3, while a collateral
        // with a stored count of 3 still sends 1.
        int noOfIssues = 0;
        //If purchase type is series then no of issues will be greater than one
        if (userTransaction.purchaseType.equals(WebServiceConst.PurchaseType.series.getTag()))
            noOfIssues = userTransaction.numberOfIssuesBought;
        else if (userTransaction.purchaseType.equals(WebServiceConst.PurchaseType.collateral.getTag())) //It is one for collateral
            noOfIssues = 1;

        data.put("purchase_item_id", userTransaction.purchaseItemID);
        data.put("purchase_type", userTransaction.purchaseType);
        data.put("number_of_issues_bought", noOfIssues);

        return data;
    }

    /**
     * it checks all the activities visibility
     * @return true or false if all activity are invisible or not
     */
    private boolean areAllActivitiesInvisible() {
        // True only when all ten screen flags and WebServiceUrlConst.loginActivity are false; one
        // visible screen makes it false.
        if (!ActivityStateConst.bookCategoryActivity && !ActivityStateConst.tabActivity && !ActivityStateConst.collateralDetailActivity
                && !ActivityStateConst.feedbackActivity && !ActivityStateConst.libraryCollateralActivity && !ActivityStateConst.cloudCollateralActivity
                && !ActivityStateConst.pdfViewerActivity && !ActivityStateConst.jumpToActivity && !ActivityStateConst.pagesActivity &&
                !ActivityStateConst.searchPagesActivity && !WebServiceUrlConst.loginActivity)
            return true;
        else
            return false;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Removes the same three subscriptions added in onCreate so the shared observables drop
        // their reference to this object.
        removeObserver();
    }

    private void removeObserver()
    {
        ActivityStateObserver.getSharedInstance().deleteObserver(this);

        UserLoginSuccessfulObserver.getSharedInstance().deleteObserver(this);

        AddTransactionResponseObserver.getSharedInstance().deleteObserver(this);
    }
}
