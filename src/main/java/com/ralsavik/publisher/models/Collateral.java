/*
 * Describes one collateral item with its paths, prices, titles, series link, reading progress and
 * jump data, and parcels it so Android can pass it between components. All strings are written
 * first, then the two ints, then the nested JumpTo, and the private constructor reads them back in
 * that same sequence.
 */
package com.ralsavik.publisher.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Collateral implements Parcelable{

	public String collateralID;
	public String collateralThumbPath;
	public String collateralPreviewPdfUrl; 
	public String collateralPdfUrl;
	public String collateralDescription;
	public String categoryId;
	public String collateralIssuePrice;
	public String collateralPrice;
	public String collateralTitle;
	public String collateralSubtitle;
	public String collateralName;
	public String collateralAddedOn;
	public String series_id;
	public String numOfIssues;
	public JumpTo jumpTo;
	public String appStoreProductId;
	public int currentPageNumber;
	public int downloadPercentage;
	public String issueNumber;
	public String playStoreProductId;
	
	public Collateral()
	{
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel Dest, int flags) {
		Dest.writeString(collateralID);
		Dest.writeString(collateralThumbPath);
		Dest.writeString(collateralPreviewPdfUrl);
		Dest.writeString(collateralPdfUrl);
		Dest.writeString(collateralDescription);
		Dest.writeString(categoryId);
		Dest.writeString(collateralIssuePrice);
		Dest.writeString(collateralPrice);
		Dest.writeString(collateralTitle);
		Dest.writeString(collateralSubtitle);
		Dest.writeString(collateralName);
		Dest.writeString(collateralAddedOn);
		Dest.writeString(series_id);
		Dest.writeString(numOfIssues);
		// The parcel order differs from the declaration order: appStoreProductId, issueNumber and
		// playStoreProductId follow numOfIssues. The constructor has to mirror this write order,
		// not the field list.
		Dest.writeString(appStoreProductId);
		Dest.writeString(issueNumber);
		Dest.writeString(playStoreProductId);
		// The two ints follow all seventeen strings; reading an int any earlier would shift every
		// later value.
		Dest.writeInt(currentPageNumber);
		Dest.writeInt(downloadPercentage);
		// writeParcelable stores the JumpTo class name ahead of its data, and a null jumpTo is
		// written as a null marker, so it reads back as null.
		Dest.writeParcelable(jumpTo, flags);
	}

	public static final Parcelable.Creator<Collateral> CREATOR = new Parcelable.Creator<Collateral>()
			{

				@Override
				public Collateral createFromParcel(Parcel source) {
					return new Collateral(source);
				}

				@Override
				public Collateral[] newArray(int size) {
					return new Collateral[size];
				}
		
			};
			
	private Collateral(Parcel data)
	{
		collateralID = data.readString();
		collateralThumbPath = data.readString();
		collateralPreviewPdfUrl = data.readString();
		collateralPdfUrl = data.readString();
		collateralDescription = data.readString();
		categoryId = data.readString();
		collateralIssuePrice = data.readString();
		collateralPrice = data.readString();
		collateralTitle = data.readString();
		collateralSubtitle = data.readString();
		collateralName = data.readString();
		collateralAddedOn = data.readString();
		series_id = data.readString();
		numOfIssues = data.readString();
		appStoreProductId = data.readString();
		issueNumber = data.readString();
		playStoreProductId = data.readString();
		currentPageNumber = data.readInt();
		downloadPercentage = data.readInt();
		// The JumpTo class loader lets readParcelable resolve the class name stored by
		// writeParcelable. This read must stay last because jumpTo was written last.
		jumpTo = data.readParcelable(JumpTo.class.getClassLoader());
		
	}
	
}
