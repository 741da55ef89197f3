/*
 * Plain string record linking a user, a collateral item and a purchase.
 */
package com.ralsavik.publisher.models;

public class CollateralUser
{
	public String collateralUserID;
	public String collateralID;
	public String userID;
	public String purchaseID;
	public String purchasedOn;

}
