/*
 * Renders one collateral as a list row: it fills the title, subtitle, thumbnail and row
 * background, and forwards taps on its read and delete buttons to the hosting Context. An adapter
 * calls setDataOnView for each bind. That call records the row's position and the list total,
 * which both the background choice and the later corner rounding of the downloaded thumbnail use.
 * The thumbnail is fetched asynchronously by ImageManager, which calls back onImageDownloaded by
 * name.
 */
package com.ralsavik.publisher.myaccount;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsavik.cmlibrary.image_manager.ImageManager;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.utility.Utility;

public class CollateralCellLibrary extends LinearLayout
{
	
	public enum ButtonState
	{
		Read,
	};
	
	private Collateral mCollateral;
	private int totalCollaterals;
	private int position;
	
	
	/**
	 * Taps are delivered by casting the cell's Context to this interface, so any Context that
	 * inflates the cell must implement it or a tap throws ClassCastException.
	 */
	public interface ButtonListener
	{
		void onReadButtonTap(Collateral collateral);
		void onDeleteButtonTap(Collateral collateral);
	}
	
	public CollateralCellLibrary(Context context)
	{
		super(context);
	}
	
	public CollateralCellLibrary(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Safe to call again on a recycled row: every field and listener is overwritten. When setImage
	 * is false the ImageView keeps whatever bitmap it had, so a recycled row can briefly show
	 * another item's thumbnail until it is rebound with an image.
	 */
	protected void setDataOnView(Collateral collateral, int total, int position, boolean isDeleteVisible, boolean setImage)
	{
		totalCollaterals = total;
		this.position = position;
		setViewBackground(position, total);
		mCollateral = collateral;
		
		ImageView imageView = (ImageView) findViewById(R.id.collateral_row_image_library);
		if (setImage) 
		{
			// A null modified date is passed through to ImageManager unchanged.
			getImageAndSetOnView(getContext(), getCompleteImageURL(collateral.collateralThumbPath), null, imageView, ImageManager.ImageSetType.Src);
		}
		
		TextView textView = (TextView) findViewById(R.id.collateral_title_library);
		textView.setText(collateral.collateralName);
		
		TextView subTitleView = (TextView) findViewById(R.id.collateral_sub_title_library);
		subTitleView.setText(collateral.collateralSubtitle);
		
		Button button = (Button) findViewById(R.id.read_button);
		Button buttonDelete = (Button) findViewById(R.id.delete_button);
		mCollateral = collateral;
		if (isDeleteVisible)
		{
			buttonDelete.setVisibility(View.VISIBLE);
		}
		else
		{
			buttonDelete.setVisibility(View.GONE);
		}
		// Keeping the button unfocusable lets the enclosing ListView row still receive its own
		// item clicks.
		button.setFocusable(false);
		button.setFocusableInTouchMode(false);
		// The listeners read mCollateral when tapped, not the argument, so a recycled row reports
		// the collateral it was most recently bound to.
		button.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onReadButtonClick(mCollateral);
			}
		});
		
		buttonDelete.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onDeleteButtonClick(mCollateral);
			}
		});
	}
	
	/**
	 * Later checks override earlier ones, giving a priority order of single over bottom over top
	 * over center. For example, position 0 with total 1 matches all three checks and ends as
	 * single_cell, while position 2 with total 3 gives bottom_row.
	 */
	private void setViewBackground(int position, int total)
	{
		int backgroundImageId;
		backgroundImageId = R.drawable.center_row;
		if(position == 0)
		{
			backgroundImageId = R.drawable.upper_row;
		}
		if(position == total - 1)
		{
			backgroundImageId = R.drawable.bottom_row;
		}
		if(total == 1)
		{
			backgroundImageId = R.drawable.single_cell;
		}
		View backgroundView = findViewById(R.id.collateral_row_container_library);
		backgroundView.setBackgroundResource(backgroundImageId);
	}
	
	protected void getImageAndSetOnView(Context context, String imageUrl, String modifiedDate, View view, ImageManager.ImageSetType imageSetType)
	{
		ImageManager imageManagerObj = new ImageManager(imageUrl, modifiedDate);
		ImageManager.ImageSetType type = imageSetType == null? ImageManager.ImageSetType.Src: imageSetType;
		
		// This tags the ImageView, not the cell; the cell's own tag holds the adapter's Boolean
		// loaded flag.
		view.setTag(imageUrl);
		
		imageManagerObj.mImageSetType = type;
		imageManagerObj.setResponseCallbackWithView(this, "onImageDownloaded");
		imageManagerObj.execute(context, view);
	}
	
	// Invoked by name from ImageManager once the image is downloaded
	public void onImageDownloaded(Bitmap imagesDownloaded, View view)
	{			
		// The dimension is returned in pixels as a float and is truncated to an int when rounding
		// is applied. For example, 7.9 becomes 7.
		float radius = getResources().getDimension(R.dimen.round_radius_for_banner_add_image);// pixels
		imagesDownloaded = getRoundedCornerBitmapAtPosition(imagesDownloaded, radius);
    	ImageView imageView = (ImageView) view;
    	imageView.setImageBitmap(imagesDownloaded);
	}
	
	/**
	 * Uses the position and total stored by the last setDataOnView call. For a single row, all
	 * three branches run in turn, each on the bitmap returned by the previous one.
	 */
	private Bitmap getRoundedCornerBitmapAtPosition(Bitmap bitmapImage, float radius)
	{
		if(this.position == 0)//Top row
		{
			bitmapImage = Utility.getRoundedCornerBitmap(getContext(), bitmapImage, (int)radius, true, false, false, false);
		}
		if(this.position == totalCollaterals-1)//Bottom row
		{
			bitmapImage = Utility.getRoundedCornerBitmap(getContext(), bitmapImage, (int)radius, false, false, true, false);
		}
		if(totalCollaterals == 1)//Single row
		{
			bitmapImage = Utility.getRoundedCornerBitmap(getContext(), bitmapImage, (int)radius, true, false, true, false);
		}
		return bitmapImage;
	}
	
	
	private String getCompleteImageURL(String string)
	{
		// The thumbnail path is appended as is, with no encoding and no separator added.
		return "http://digital.publisher.example/application/uploads/cover/" + string;
	}
	
	public void onReadButtonClick(Collateral collateral)
	{
		((ButtonListener)this.getContext()).onReadButtonTap(collateral);
	}
	
	public void onDeleteButtonClick(Collateral collateral)
	{
		((ButtonListener)this.getContext()).onDeleteButtonTap(collateral);
	}
}
