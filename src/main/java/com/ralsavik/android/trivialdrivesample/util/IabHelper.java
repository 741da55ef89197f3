/*
 * Wraps the store's in-app billing service, at API version 3 and for in-app items only. startSetup
 * binds to the service and records whether billing is supported. Queries and consumption then call
 * the service on threads of their own. A purchase starts the store's buy screen and waits for the
 * activity to pass its result to handleActivityResult. The bound service, the set-up flag and the
 * single pending purchase listener are shared by all these calls, so only one purchase can be
 * pending at a time. Every outcome is an IabResult, with negative codes for failures the helper
 * found itself.
 */
package com.ralsavik.android.trivialdrivesample.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the store's billing service: binds to it, asks for product details, runs a purchase
 * through the store's buy screen, and consumes purchases. A purchase counts only when its signature
 * verifies against the app's public key.
 */
public class IabHelper
{
	/**
	 * Shared with IabResult.isSuccess, which treats only this code as success.
	 */
	public static final int		BILLING_RESPONSE_RESULT_OK						= 0;
	private static final int	BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE		= 3;
	/**
	 * Codes below zero never come from the store; they mark failures found by the helper itself.
	 */
	private static final int	IABHELPER_REMOTE_EXCEPTION						= -1001;
	private static final int	IABHELPER_BAD_RESPONSE							= -1002;
	private static final int	IABHELPER_VERIFICATION_FAILED					= -1003;
	private static final int	IABHELPER_SEND_INTENT_FAILED					= -1004;
	private static final int	IABHELPER_USER_CANCELLED						= -1005;

	private static final String	TAG												= IabHelper.class.getSimpleName();
	private static final int	API_VERSION										= 3;
	/**
	 * Every call asks only for this item type.
	 */
	private static final String	ITEM_TYPE_INAPP									= "inapp";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private final Context						context;
	private final String						base64PublicKey;
	/**
	 * Used to post query results from worker threads back to the main thread.
	 */
	private final Handler						handler	= new Handler(Looper.getMainLooper());
	/**
	 * Set when the binding connects and cleared when it drops; every call checks it before use.
	 */
	private IInAppBillingService				service;
	private boolean								setupDone;
	/**
	 * Together with purchaseListener, this describes the one purchase in flight;
	 * handleActivityResult clears the listener, so each purchase is reported once.
	 */
	private int									purchaseRequestCode;
	private OnIabPurchaseFinishedListener		purchaseListener;

	public IabHelper(Context context, String base64PublicKey)
	{
		// Keeps the application context, so the binding is not tied to any one activity.
		this.context = context.getApplicationContext();
		this.base64PublicKey = base64PublicKey;
	}

