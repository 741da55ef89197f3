/*
 * Process-wide holder that passes the last search's result list, as the same object, from the
 * viewer to the results screen.
 */
package com.ralsavik.publisher;

import com.artifex.mupdfdemo.SearchData;

import java.util.ArrayList;

/**
 * Holds the results of the last whole-document search, from the viewer to the results screen.
 */
public class SearchResultManager
{
	private static SearchResultManager	sharedInstance;

	/**
	 * Empty until a search stores results, so the results screen then lists nothing.
	 */
	private ArrayList<SearchData>		searchResult	= new ArrayList<SearchData>();

	public static SearchResultManager getSharedInstance()
	{
		if (sharedInstance == null)
			sharedInstance = new SearchResultManager();
		return sharedInstance;
	}

	private SearchResultManager()
	{
	}

	public void setSearchResult(ArrayList<SearchData> searchResult)
	{
		this.searchResult = searchResult;
	}

	public ArrayList<SearchData> getSearchResult()
	{
		return searchResult;
	}
}
