package com.ralsavik.privateerpress;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.ralsavik.android.trivialdrivesample.LHTInAppPurchase;
import com.ralsavik.cmlibrary.database.DatabaseHelper;
import com.ralsavik.publisher.LHTPublisher;
import com.ralsavik.publisher.lhtobserver.events.AllDataParsedObserver;
import com.ralsavik.utility.Utility;

import java.io.IOException;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * This activity implement the splash screen to load the data in the db and setup the inappPurchase
 * on start of the application depending of the value of the check the app move forward to the other 
 * activities
 * 
 *
 */
public class SplashScreen extends Activity implements Observer
{
	/**
	 * sleeptime marks that the minimum splash time has passed, and isDataParsed marks that parsing
	 * has finished. Whichever event comes second calls showNextView.
	 */
	private boolean	sleeptime;
	private boolean	isDataParsed;
	private boolean	isBackPressed;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		// Copy database and set up inAppPurchase
		new CopyDatabaseFromAPKToPhone().execute();
		setupInAppPurchase();
	}

	/**
	 * This function calls the {@link LHTInAppPurchase} class file to make the Helper class setup.
	 */
	private void setupInAppPurchase()
	{
		// Setup runs only when the purchase helper is not already ready, so a repeat launch reuses
		// the existing instance.
		boolean status = LHTInAppPurchase.getSharedInstance(getString(R.string.public_key), this)
				.isInAppPurchaseReady();
		if (status == false)
		{
			LHTInAppPurchase.getSharedInstance(getString(R.string.public_key), this).setUpInAppPurchase();
		}
	}

	/**
	 * This function is used to add the observer on the {@link AllDataParsedObserver} class
	 */
	private void addObserver()
	{
		AllDataParsedObserver.getSharedInstance().addObserver(this);
	}

	/**
	 * This function removes the observer from the {@link AllDataParsedObserver} class
	 */
	private void deleteObserver()
	{
		AllDataParsedObserver.getSharedInstance().deleteObserver(this);
	}

	/**
	 * This method fetches the data from the web on the basis of the time stamp
	 */
	private void getLatestData()
	{
		// Requesting the data added since the latest time stamp
		LHTPublisher.getSharedInstance(this).getLatestDataFromWebBasedOnTimeStamp(this);
	}

	/**
	 * This function is used to set the delay of the splash screen
	 * 
	 * @param timeDelay
	 *            of type long to delay the splash screen
	 */
	private void setSplashScreenDelay(final long timeDelay)
	{
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					if (isBackPressed)
					{
						finish();
					}
					// This sleep runs on the background thread, so showNextView may be called from
					// that thread.
					sleep(timeDelay);
					sleeptime = true;
					// Back may have been pressed during the wait.
					if (isDataParsed && !isBackPressed)
					{
						showNextView();
					}
				}
				catch (Exception e)
				{
					Log.e(SplashScreen.class.getSimpleName(), "Exception Occured: ", e);
				}
			}
		};
		thread.start();
	}

	/**
	 * This function starts or move to the next activity for the splash screen 
	 */
	private void showNextView()
	{
		Intent intent = new Intent(SplashScreen.this, PrivateerPressTabActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * This method used to copy the database in the application phone storage directory
	 */
	private void copyDatabase()
	{
		try
		{
			DatabaseHelper.getSharedInstance(this).copyDataBase(this);
		}
		catch (IOException e)
		{
			Log.e("Exeption", "Exeption occured in copying database from Asset", e);
		}
	}

	@Override
	public void onBackPressed()
	{
		isBackPressed = true;
		super.onBackPressed();
	}

	@Override
	public void update(Observable observable, Object data)
	{
		Utility.LHTLogs("Update Called", false);
		if (observable instanceof AllDataParsedObserver)
		{
			// Parsing may finish before or after the wait ends. If the wait is not over yet, the
			// flag is recorded for the timer path to act on.
			if (sleeptime == true)
			{
				// Calling To next screen
				showNextView();
			}
			else
			{
				isDataParsed = true;
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Removing the observer here stops the shared observable from holding a reference to this
		// finished activity.
		deleteObserver();
		super.onDestroy();
	}

	/**
	 * Copy Database from database from apk to phone
	 * 
	 */
	private class CopyDatabaseFromAPKToPhone extends AsyncTask<Void, Void, Long>
	{

		@Override
		protected Long doInBackground(Void... params)
		{
			// Taking time stamp before db copying
			Date date = new Date();
			long startime = date.getTime();
			// Copy database from APK to phone
			copyDatabase();
			// Taking time stamp after db copying and evaluating time taken to
			// copy the db
			date = new Date();
			long endTime = date.getTime();
			// Elapsed copy time in milliseconds, passed to onPostExecute.
			return endTime - startime;
		}

		/**
		 * The splash is meant to last about 4000 ms in total. Example: a copy of 1500 ms leads to
		 * a further delay of 2500 ms.
		 */
		@Override
		protected void onPostExecute(Long timeToCopyDatabase)
		{
			super.onPostExecute(timeToCopyDatabase);
			// The user left before the copy finished: nothing more is loaded or shown.
			if (isFinishing())
				return;
			Log.v("Data", "" + DatabaseHelper.getSharedInstance(SplashScreen.this).checkDataBase());
			// Calling function to add observer

			addObserver();
			// Calling function to load latest data
			getLatestData();

			// check whether the time to copy db is less than 4 seconds,
			// if yes then we will set delay
			if (timeToCopyDatabase < 4000)
			{
				// Delaying the splash screen for the rest of the 4 seconds
				setSplashScreenDelay(4000 - timeToCopyDatabase);
			}
			if (isDataParsed == true)
			{
				// Calling To next screen
				showNextView();
			}
			else if (timeToCopyDatabase >= 4000)
			{
				// The copy took the whole wait, so the next parse notification moves straight to
				// the tab screen; otherwise the delay thread marks the wait as over.
				sleeptime = true;
			}
		}
	}
}
