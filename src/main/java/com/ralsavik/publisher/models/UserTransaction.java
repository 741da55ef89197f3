/*
 * Carries the data for one purchase transaction: user credentials, transaction data, issue, item
 * ID, type and count of issues bought. It parcels these as six strings followed by one int.
 */
package com.ralsavik.publisher.models;

import android.os.Parcel;
import android.os.Parcelable;

public class UserTransaction implements Parcelable{

	public String username;
	public String password;
	public String transactionData;
	public String issueNumber;
	public String purchaseItemID;
	public String purchaseType;
	public int numberOfIssuesBought;
	
	public static final Parcelable.Creator<UserTransaction> CREATOR = new Parcelable.Creator<UserTransaction>()
	{
		public UserTransaction createFromParcel(Parcel in)
		{
			return new UserTransaction(in);
		}
		
		public UserTransaction[] newArray(int size)
		{
			return new UserTransaction[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes this object into a freshly obtained Parcel positioned after the data; callers reset
	 * the position before reading and recycle it when done.
	 */
	public Parcel getParcel()
	{
		Parcel pData = Parcel.obtain();
		writeToParcel(pData, 0);
		return pData;
	}
	
	@Override
	public void writeToParcel(Parcel Dest, int flags) {
		Dest.writeString(username);
		Dest.writeString(password);
		Dest.writeString(transactionData);
		Dest.writeString(issueNumber);
		Dest.writeString(purchaseItemID);
		Dest.writeString(purchaseType);
		Dest.writeInt(numberOfIssuesBought);
	}

	public UserTransaction()
	{
		
	}
	/**
	 * Reads the six strings and then the int in write order; numberOfIssuesBought comes last
	 * because it was written last.
	 */
	private UserTransaction(Parcel parcelData)
	{
		username = parcelData.readString();
		password = parcelData.readString();
		transactionData = parcelData.readString();
		issueNumber = parcelData.readString();
		purchaseItemID = parcelData.readString();
		purchaseType = parcelData.readString(); 
		numberOfIssuesBought = parcelData.readInt();
	}
}
