/*
 * Adapter that feeds a grid one image tile per series, loading each image from a web address built
 * from the series image path. The owner must set context and seriesData before the grid asks for
 * anything, because getCount reads the array directly.
 */
package com.ralsavik.publisher.browse;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralsavik.cmlibrary.image_manager.ImageManager;
import com.ralsavik.lhtuserauthentication.sharedclasses.SharedMethod;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.datamanager.CMLibrary.WebServices;
import com.ralsavik.publisher.models.Series;

public class CategoryGridAdapter extends BaseAdapter {
	protected Context context;
	protected Series[] seriesData;
	
	
	
	@Override
	public int getCount() {
		return seriesData.length;
	}

	@Override
	public Object getItem(int pos) {
		return seriesData[pos];
	}

	@Override
	public long getItemId(int position) {
		// seriesId must parse as a long, because that number becomes the item ID passed to click
		// listeners.
		return Long.parseLong(seriesData[position].seriesId);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view skips inflation, but the image is requested on every bind, so a reused
		// tile gets the current series' image.
		if (view == null)
			view = View.inflate(context, R.layout.grid_item, null);

		getImageFromWebAndSetOnView(position, view);

		return view;
	}
	
	private void getImageFromWebAndSetOnView(int position,View view) {
		ImageView iconImage = (ImageView) view.findViewById(R.id.grid_icon);
		// The series image path is appended to a fixed base address, and the result is logged
		// before the request is made.
		String imageURL = "http://images.publisher.example/application/uploads/series/"+ seriesData[position].seriesImagePath;
		SharedMethod.LHTLogs("Image URL: " + imageURL, false);
		WebServices.getImageAndSetOnView(context, imageURL, iconImage,ImageManager.ImageSetType.Src);
	}

}
