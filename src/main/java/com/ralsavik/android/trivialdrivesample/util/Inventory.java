/*
 * Holds the product details that one query returned, keyed by product id, so callers can look up
 * ids and prices.
 */
package com.ralsavik.android.trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What a store query found: product details, by product id.
 */
public class Inventory
{
	private final Map<String, SkuDetails>	skuDetails	= new HashMap<String, SkuDetails>();

	/** The product's details, or null when the store gave none. */
	public SkuDetails getSkuDetails(String sku)
	{
		return skuDetails.get(sku);
	}

	public boolean hasDetails(String sku)
	{
		return skuDetails.containsKey(sku);
	}

	/**
	 * Package-private and filled only by IabHelper's query; a second entry with the same id
	 * replaces the first.
	 */
	void addSkuDetails(SkuDetails details)
	{
		skuDetails.put(details.getSku(), details);
	}
}
