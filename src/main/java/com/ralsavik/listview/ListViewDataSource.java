/*
 * Plain settings holder that a ListViewAdapter reads on every row it draws, so a change shows the
 * next time rows are drawn. Setters keep the given references rather than copies, so the list
 * passed to setData is the one the adapter counts and reads.
 */
package com.ralsavik.listview;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What a ListViewAdapter shows: the rows as maps, which map key fills which view of the row
 * layout, the row backgrounds by position, and the callback for a tap on a row's view.
 */
public class ListViewDataSource
{
	/**
	 * Starts empty, so an adapter built before setData shows no rows.
	 */
	private ArrayList<HashMap<String, Object>>	data	= new ArrayList<HashMap<String, Object>>();
	/**
	 * Both start as empty arrays, so the adapter's binding loop runs zero times until they are
	 * set; when their lengths differ, the extra entries of the longer one are ignored.
	 */
	private String[]							fromKeys	= new String[0];
	private int[]								toIDs		= new int[0];
	private int									itemLayoutID;
	/**
	 * For viewID, itemBackGroundLayoutID and the four background ids, 0 means not set: no click
	 * view, the whole row as background view, and no background change.
	 */
	private int									viewID;
	private int									itemBackGroundLayoutID;
	private int									firstItemBackgroundID;
	private int									middleItemBackgroundID;
	private int									lastItemBackgroundID;
	private int									singleItemBackgroundID;
	/**
	 * Off by default, in which case only the list's first and last rows count as section edges.
	 */
	private boolean								containSeperateSections;
	/**
	 * Zero or less, the default, leaves images unrounded and skips the rounding callback.
	 */
	private float								roundedCornerRadius;
	private String								viewClickCallback;
	/**
	 * Receives the view click callback, so it must be set whenever viewClickCallback is, since the
	 * adapter calls the method on it.
	 */
	private Object								targetObject;

	public ArrayList<HashMap<String, Object>> getData()
	{
		// Returns the live list, not a copy, so edits through it change what the adapter shows.
		return data;
	}

	public void setData(ArrayList<HashMap<String, Object>> data)
	{
		this.data = data;
	}

	public String[] getFromKeys()
	{
		return fromKeys;
	}

	/** The map keys whose values fill the views named, in the same order, by setToIDs. */
	public void setFromKeys(String[] fromKeys)
	{
		this.fromKeys = fromKeys;
	}

	public int[] getToIDs()
	{
		return toIDs;
	}

	public void setToIDs(int[] toIDs)
	{
		this.toIDs = toIDs;
	}

	public int getItemLayoutID()
	{
		return itemLayoutID;
	}

	public void setItemLayoutID(int itemLayoutID)
	{
		this.itemLayoutID = itemLayoutID;
	}

	public int getViewID()
	{
		return viewID;
	}

	/** The view of a row whose tap calls the view click callback. */
	public void setViewID(int viewID)
	{
		this.viewID = viewID;
	}

	public int getItemBackGroundLayoutID()
	{
		return itemBackGroundLayoutID;
	}

	/** The view of a row that gets the row background; the row itself when not set. */
	public void setItemBackGroundLayoutID(int itemBackGroundLayoutID)
	{
		this.itemBackGroundLayoutID = itemBackGroundLayoutID;
	}

	public int getFirstItemBackgroundID()
	{
		return firstItemBackgroundID;
	}

	public void setFirstItemBackgroundID(int firstItemBackgroundID)
	{
		this.firstItemBackgroundID = firstItemBackgroundID;
	}

	public int getMiddleItemBackgroundID()
	{
		return middleItemBackgroundID;
	}

	public void setMiddleItemBackgroundID(int middleItemBackgroundID)
	{
		this.middleItemBackgroundID = middleItemBackgroundID;
	}

	public int getLastItemBackgroundID()
	{
		return lastItemBackgroundID;
	}

	public void setLastItemBackgroundID(int lastItemBackgroundID)
	{
		this.lastItemBackgroundID = lastItemBackgroundID;
	}

	public int getSingleItemBackgroundID()
	{
		return singleItemBackgroundID;
	}

	public void setSingleItemBackgroundID(int singleItemBackgroundID)
	{
		this.singleItemBackgroundID = singleItemBackgroundID;
	}

	public boolean isContainSeperateSections()
	{
		return containSeperateSections;
	}

	/** When set, a row carrying the "header" key starts a new section with its own first row. */
	public void setContainSeperateSections(boolean containSeperateSections)
	{
		this.containSeperateSections = containSeperateSections;
	}

	public float getRoundedCornerRadius()
	{
		return roundedCornerRadius;
	}

	/** The corner radius, in pixels, of the images of a section's first and last rows. */
	public void setRoundedCornerRadius(float roundedCornerRadius)
	{
		this.roundedCornerRadius = roundedCornerRadius;
	}

	public String getViewClickCallback()
	{
		return viewClickCallback;
	}

	/** The target's public method, taking (int index, View view), called on a tap on the view. */
	public void setViewClickCallback(String viewClickCallback)
	{
		this.viewClickCallback = viewClickCallback;
	}

	public Object getTargetObject()
	{
		return targetObject;
	}

	public void setTargetObject(Object targetObject)
	{
		this.targetObject = targetObject;
	}
}
