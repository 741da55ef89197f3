/*
 * Groups external links, jump links and bookmarked integers, and parcels them as two arrays
 * followed by a list, in that fixed order.
 */
package com.ralsavik.publisher.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class JumpTo implements Parcelable{
	
	public ExternalLinks externalLinks[];
	public JumpLinkData jumpLinks[];
	public ArrayList<Integer> bookmarks;

	public static final Parcelable.Creator<JumpTo> CREATOR = new Parcelable.Creator<JumpTo>()
			{
				public JumpTo createFromParcel(Parcel in)
				{
					return new JumpTo(in);
				}
				
				public JumpTo[] newArray(int size)
				{
					return new JumpTo[size];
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
		Dest.writeParcelableArray(externalLinks, flags);
		Dest.writeParcelableArray(jumpLinks, flags);
		Dest.writeList(bookmarks);
	}

	private JumpTo(Parcel parcelData)
	{
		
		// The array comes back as Parcelable[]; each entry is cast into a typed array, and a null
		// array leaves externalLinks null.
		Parcelable parcelArray[] = parcelData.readParcelableArray(ExternalLinks.class.getClassLoader());
		if(parcelArray != null)
		{
			externalLinks = new ExternalLinks[parcelArray.length];
			for (int i = 0; i <parcelArray.length; i++) 
			{
				externalLinks[i] = (ExternalLinks) parcelArray[i];
			}
		}
		
		
		// Reuses the same local for the second array; external links must be read before jump
		// links, as they were written.
		parcelArray = parcelData.readParcelableArray(JumpLinkData.class.getClassLoader());
		if(parcelArray != null)
		{
			jumpLinks = new JumpLinkData[parcelArray.length];
			for (int i = 0; i <parcelArray.length; i++) 
			{
				jumpLinks[i] = (JumpLinkData)parcelArray[i];
			}
		}
		
		// bookmarks gets a new list before readList fills it, so it is never null after
		// unparceling; a null list that was written comes back empty.
		bookmarks = new ArrayList<Integer>();
		parcelData.readList(bookmarks, Integer.class.getClassLoader());
	}
	
	public JumpTo()
	{
		
	}

}
