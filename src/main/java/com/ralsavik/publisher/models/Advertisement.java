/*
 * Carries one advertisement record as seven strings and lets Android copy it through a Parcel,
 * with the fields written and read in one fixed order.
 */
package com.ralsavik.publisher.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Advertisement implements Parcelable
{
	public String adsId;
	public String offerDetails;
	public String adImagePath;
	public String sortOrder;
	public String active;
	public String addedOn;
	public String collateralID;
	
	/**
	 * Android finds this public static CREATOR field to rebuild instances; createFromParcel passes
	 * the parcel to the private constructor.
	 */
	public static final Parcelable.Creator<Advertisement> CREATOR = new Parcelable.Creator<Advertisement>()
			{
				public Advertisement createFromParcel(Parcel in)
				{
					return new Advertisement(in);
				}
				
				public Advertisement[] newArray(int size)
				{
					return new Advertisement[size];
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
		Dest.writeString(adsId);
		Dest.writeString(offerDetails);
		Dest.writeString(adImagePath);
		Dest.writeString(sortOrder);
		Dest.writeString(active);
		Dest.writeString(addedOn);
		Dest.writeString(collateralID);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; swapping any two reads would
	 * put each value into the wrong field.
	 */
	private Advertisement(Parcel parcelData)
	{
		adsId = parcelData.readString();
		offerDetails = parcelData.readString();
		adImagePath = parcelData.readString();
		sortOrder = parcelData.readString();
		active = parcelData.readString();
		addedOn = parcelData.readString();
		collateralID = parcelData.readString();
	}
	
	public Advertisement()
	{
	}
	
	/**
	 * Returns a newly obtained Parcel holding this object, positioned after the written data; a
	 * reader must reset the position to zero first, and the caller must recycle it.
	 */
	public Parcel getParcel()
	{
		Parcel pData = Parcel.obtain();
		writeToParcel(pData, 0);
		return pData;
	}
	
	
}
