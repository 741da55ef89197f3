/*
 * Groups an array of series with an array of series purchase records.
 */
package com.ralsavik.publisher.models;

public class Cloud {
	public Series[] seriesArray;
	public SeriesPurchaseInfo[] seriesPurchaseInfo;
}
