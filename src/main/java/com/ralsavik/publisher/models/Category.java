/*
 * Parcelable category whose series travel as a nested array of Series parcels.
 */
package com.ralsavik.publisher.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable category record holding its series.
 */
public class Category implements Parcelable
{
	public String categoryId;
	public String categoryName;
	public Series[] series;

	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>()
			{
				public Category createFromParcel(Parcel in)
				{
					return new Category(in);
				}

				public Category[] newArray(int size)
				{
					return new Category[size];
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
		// Fields are written in the order the parcel constructor reads them, and changing one side
		// alone misreads every later field.
		Dest.writeString(categoryId);
		Dest.writeString(categoryName);
		Dest.writeParcelableArray(series, flags);
	}

	private Category(Parcel parcelData)
	{
		categoryId = parcelData.readString();
		categoryName = parcelData.readString();
		// readParcelableArray returns Parcelable[], which cannot be cast to Series[], so elements
		// are cast one by one; a null array leaves series null.
		Parcelable parcleArray[] = parcelData.readParcelableArray(Series.class.getClassLoader());
		if(parcleArray != null)
		{
			series = new Series[parcleArray.length];
			for (int i = 0; i <parcleArray.length; i++)
			{
				series[i] =(Series) parcleArray[i];
			}
		}
	}

	public Category()
	{
	}

	public Parcel getParcel()
	{
		// The caller owns the returned parcel and should recycle it when done.
		Parcel pData = Parcel.obtain();
		writeToParcel(pData, 0);
		return pData;
	}
}
