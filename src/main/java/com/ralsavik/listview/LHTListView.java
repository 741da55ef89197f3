/*
 * A ListView that also keeps its ListViewAdapter, so callers get it back typed without casting
 * getAdapter.
 */
package com.ralsavik.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView filled through a ListViewAdapter.
 */
public class LHTListView extends ListView
{
	private ListViewAdapter	listViewAdapter;

	public LHTListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setListViewAdapter(ListViewAdapter adapter)
	{
		// Kept alongside setAdapter so getListViewAdapter returns the same object.
		listViewAdapter = adapter;
		setAdapter(adapter);
	}

	public ListViewAdapter getListViewAdapter()
	{
		return listViewAdapter;
	}
}
