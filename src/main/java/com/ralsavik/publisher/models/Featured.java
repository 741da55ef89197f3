/*
 * Bundles an offer's ID, name and active flag with an array of Series, and parcels the three
 * strings first and the series array last.
 */
package com.ralsavik.publisher.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Featured implements Parcelable{
	public String  offerId;
	public String offerName;
	public Series seriesArray[];
	public String active;

	public static final Parcelable.Creator<Featured> CREATOR = new Parcelable.Creator<Featured>()
			{
				public Featured createFromParcel(Parcel in)
				{
					return new Featured(in);
				}
				
				public Featured[] newArray(int size)
				{
					return new Featured[size];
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
		Dest.writeString(offerId);
		Dest.writeString(offerName);
		Dest.writeString(active);
		// Each Series is written with its class name and its own writeToParcel; a null array is
		// written as a marker.
		Dest.writeParcelableArray(seriesArray, flags);
		
	}

	private Featured(Parcel parcelData)
	{
		offerId = parcelData.readString();
		offerName = parcelData.readString();
		active  = parcelData.readString();
		// readParcelableArray returns Parcelable[], so each element is cast into a new Series
		// array; if it returns null, seriesArray stays null.
		Parcelable parcleArray[] = parcelData.readParcelableArray(Series.class.getClassLoader());
		if(parcleArray != null)
		{
			seriesArray = new Series[parcleArray.length];
			for (int i = 0; i <parcleArray.length; i++) 
			{
				seriesArray[i] =(Series) parcleArray[i];
			}
		}
		
	}
	
	public Featured()
	{
	}
	
	public Parcel getParcel()
	{
		Parcel pData = Parcel.obtain();
		writeToParcel(pData, 0);
		return pData;
	}
	
}
