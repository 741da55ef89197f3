/*
 * STAND-IN for the store's billing service, which can't be had here. The app's billing helper binds
 * to it as it would bind the store's; the start and the tests install it into the host. It answers
 * product details from prices.properties beside it, owns nothing it could consume, and ends
 * every purchase unpaid (the user cancelled, so nothing was charged). Only a test's own call
 * (answerAlreadyOwned) makes it answer that the product is already owned.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInBillingService extends IInAppBillingService.Stub
{
	/** The action and package the app binds to. */
	public static final String	ACTION						= "com.android.vending.billing.InAppBillingService.BIND";
	public static final String	PACKAGE						= "com.android.vending";

	static final int			RESULT_OK					= 0;
	static final int			RESULT_USER_CANCELED		= 1;
	static final int			RESULT_DEVELOPER_ERROR		= 5;
	static final int			RESULT_ITEM_ALREADY_OWNED	= 7;
	static final int			RESULT_ITEM_NOT_OWNED		= 8;
	/** The store takes at most this many products in one details request. */
	static final int			MAX_DETAILS					= 20;

	private final Properties	prices						= new Properties();
	private boolean				alreadyOwned;

	public StandInBillingService()
	{
		try (InputStream input = StandInBillingService.class.getResourceAsStream("prices.properties"))
		{
			prices.load(input);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("No price list", e);
		}
	}

	/** For a test: every purchase attempt answers that the product is already owned. */
	public void answerAlreadyOwned()
	{
		alreadyOwned = true;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_DEVELOPER_ERROR;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		Bundle answer = new Bundle();
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus == null || skus.size() > MAX_DETAILS)
		{
			answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return answer;
		}
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skus)
		{
			String price = prices.getProperty(sku);
			if (price == null)
				continue;
			try
			{
				details.add(new JSONObject().put("productId", sku).put("price", price).toString());
			}
			catch (JSONException e)
			{
				throw new IllegalStateException(e);
			}
		}
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", alreadyOwned ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED);
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return RESULT_ITEM_NOT_OWNED;
	}
}
