/*
 * REPLACEMENT for the MuPDF viewer library (com.artifex.mupdfdemo), whose native renderer can't be
 * had here: only the members the app calls, doing the work with Apache PDFBox.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.widget.ImageView;

/** One page, drawn off the main thread at the size its parent gives. */
public abstract class PageView extends ImageView
{
	private final MuPDFCore	core;
	private final Point		parentSize;
	private int				page;
	private PointF			pageSize;
	private AsyncTask<Void, Void, Bitmap>	drawing;

	public PageView(Context context, MuPDFCore core, Point parentSize)
	{
		super(context);
		this.core = core;
		this.parentSize = parentSize;
		setScaleType(ScaleType.FIT_CENTER);
	}

	/** Shows nothing until the page is set. */
	public void blank(int page)
	{
		releaseResources();
		this.page = page;
	}

	public void setPage(int page, PointF size)
	{
		releaseResources();
		this.page = page;
		this.pageSize = size;
		draw();
	}

	public int getPage()
	{
		return page;
	}

	/** Draws the page again if it is not shown. */
	public void addHq(boolean update)
	{
		if (pageSize != null && (update || getDrawable() == null))
			draw();
	}

	public void removeHq()
	{
	}

	public void releaseResources()
	{
		if (drawing != null)
			drawing.cancel(true);
		drawing = null;
		setImageBitmap(null);
	}

	private void draw()
	{
		if (drawing != null)
			drawing.cancel(true);
		final int target = page;
		drawing = new AsyncTask<Void, Void, Bitmap>()
		{
			@Override
			protected Bitmap doInBackground(Void... params)
			{
				try
				{
					return core.drawPage(target, Math.max(1, parentSize.x), Math.max(1, parentSize.y));
				}
				catch (Exception e)
				{
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap)
			{
				if (bitmap != null && page == target)
					setImageBitmap(bitmap);
			}
		};
		drawing.execute();
	}
}
