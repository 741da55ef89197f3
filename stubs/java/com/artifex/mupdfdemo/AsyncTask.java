/*
 * REPLACEMENT for the MuPDF viewer library (com.artifex.mupdfdemo), whose native renderer can't be
 * had here: only the members the app calls, doing the work with Apache PDFBox.
 */
package com.artifex.mupdfdemo;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Work run off the main thread, whose result is handed back on the main thread. */
public abstract class AsyncTask<Params, Progress, Result>
{
	private static final ExecutorService	executor	= Executors.newCachedThreadPool();
	private volatile boolean				cancelled;

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result)
	{
	}

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> execute(final Params... params)
	{
		executor.execute(new Runnable()
		{
			public void run()
			{
				final Result result = doInBackground(params);
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					public void run()
					{
						if (!cancelled)
							onPostExecute(result);
					}
				});
			}
		});
		return this;
	}

	/** The result, once there, is not handed back. */
	public final void cancel(boolean mayInterruptIfRunning)
	{
		cancelled = true;
	}

	public final boolean isCancelled()
	{
		return cancelled;
	}
}