	/**
	 * Binds to the store's billing service and checks that it sells in-app products.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		ServiceConnection connection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				service = IInAppBillingService.Stub.asInterface(binder);
				if (service == null)
				{
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service"));
					return;
				}
				try
				{
					int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					// Set-up counts as done only for a zero response. For example, a response of 3
					// leaves it false, and 3 is passed on to the listener.
					setupDone = response == BILLING_RESPONSE_RESULT_OK;
					listener.onIabSetupFinished(new IabResult(response, setupDone ? "Setup successful" : "Billing not supported"));
				}
				catch (RemoteException e)
				{
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service failed"));
				}
			}

			public void onServiceDisconnected(ComponentName name)
			{
				// After a disconnect, later calls fail until startSetup binds again.
				service = null;
				setupDone = false;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The intent is limited to the store's package, so only the store answers the binding.
		intent.setPackage("com.android.vending");
		// When binding is refused at once the connection never fires, so the listener is told here
		// instead.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
	}

	public boolean isSetupDone()
	{
		return setupDone;
	}

	/**
	 * Asks the store, off the main thread, for the details of the products; the listener hears on
	 * the main thread.
	 */
	public void queryInventoryAsync(final List<String> skus, final QueryInventoryFinishedListener listener)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				// Created before the call, so the listener always receives an Inventory, which is
				// empty when the query failed.
				final Inventory inventory = new Inventory();
				IabResult result;
				try
				{
					if (service == null)
						throw new RemoteException("Billing is not set up");
					Bundle request = new Bundle();
					request.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
					Bundle answer = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, request);
					// A missing code counts as success; see getResponseCode.
					int response = getResponseCode(answer);
					ArrayList<String> details = answer.getStringArrayList("DETAILS_LIST");
					if (response == BILLING_RESPONSE_RESULT_OK && details != null)
					{
						for (String json : details)
						{
							inventory.addSkuDetails(new SkuDetails(json));
						}
						result = new IabResult(response, "Inventory refreshed");
					}
					else
					{
						// A zero response without a details list is reported as -1002, a bad
						// response, so it still fails isSuccess; any other store code is passed on
						// as it is.
						result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "No product details");
					}
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service failed");
				}
				catch (JSONException e)
				{
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad product details");
				}
				// Copied into a final local so that the main-thread runnable can read it.
				final IabResult finalResult = result;
				handler.post(new Runnable()
				{
					public void run()
					{
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Starts the store's buy screen for the product; the listener hears from handleActivityResult,
	 * or at once when the store refuses.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		if (service == null)
		{
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up"), null);
			return;
		}
		try
		{
			Bundle answer = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = getResponseCode(answer);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
				return;
			}
			PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
			// Stored before the screen starts, because its result can arrive only later, through
			// handleActivityResult.
			purchaseRequestCode = requestCode;
			purchaseListener = listener;
			// The result comes back to the activity's onActivityResult, which must hand it to
			// handleActivityResult.
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (RemoteException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service failed"), null);
		}
		catch (IntentSender.SendIntentException e)
		{
			// Cleared so that a later result with the same request code is not taken for this
			// purchase.
			purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Cannot start the buy screen"), null);
		}
	}

	/**
	 * Takes the result of the store's buy screen. Returns false for the results of other requests.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results for other request codes, or with no purchase pending, are left to the caller.
		if (purchaseListener == null || requestCode != purchaseRequestCode)
			return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before any listener call, so each purchase is reported once even if the listener
		// starts another.
		purchaseListener = null;
		if (resultCode == Activity.RESULT_CANCELED)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase cancelled"), null);
			return true;
		}
		// A missing intent counts as a bad response, -1002; otherwise the intent's extras give the
		// store's code.
		int response = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
		// Both the activity result and the store's code must say success. For example, RESULT_OK
		// with a store code of 1 reports a failure with code 1.
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK)
		{
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed"), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (purchaseData == null)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data"), null);
			return true;
		}
		try
		{
			// Parsed before verifying, so malformed data is reported as a bad response rather than
			// as a failed verification.
			Purchase purchase = new Purchase(purchaseData);
			// Only a verified purchase reaches the listener; an unverified one is reported as
			// -1003 with a null purchase.
			if (verify(purchaseData, signature))
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful"), purchase);
			else
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
		}
		catch (JSONException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data"), null);
		}
		return true;
	}

	/**
	 * Asks the store, off the main thread, to consume the purchase so that it can be bought again.
	 */
	public void consumeAsync(final Purchase purchase)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					if (service == null)
						throw new RemoteException("Billing is not set up");
					// Uses the token read from the purchase's JSON; the store's response is only
					// logged.
					int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
					Log.d(TAG, "Consumed " + purchase.getSku() + ": " + response);
				}
				catch (RemoteException e)
				{
					Log.w(TAG, "Cannot consume " + purchase.getSku(), e);
				}
			}
		}).start();
	}

	private static int getResponseCode(Bundle bundle)
	{
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		// A number gives its int value, and no bundle or no code counts as 0, success. Any other
		// type counts as -1002. For example, a code stored as the Long 7 gives 7.
		return code instanceof Number ? ((Number) code).intValue() : code == null ? BILLING_RESPONSE_RESULT_OK : IABHELPER_BAD_RESPONSE;
	}

	/**
	 * Checks the store's signature of the purchase data with the app's public key; without a key
	 * nothing verifies.
	 */
	private boolean verify(String signedData, String signature)
	{
		// Without a key or a signature nothing verifies, so every purchase fails with -1003.
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature))
		{
			Log.w(TAG, "Purchase not verified: no public key or no signature");
			return false;
		}
		try
		{
			// The key is an X.509-encoded RSA public key in Base64. The signature is checked as
			// SHA1withRSA over the UTF-8 bytes of the JSON, exactly as the store sent it.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			// Any error while decoding or checking counts as not verified, rather than being
			// thrown.
			Log.w(TAG, "Purchase not verified", e);
			return false;
		}
	}
}
