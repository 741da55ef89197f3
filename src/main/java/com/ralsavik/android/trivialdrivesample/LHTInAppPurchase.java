/*
 * Wraps one IabHelper for the whole app and turns its callbacks into notifications on the purchase
 * observers. setUpInAppPurchase must run and succeed before pricing, buying or consuming, because
 * until then the helper has no service and every such call fails. getObject hands out the same
 * helper, and creates one without set-up if none exists yet. A purchase's outcome arrives only
 * after the calling activity passes its onActivityResult to getObject().handleActivityResult,
 * which matches on PURCHASE_REQUEST_CODE. The helper and the settingUp flag are shared state, read
 * again in callbacks on the main thread.
 */
package com.ralsavik.android.trivialdrivesample;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ralsavik.android.trivialdrivesample.util.IabHelper;
import com.ralsavik.android.trivialdrivesample.util.IabResult;
import com.ralsavik.android.trivialdrivesample.util.Inventory;
import com.ralsavik.android.trivialdrivesample.util.Purchase;
import com.ralsavik.inapppurcahse.events.BillingServiceInitialSetupCompleteObserver;
import com.ralsavik.inapppurcahse.events.CollateralPurchaseFinishedObserver;
import com.ralsavik.inapppurcahse.events.ProductDetailsObserver;
import com.ralsavik.inapppurcahse.events.PurchaseFailedObserver;
import com.ralsavik.inapppurcahse.events.SeriesPurchaseFinishedObserver;
import com.ralsavik.publisher.datamanager.CMLibrary.WebServiceConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's in-app purchases: sets up the billing helper, prices products and buys them, and tells
 * the purchase events what came of it.
 */
public class LHTInAppPurchase
{
	/** The request code of the store's buy screen. */
	private static final int		PURCHASE_REQUEST_CODE	= 10001;

	/**
	 * Created lazily by getSharedInstance and never replaced, so later calls with another key
	 * still get the first instance.
	 */
	private static LHTInAppPurchase	sharedInstance;

	private final String			publicKey;

	private final Context			context;

	/**
	 * Null until setUpInAppPurchase or getObject creates it; each set-up call replaces it with a
	 * fresh helper.
	 */
	private IabHelper				helper;

	/** Set while a set-up runs, so that a second request waits for its notification. */
	private boolean					settingUp;

	/**
	 * The key and context are taken on the first call only.
	 */
	public static synchronized LHTInAppPurchase getSharedInstance(String publicKey, Context context)
	{
		if (sharedInstance == null)
		{
			// The application context is kept, so the singleton does not hold on to an activity.
			sharedInstance = new LHTInAppPurchase(publicKey, context.getApplicationContext());
		}
		return sharedInstance;
	}

	private LHTInAppPurchase(String publicKey, Context context)
	{
		this.publicKey = publicKey;
		this.context = context;
	}

	public boolean isInAppPurchaseReady()
	{
		// True only once the helper's service has answered that in-app billing is supported; a
		// service disconnect makes it false again.
		return helper != null && helper.isSetupDone();
	}

	/**
	 * Sets the billing helper up; BillingServiceInitialSetupCompleteObserver hears once it is ready.
	 * A request while a set-up runs is answered by that set-up's notification.
	 */
	public void setUpInAppPurchase()
	{
		if (settingUp)
			return;
		settingUp = true;
		// Replaces any earlier helper, so getObject and every later handleActivityResult go to
		// this one.
		helper = new IabHelper(context, publicKey);
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				// Cleared before notifying, so an observer may start another set-up. On failure
				// nothing is raised and only a warning is logged, so the set-up observer never
				// hears of it.
				settingUp = false;
				if (result.isSuccess())
					BillingServiceInitialSetupCompleteObserver.getSharedInstance().raiseNotification(result);
				else
					Log.w(LHTInAppPurchase.class.getSimpleName(), "In-app billing not set up: " + result);
			}
		});
	}

	/**
	 * Asks the store for the products' details; ProductDetailsObserver hears the Inventory, or null
	 * when the store gave none.
	 */
	public void getProductsDetails(List<String> productIds)
	{
		// The list is copied, so later changes by the caller do not reach the background query.
		getObject().queryInventoryAsync(new ArrayList<String>(productIds), new IabHelper.QueryInventoryFinishedListener()
		{
			public void onQueryInventoryFinished(IabResult result, Inventory inventory)
			{
				// A failed query still raises a notification, with null, so observers must expect
				// null.
				ProductDetailsObserver.getSharedInstance().raiseNotification(result.isSuccess() ? inventory : null);
			}
		});
	}

	/**
	 * Buys the product. A finished purchase goes to the collateral or series event, by the
	 * purchase type's tag; a failure goes to PurchaseFailedObserver as the product id under "Sku"
	 * and the response code under IabResult's name.
	 */
	public void purchase(Context context, final String productId, final String type)
	{
		// The cast needs an activity, because the store's buy screen is started for a result on
		// it.
		getObject().launchPurchaseFlow((Activity) context, productId, PURCHASE_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener()
		{
			public void onIabPurchaseFinished(IabResult result, Purchase purchase)
			{
				if (result.isSuccess())
				{
					// Any type other than the series tag, null included, counts as collateral.
					if (WebServiceConst.PurchaseType.series.getTag().equals(type))
						SeriesPurchaseFinishedObserver.getSharedInstance().raiseNotification(purchase);
					else
						CollateralPurchaseFinishedObserver.getSharedInstance().raiseNotification(purchase);
				}
				else
				{
					// For example, a cancelled purchase posts Sku with the product id and
					// IabResult with "-1005", the helper's user-cancelled code.
					HashMap<String, Object> failure = new HashMap<String, Object>();
					failure.put("Sku", productId);
					failure.put(IabResult.class.getSimpleName(), String.valueOf(result.getResponse()));
					PurchaseFailedObserver.getSharedInstance().raiseNotification(failure);
				}
			}
		});
	}

	public void consume(Purchase purchase)
	{
		// Runs on a background thread and reports only to the log; no observer hears whether it
		// worked.
		getObject().consumeAsync(purchase);
	}

	/**
	 * The billing helper, whose handleActivityResult takes the buy screen's result.
	 */
	public IabHelper getObject()
	{
		// Created here without set-up, so calls through it fail until setUpInAppPurchase has run.
		if (helper == null)
			helper = new IabHelper(context, publicKey);
		return helper;
	}
}
