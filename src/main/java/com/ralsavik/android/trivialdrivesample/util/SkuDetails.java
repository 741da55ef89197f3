/*
 * Parses one product's JSON from a store query into its id and display price, and keeps the text
 * for logging.
 */
package com.ralsavik.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it: its id and its price, formatted in the store's currency.
 */
public class SkuDetails
{
	private final String	sku;
	private final String	price;
	private final String	json;

	public SkuDetails(String json) throws JSONException
	{
		this.json = json;
		JSONObject object = new JSONObject(json);
		sku = object.getString("productId");
		// A missing productId makes the whole query fail as a bad response; a missing price gives
		// an empty string.
		price = object.optString("price");
	}

	public String getSku()
	{
		return sku;
	}

	public String getPrice()
	{
		return price;
	}

	@Override
	public String toString()
	{
		return "SkuDetails:" + json;
	}
}
