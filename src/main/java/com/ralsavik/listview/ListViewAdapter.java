/*
 * Draws each row of a ListViewDataSource on a recycled or new row view. It binds each data key to
 * the view at the same position in the id array and picks the background from whether the row
 * starts or ends its section. Image addresses go through ImageManager. With a corner radius set,
 * the loaded image comes back to onImageDownloaded, which finds its row through imageRows.
 */
package com.ralsavik.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavik.cmlibrary.image_manager.ImageManager;
import com.ralsavik.utility.Utility;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Shows the rows of a ListViewDataSource: binds each key to its view (text to TextViews, a
 * drawable id or an image address to ImageViews), gives each row the background of its position
 * in its section, and shows a section title only on the row that carries the "header" key.
 */
public class ListViewAdapter extends BaseAdapter
{
	/** The key of the row that starts a section, holding the section's title. */
	private static final String			HEADER_KEY	= "header";

	private final Context				context;

	private final ListViewDataSource	dataSource;

	/** The row each image view shows now, for rounding its image when it arrives. */
	private final WeakHashMap<View, Integer>	imageRows	= new WeakHashMap<View, Integer>();

	public ListViewAdapter(Context context, ListViewDataSource dataSource)
	{
		this.context = context;
		this.dataSource = dataSource;
	}

	@Override
	public int getCount()
	{
		return dataSource.getData().size();
	}

	@Override
	public HashMap<String, Object> getItem(int index)
	{
		return dataSource.getData().get(index);
	}

	@Override
	public long getItemId(int index)
	{
		return index;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent)
	{
		// A recycled row keeps its old contents, so every bound view is set again below, including
		// visibility and images.
		View row = convertView != null ? convertView : View.inflate(context, dataSource.getItemLayoutID(), null);
		HashMap<String, Object> data = getItem(index);
		String[] keys = dataSource.getFromKeys();
		int[] ids = dataSource.getToIDs();
		// Pairs key i with id i and stops at the shorter array; a key with no id is never shown.
		for (int i = 0; i < keys.length && i < ids.length; i++)
		{
			bind(row.findViewById(ids[i]), data.get(keys[i]), data.containsKey(keys[i]), index);
		}
		// An id of 0 makes the row itself take the background, and a background id of 0 leaves the
		// current one.
		View background = dataSource.getItemBackGroundLayoutID() != 0 ? row.findViewById(dataSource.getItemBackGroundLayoutID()) : row;
		int backgroundID = getBackgroundID(index);
		if (background != null && backgroundID != 0)
			background.setBackgroundResource(backgroundID);
		View clickable = dataSource.getViewID() != 0 ? row.findViewById(dataSource.getViewID()) : null;
		if (clickable != null && dataSource.getViewClickCallback() != null)
		{
			// Set on every bind so a recycled row calls back with its current index, not the one
			// it was made for.
			clickable.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					onViewClick(index, view);
				}
			});
		}
		return row;
	}

	private void bind(View view, Object value, boolean present, int index)
	{
		if (view instanceof TextView)
		{
			// A key a row lacks hides its view, so only the section's first row shows the title.
			view.setVisibility(present ? View.VISIBLE : View.GONE);
			((TextView) view).setText(value == null ? "" : String.valueOf(value));
		}
		else if (view instanceof ImageView)
		{
			ImageView imageView = (ImageView) view;
			if (value instanceof Integer)
			{
				imageView.setTag(null);
				imageView.setImageResource((Integer) value);
			}
			else if (value != null)
			{
				String url = String.valueOf(value);
				// ImageManager compares this tag on arrival, so a row rebound to another address
				// ignores a late image; clearing the drawable hides the recycled row's old image
				// meanwhile.
				imageView.setTag(url);
				imageView.setImageDrawable(null);
				ImageManager imageManager = new ImageManager(url, null);
				imageManager.mImageSetType = ImageManager.ImageSetType.Src;
				if (dataSource.getRoundedCornerRadius() > 0)
				{
					imageRows.put(imageView, index);
					imageManager.setResponseCallbackWithView(this, "onImageDownloaded");
				}
				imageManager.execute(context, imageView);
			}
		}
	}

	/**
	 * Rounds the left corners of an image that sits on its section's first or last row.
	 */
	public void onImageDownloaded(Bitmap bitmap, View view)
	{
		// imageRows holds the index from this view's latest bind, so the rounding matches its
		// current row.
		int index = imageRows.get(view);
		// The radius is truncated to whole pixels: 7.9 becomes 7.
		int radius = (int) dataSource.getRoundedCornerRadius();
		boolean first = isSectionStart(index);
		boolean last = isSectionEnd(index);
		((ImageView) view).setImageBitmap(first || last ? Utility.getRoundedCornerBitmap(context, bitmap, radius, first, false, last, false) : bitmap);
	}

	/**
	 * The first, middle, last or single background of the row, by its place in its section (the
	 * whole list when the source has no sections).
	 */
	int getBackgroundID(int index)
	{
		// With sections on and rows header, plain, header, plain, rows 0 and 2 take the first
		// background and rows 1 and 3 the last; a one-row section takes the single one.
		boolean first = isSectionStart(index);
		boolean last = isSectionEnd(index);
		if (first && last)
			return dataSource.getSingleItemBackgroundID();
		if (first)
			return dataSource.getFirstItemBackgroundID();
		if (last)
			return dataSource.getLastItemBackgroundID();
		return dataSource.getMiddleItemBackgroundID();
	}

	private boolean isSectionStart(int index)
	{
		return index == 0 || (dataSource.isContainSeperateSections() && getItem(index).containsKey(HEADER_KEY));
	}

	private boolean isSectionEnd(int index)
	{
		// The last-index test comes first, so the lookup of index + 1 never runs past the list.
		return index == getCount() - 1 || (dataSource.isContainSeperateSections() && getItem(index + 1).containsKey(HEADER_KEY));
	}

	private void onViewClick(int index, View view)
	{
		Object target = dataSource.getTargetObject();
		try
		{
			// The target needs a public method taking exactly (int, View), looked up on each tap.
			Method method = target.getClass().getMethod(dataSource.getViewClickCallback(), int.class, View.class);
			method.invoke(target, index, view);
		}
		catch (Exception e)
		{
			throw new RuntimeException(dataSource.getViewClickCallback() + "(int, View) failed", e);
		}
	}
}
