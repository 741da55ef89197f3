/*
 * REPLACEMENT for the store's in-app billing service interface (version 3 of its protocol), which
 * can't be had here: the calls the app's billing helper makes, for a service bound in this process.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/** Details of the products named under "ITEM_ID_LIST", as JSON strings under "DETAILS_LIST". */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	/** A "BUY_INTENT" to start for the purchase, or a failing "RESPONSE_CODE". */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/** A service object that its binder gives back to the helper. */
	abstract class Stub extends Binder implements IInAppBillingService
	{
		static final String	DESCRIPTOR	= "com.android.vending.billing.IInAppBillingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder binder)
		{
			return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
