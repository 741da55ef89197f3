/*
 * REPLACEMENT for the MuPDF viewer library (com.artifex.mupdfdemo), whose native renderer can't be
 * had here: only the members the app calls, doing the work with Apache PDFBox.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** One page view per page of the document. */
public class MuPDFPageAdapter extends BaseAdapter
{
	private final Context	context;
	private final MuPDFCore	core;

	public MuPDFPageAdapter(Context context, MuPDFCore core)
	{
		this.context = context;
		this.core = core;
	}

	public int getCount()
	{
		return core.countPages();
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		Point size = new Point(parent.getWidth() > 0 ? parent.getWidth() : 600, parent.getHeight() > 0 ? parent.getHeight() : 800);
		MuPDFPageView pageView = convertView instanceof MuPDFPageView ? (MuPDFPageView) convertView : new MuPDFPageView(context, core, size);
		pageView.setPage(position, core.getPageSize(position));
		return pageView;
	}
}
