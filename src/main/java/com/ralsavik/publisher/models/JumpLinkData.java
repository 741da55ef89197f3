/*
 * Holds one jump link: an int ID, a title and a page number kept as a string. It parcels them as
 * int, string, string in that order.
 */
package com.ralsavik.publisher.models;

import android.os.Parcel;
import android.os.Parcelable;

public class JumpLinkData implements Parcelable{
	
	public int jumpId;
	public String title;
	public String pageNo;
	public static final Parcelable.Creator<JumpLinkData> CREATOR = new Parcelable.Creator<JumpLinkData>()
			{
				public JumpLinkData createFromParcel(Parcel in)
				{
					return new JumpLinkData(in);
				}
				
				public JumpLinkData[] newArray(int size)
				{
					return new JumpLinkData[size];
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
		Dest.writeInt(jumpId);
		Dest.writeString(title);
		Dest.writeString(pageNo);
	}

	/**
	 * Reads in write order: jumpId must come first because it was the first value written,
	 * followed by title and pageNo.
	 */
	private JumpLinkData(Parcel parcelData)
	{
		jumpId = parcelData.readInt();
		title = parcelData.readString();
		pageNo = parcelData.readString();
	}
	
	public JumpLinkData()
	{
	}

}
