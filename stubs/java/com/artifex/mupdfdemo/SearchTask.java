/*
 * REPLACEMENT for the MuPDF viewer library (com.artifex.mupdfdemo), whose native renderer can't be
 * had here: only the members the app calls, doing the work with Apache PDFBox.
 */
package com.artifex.mupdfdemo;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.IOException;
import java.util.Locale;

/**
 * Finds, off the main thread, the next page in a direction that holds the text, and reports it
 * (or null) to onTextFound on the main thread.
 */
public abstract class SearchTask
{
	private final Context					context;
	private final MuPDFCore					core;
	private boolean							showProgress;
	private AsyncTask<Void, Void, SearchTaskResult>	running;

	public SearchTask(Context context, MuPDFCore core)
	{
		this.context = context;
		this.core = core;
	}

	protected abstract void onTextFound(SearchTaskResult result);

	/** Whether a progress dialog shows while searching. */
	public void setProgressBar(boolean show)
	{
		showProgress = show;
	}

	public void stop()
	{
		if (running != null)
			running.cancel(true);
		running = null;
	}

	/**
	 * Searches from displayPage, or from the page after searchPage in the direction when searchPage
	 * is not -1, towards the end (direction 1) or the start (direction -1).
	 */
	public void go(final String text, final int direction, int displayPage, int searchPage)
	{
		stop();
		final int start = searchPage == -1 ? displayPage : searchPage + direction;
		final ProgressDialog progress = showProgress ? ProgressDialog.show(context, null, text, true, false) : null;
		running = new AsyncTask<Void, Void, SearchTaskResult>()
		{
			@Override
			protected SearchTaskResult doInBackground(Void... params)
			{
				String wanted = text.toLowerCase(Locale.ROOT);
				for (int page = start; page >= 0 && page < core.countPages() && !isCancelled(); page += direction)
				{
					try
					{
						if (core.getPageText(page).toLowerCase(Locale.ROOT).contains(wanted))
							return new SearchTaskResult(page);
					}
					catch (IOException e)
					{
						return null;
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(SearchTaskResult result)
			{
				if (progress != null)
					progress.dismiss();
				onTextFound(result);
			}
		};
		running.execute();
	}
}
