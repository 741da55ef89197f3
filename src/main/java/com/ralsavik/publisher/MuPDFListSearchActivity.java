/*
 * Shows the results that SearchResultManager holds from the search that opened this screen, and
 * returns the tapped page to the caller through the result code. While started, it marks itself in
 * ActivityStateConst and runs a pending web refresh flagged in shared preferences. On stop it
 * clears the mark and tells ActivityStateObserver.
 */
package com.ralsavik.publisher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.SearchData;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.publisher.datamanager.DataManager;
import com.ralsavik.publisher.lhtobserver.events.ActivityStateObserver;
import com.ralsavik.publisher.sharedclasses.ActivityStateConst;

import java.util.ArrayList;

/**
 * Lists the pages a whole-document search found, with the line found on each. Tapping one
 * finishes with that page's index as the result code, and an intent that tells it from leaving with
 * back, which the viewer shows.
 */
public class MuPDFListSearchActivity extends Activity implements AdapterView.OnItemClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_results_layout);
		setNavigationBar();
		ListView listView = (ListView) findViewById(R.id.search_results_listview);
		// The list shares the manager's result list, so results must be stored there before this
		// screen starts.
		listView.setAdapter(new SearchResultAdapter(SearchResultManager.getSharedInstance().getSearchResult()));
		listView.setOnItemClickListener(this);
	}

	private void setNavigationBar()
	{
		NavigationBarControl navigationBarControl = new NavigationBarControl(this);
		navigationBarControl.buttonsPosition = 0;
		navigationBarControl.backgroundResourceID = R.drawable.nav_bar;
		navigationBarControl.headerText = getString(R.string.search_results_title);
		LinearLayout layout = (LinearLayout) findViewById(R.id.search_results_layout);
		// Index 0 puts the bar above the list in the layout.
		layout.addView(navigationBarControl.getNavigationBar(), 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		SearchData searchData = (SearchData) parent.getAdapter().getItem(position);
		// Page numbers start at 0: a hit on the fifth page is shown as page 5 and returns result
		// code 4.
		setResult(searchData.pageNumber, new Intent());
		finish();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		ActivityStateConst.searchPagesActivity = true;
		// The flag is cleared right after the refresh starts, so a later start does not refresh
		// again until it is set anew.
		if (DataManager.getSharedInstance().getBoolFromSharedPreferences(this))
		{
			LHTPublisher.getSharedInstance(this).getLatestDataFromWebBasedOnTimeStamp(this);
			DataManager.getSharedInstance().setBoolInSharedPreferences(this, false);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		ActivityStateConst.searchPagesActivity = false;
		// Raised after the mark is cleared, so observers see this screen as no longer showing.
		ActivityStateObserver.getSharedInstance().raiseNotification(true);
	}

	private class SearchResultAdapter extends BaseAdapter
	{
		private final ArrayList<SearchData>	results;

		SearchResultAdapter(ArrayList<SearchData> results)
		{
			this.results = results;
		}

		public int getCount()
		{
			return results.size();
		}

		public Object getItem(int position)
		{
			return results.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows are reused, and both texts are set on every bind so no stale result
			// shows.
			View row = convertView != null ? convertView : View.inflate(MuPDFListSearchActivity.this, R.layout.search_result_row, null);
			SearchData searchData = results.get(position);
			((TextView) row.findViewById(R.id.search_result_page)).setText(getString(R.string.search_result_page, searchData.pageNumber + 1));
			((TextView) row.findViewById(R.id.search_result_line)).setText(searchData.line);
			return row;
		}
	}
}
