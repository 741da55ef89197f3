/*
 * Parses the purchase JSON the store returns after a buy. It keeps the raw text, because the
 * signature was made over that text.
 */
package com.ralsavik.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: the signed JSON it sent, and the product and token read from
 * it.
 */
public class Purchase
{
	private final String	originalJson;
	private final String	sku;
	private final String	token;

	public Purchase(String originalJson) throws JSONException
	{
		this.originalJson = originalJson;
		JSONObject object = new JSONObject(originalJson);
		// getString throws when productId is missing, so every Purchase has a product; optString
		// gives an empty token instead of throwing.
		sku = object.getString("productId");
		token = object.optString("purchaseToken");
	}

	public String getSku()
	{
		return sku;
	}

	public String getToken()
	{
		return token;
	}

	public String getOriginalJson()
	{
		return originalJson;
	}

	@Override
	public String toString()
	{
		return "Purchase:" + originalJson;
	}
}
