/*
 * REPLACEMENT for the MuPDF viewer library (com.artifex.mupdfdemo), whose native renderer can't be
 * had here: only the members the app calls, doing the work with Apache PDFBox.
 */
package com.artifex.mupdfdemo;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Finds every page holding the text, with the first line holding it, and hands the list to the
 * context, which listens as a ListSearchListener.
 */
public class ListSearchAsync extends AsyncTask<String, Void, ArrayList<SearchData>>
{
	public interface ListSearchListener
	{
		void onSearchCompleted(ArrayList<SearchData> searchList);
	}

	private final Context	context;
	private final MuPDFCore	core;

	public ListSearchAsync(Context context, MuPDFCore core)
	{
		this.context = context;
		this.core = core;
	}

	@Override
	protected ArrayList<SearchData> doInBackground(String... texts)
	{
		ArrayList<SearchData> found = new ArrayList<SearchData>();
		String wanted = texts[0].toLowerCase(Locale.ROOT);
		for (int page = 0; page < core.countPages(); page++)
		{
			try
			{
				for (String line : core.getPageText(page).split("\\r?\\n"))
				{
					if (line.toLowerCase(Locale.ROOT).contains(wanted))
					{
						found.add(new SearchData(page, line.trim()));
						break;
					}
				}
			}
			catch (IOException e)
			{
				break;
			}
		}
		return found;
	}

	@Override
	protected void onPostExecute(ArrayList<SearchData> found)
	{
		((ListSearchListener) context).onSearchCompleted(found);
	}
}
