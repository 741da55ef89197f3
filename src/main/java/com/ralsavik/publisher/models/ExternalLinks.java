/*
 * Parcelable external link carried between components; CREATOR rebuilds it through the private
 * parcel constructor.
 */
package com.ralsavik.publisher.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable external link of a collateral: an int id, then title and address.
 */
public class ExternalLinks implements Parcelable{

	public int externalLinkId;
	public String externalLinkTitle;
	public String externalLink;
	public static final Parcelable.Creator<ExternalLinks> CREATOR = new Parcelable.Creator<ExternalLinks>()
			{
				public ExternalLinks createFromParcel(Parcel in)
				{
					return new ExternalLinks(in);
				}

				public ExternalLinks[] newArray(int size)
				{
					return new ExternalLinks[size];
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
		// The order int, string, string must match the reads in the parcel constructor exactly.
		Dest.writeInt(externalLinkId);
		Dest.writeString(externalLinkTitle);
		Dest.writeString(externalLink);
	}

	private ExternalLinks(Parcel parcelData)
	{
		externalLinkId = parcelData.readInt();
		externalLinkTitle = parcelData.readString();
		externalLink = parcelData.readString();
	}

	/**
	 * Builds an empty link to be filled in by hand; the id starts at 0 and the strings at null.
	 */
	public ExternalLinks()
	{
	}

}
