/*
 * Pairs a purchase type string with the int ID of the purchased item.
 */
package com.ralsavik.publisher.models;

public class PurchaseInfo {
	public String purchaseType;
	public int purchaseItemId;

}
