/*
 * Describes one series, with its names, image path, parent IDs, purchase and active flags, price
 * and product IDs, together with its Collateral items, and parcels the whole tree. writeToParcel
 * and the private constructor must stay in step: the collateral array sits third, right after ID
 * and name, and seriesPrice comes near the end.
 */
package com.ralsavik.publisher.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Series implements Parcelable{

	public String seriesId;
	public String seriesName;
	public String seriesImagePath;
	public String seriesParentId;
	public String isPurchased;
	public Collateral[] collaterals;
	public String seriesPrice;
	public String numberOfIssues;
	public String appStoreProductId;
	public String playStoreProductId;
	public String parentId;
	public String isActive;
	
	
	public static final Parcelable.Creator<Series> CREATOR = new Parcelable.Creator<Series>()
			{
				public Series createFromParcel(Parcel in)
				{
					return new Series(in);
				}
				
				public Series[] newArray(int size)
				{
					return new Series[size];
				}
			};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel Dest, int flags)
	{
		Dest.writeString(seriesId);
		Dest.writeString(seriesName);
		// Each Collateral writes its own JumpTo in turn, so parceling a series nests collaterals
		// and their jump data.
		Dest.writeParcelableArray(collaterals, flags);
		Dest.writeString(seriesImagePath);
		Dest.writeString(seriesParentId);
		Dest.writeString(isPurchased);
		Dest.writeString(numberOfIssues);
		Dest.writeString(appStoreProductId);
		Dest.writeString(playStoreProductId);
		Dest.writeString(parentId);
		Dest.writeString(seriesPrice);
		Dest.writeString(isActive);
	}

	private Series(Parcel parcelData)
	{
		seriesId = parcelData.readString();
		seriesName = parcelData.readString();
		// The collateral array is read third, before seriesImagePath, matching the write order.
		// Each Parcelable entry is cast to Collateral, and collaterals stays null if no array was
		// written.
		Parcelable parcleArray[] = parcelData.readParcelableArray(Collateral.class.getClassLoader());
		if(parcleArray != null)
		{
			collaterals = new Collateral[parcleArray.length];
			for (int i = 0; i <parcleArray.length; i++) 
			{
				collaterals[i] =(Collateral) parcleArray[i];
			}
		}
		seriesImagePath = parcelData.readString();
		seriesParentId = parcelData.readString();
		isPurchased = parcelData.readString();
		numberOfIssues = parcelData.readString();
		appStoreProductId = parcelData.readString();
		playStoreProductId = parcelData.readString();
		parentId = parcelData.readString();
		seriesPrice = parcelData.readString();
		isActive = parcelData.readString();
		
	}
	
	public Series()
	{
	}
	
	public Parcel getParcel()
	{
		Parcel pData = Parcel.obtain();
		writeToParcel(pData, 0);
		return pData;
	}
	
}
