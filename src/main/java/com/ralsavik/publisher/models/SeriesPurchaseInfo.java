/*
 * String record of one series purchase: transaction, item, issue number and count of issues
 * bought.
 */
package com.ralsavik.publisher.models;

public class SeriesPurchaseInfo {
	
	public String transactionId;
	public String purchaseType;
	public String purchaseItemId;
	public String issueNumber;
	public String numberOfIssuesBought;
	public String userPurchasesMapId;

}
