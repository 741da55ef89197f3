package com.ralsavik.publisher.featured;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralsavik.cmlibrary.image_manager.ImageManager;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.models.Advertisement;
import com.ralsavik.utility.Utility;

/**
 * One banner page. PagingFragmentAdapter sets advertisement before the fragment is added, and it
 * is not saved across re-creation.
 */
public final class FeaturedScreenPagingFragment extends Fragment {
	
	public interface OnBannerItemClickListener
	{
		void OnItemClick(Advertisement advertisementObj);
	}
	
	public Advertisement advertisement;

	
	
	/**
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// Inflated with no parent, so the layout root's params are not resolved against the pager.
		ImageView bannerView = (ImageView)inflater.inflate(R.layout.add_banner_image_layout, null);
		return bannerView;
	}

	
	/**
	 * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		// Both steps look up the banner view, so they run once the view exists.
		this.setBannerClickListener();
		this.updateImage();
	}
	public void setBannerClickListener()
	{
		ImageView bannerView = (ImageView)getView().findViewById(R.id.add_banner_imageveiw);
		bannerView.setOnClickListener(new View.OnClickListener() 
		{
			
			// The host activity must implement OnBannerItemClickListener, or this cast throws on
			// click. advertisement is read at click time and may be null.
			@Override
			public void onClick(View v) 
			{
				((OnBannerItemClickListener)getActivity()).OnItemClick(advertisement);
			}
		});
	}
	public void updateImage()
	{
		ImageView  adImageView = (ImageView)getView().findViewById(R.id.add_banner_imageveiw);
		// With no advertisement, no download starts and the view keeps what the layout gives it.
		if(advertisement != null)
		{
			this.getImageAndSetOnView(getActivity(), getImageURL(advertisement.adImagePath), "", adImageView, ImageManager.ImageSetType.Src);
		}
	}

	
	/**
	 * Starts loading the image at the given url and sets it on the given view
	 * @param context
	 * @param url
	 * @param modifiedDate
	 * @param senderView
	 * @param imageSetType
	 */
	public void getImageAndSetOnView(Context context,String url,String modifiedDate,View senderView,ImageManager.ImageSetType imageSetType)
	{
		// Creating object of ImageManager and passing required parameters
		ImageManager imagManagerObj = new ImageManager(url,modifiedDate);
		if(imageSetType == null)
		{
			imageSetType = ImageManager.ImageSetType.Src;
		}
		
		senderView.setTag(url);
		imagManagerObj.mImageSetType	= imageSetType;
		// The callback is named as a string, so it must match the public onImageDownloaded below.
		imagManagerObj.setResponseCallbackWithView(this, "onImageDownloaded");
		imagManagerObj.execute(context, senderView);
	}
	
	/**
	 * Callback method invoked by ImageManager after image download is completed.
	 * @param imagesDownloaded
	 * @param sender
	 */
	public void onImageDownloaded(Bitmap imagesDownloaded,View sender)
	{
		// The dimension is in pixels and is truncated when cast, so 8.6 becomes 8.
		float radius 		= this.getResources().getDimension(R.dimen.round_radius_for_banner_add_image);
		
		//Generating Rounded corner bitmap  on the images that are downloaded
		BitmapDrawable drawable 	= new BitmapDrawable(Utility.getRoundedCornerBitmap(this.getActivity(), imagesDownloaded, (int) radius , true, true, true, true));
		
		// The rounded bitmap always goes to the background, whatever imageSetType was requested.
		sender.setBackgroundDrawable(drawable);
	}

	
	/**
	 * @method Name: getImageURL <br/>
	 * @description: This method will generate the url of the image using hardcoded base url and the imagename
	 * @return String
	 */
	private String getImageURL(String imageName)
	{
		// The image name is appended to a fixed base URL without encoding.
		return "http://publisher.example/application/uploads/banner/" + imageName;
	}
	
	
}
