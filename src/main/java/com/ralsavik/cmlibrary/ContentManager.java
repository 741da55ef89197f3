/*
 * Loads server JSON for RequestData requests on a thread pool, reading and writing an SQLite cache
 * table as the request's source type says. It calls the sender's named methods back on the main
 * thread. getContentForRequestObject shows an optional loader; load then chooses the order of
 * cache and network. fetch makes the HTTP call and fetchAndCache stores successes. deliver or fail
 * end the request: each dismisses the loader and calls the sender through reflection. The loader
 * travels in a one-element array so the worker can reach the dialog that the main thread made. The
 * no-network alert flag is static and shared by all requests.
 */
package com.ralsavik.cmlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralsavik.cmlibrary.database.DatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs RequestData requests off the main thread against the server and the content cache, and
 * hands each answer or failure back to the sender's named method on the main thread.
 */
public class ContentManager
{
	private static final String		TAG					= ContentManager.class.getSimpleName();

	/**
	 * In milliseconds: a request waits up to 30 s to connect and, with READ_TIMEOUT, up to 60 s
	 * for each read.
	 */
	private static final int		CONNECT_TIMEOUT		= 30000;

	private static final int		READ_TIMEOUT		= 60000;

	private static ContentManager	sharedInstance;

	/** Set once the no-network alert has been shown, cleared by the next request that succeeds. */
	private static boolean			noNetworkAlertShown;

	/**
	 * A cached pool, so any number of requests can run at once.
	 */
	private final ExecutorService	executor			= Executors.newCachedThreadPool();

	/**
	 * Decides which alert text fail shows.
	 */
	private enum Failure
	{
		NO_NETWORK, NETWORK_ERROR, SERVER_DOWN
	}

	/** What the network gave for one request: the parsed answer, or why there is none. */
	private static class Answer
	{
		Object	data;
		Failure	failure;
	}

	public static synchronized ContentManager getSharedInstance()
	{
		if (sharedInstance == null)
		{
			sharedInstance = new ContentManager();
		}
		return sharedInstance;
	}

	private ContentManager()
	{
	}

	/**
	 * Starts the request; its answer or failure reaches the sender through the request's selectors.
	 */
	public void getContentForRequestObject(final RequestData requestData)
	{
		// A one-element holder, filled on the main thread and read by the worker when it dismisses
		// the loader.
		final ProgressDialog[] loader = new ProgressDialog[1];
		// Runs at once when called on the main thread, so the loader exists before the worker
		// starts.
		runOnMainThread(new Runnable()
		{
			public void run()
			{
				loader[0] = showLoader(requestData);
			}
		});
		executor.execute(new Runnable()
		{
			public void run()
			{
				load(requestData, loader);
			}
		});
	}

	private void load(RequestData requestData, ProgressDialog[] loader)
	{
		String cacheKey = getCacheKey(requestData);
		Object cached;
		Answer answer;
		// Each case decides whether the cache is tried before or after the network, and whether a
		// success updates it.
		switch (requestData.requestSourceType)
		{
			case REQUEST_DATA_FROM_CACHE_IF_FAIL_THEN_REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE:
				// A cache hit ends the request without touching the network.
				cached = readCache(requestData, cacheKey);
				if (cached != null)
				{
					deliver(requestData, cached, loader);
					return;
				}
				answer = fetchAndCache(requestData, cacheKey, true);
				break;
			case REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE_IF_FAIL_THEN_REQUEST_DATA_FROM_CACHE:
				// The network comes first; the cache answers only when the network failed and a
				// cached entry exists.
				answer = fetchAndCache(requestData, cacheKey, true);
				if (answer.failure != null)
				{
					cached = readCache(requestData, cacheKey);
					if (cached != null)
					{
						deliver(requestData, cached, loader);
						return;
					}
				}
				break;
			case REQUEST_DATA_FROM_CACHE_THEN_REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE:
				cached = readCache(requestData, cacheKey);
				if (cached != null)
				{
					// No loader is passed, so the dialog stays up until the network answer; the
					// response selector can be called twice.
					deliver(requestData, cached, null);
				}
				answer = fetchAndCache(requestData, cacheKey, true);
				// A network failure after a cache hit stays silent, and only the loader is closed.
				if (answer.failure != null && cached != null)
				{
					// The cached answer already reached the sender.
					dismiss(loader);
					return;
				}
				break;
			case REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE:
				answer = fetchAndCache(requestData, cacheKey, true);
				break;
			default:
				// REQUEST_DATA_FROM_URL lands here and never reads or writes the cache.
				answer = fetchAndCache(requestData, cacheKey, false);
				break;
		}
		if (answer.failure == null)
			deliver(requestData, answer.data, loader);
		else
			fail(requestData, answer.failure, loader);
	}

	private Answer fetchAndCache(RequestData requestData, String cacheKey, boolean updateCache)
	{
		Answer answer = fetch(requestData);
		if (answer.failure == null)
		{
			// Any successful fetch lets the no-network alert show again.
			noNetworkAlertShown = false;
			if (updateCache)
				writeCache(requestData, cacheKey, answer.data);
		}
		return answer;
	}

	private Answer fetch(RequestData requestData)
	{
		Answer answer = new Answer();
		// Without an active network no connection is tried.
		if (!isNetworkAvailable(requestData.context))
		{
			answer.failure = Failure.NO_NETWORK;
			return answer;
		}
		HttpURLConnection connection = null;
		try
		{
			String address = requestData.baseURL + requestData.webServiceURL;
			// getData goes into the query string for both methods; a POST also sends postData in
			// the body.
			if (requestData.getData != null && !requestData.getData.isEmpty())
				address += "?" + encode(requestData.getData);
			connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			if (requestData.requestType == RequestData.RequestType.REQUEST_TYPE_POST)
			{
				// Form-encoded: for example, {a=1, b=x y} becomes a=1&b=x+y, in the map's
				// iteration order.
				byte[] body = encode(requestData.postData).getBytes("UTF-8");
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream output = connection.getOutputStream();
				output.write(body);
				output.close();
			}
			int status = connection.getResponseCode();
			// Any status other than 200, for example 204 or 500, counts as SERVER_DOWN.
			if (status != HttpURLConnection.HTTP_OK)
			{
				Log.w(TAG, requestData.webServiceURL + " answered " + status);
				answer.failure = Failure.SERVER_DOWN;
				return answer;
			}
			answer.data = parse(requestData, new String(readAll(connection.getInputStream()), "UTF-8"));
		}
		catch (JSONException e)
		{
			// A 200 whose body is not a JSON object is also treated as the server being down.
			Log.w(TAG, requestData.webServiceURL + " gave no JSON", e);
			answer.failure = Failure.SERVER_DOWN;
		}
		catch (IOException e)
		{
			Log.w(TAG, requestData.webServiceURL + " failed", e);
			// Timeouts and connection errors are IOExceptions, so they lead to the network-error
			// alert.
			answer.failure = Failure.NETWORK_ERROR;
		}
		finally
		{
			// Runs on every path, including the early return for a bad status.
			if (connection != null)
				connection.disconnect();
		}
		return answer;
	}

	private static Object parse(RequestData requestData, String text) throws JSONException
	{
		// JSON is the only response type the callers ask for.
		return new JSONObject(text);
	}

	private static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks only that some network is active, not that it reaches the server.
		return manager.getActiveNetworkInfo() != null;
	}

	private static String encode(HashMap<String, Object> data) throws IOException
	{
		StringBuilder builder = new StringBuilder();
		// A null map encodes to the empty string.
		if (data != null)
		{
			for (Map.Entry<String, Object> entry : data.entrySet())
			{
				if (builder.length() > 0)
					builder.append('&');
				builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		return builder.toString();
	}

	/** The whole stream, which is then closed; the image manager reads its files with it too. */
	public static byte[] readAll(InputStream input) throws IOException
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = input.read(buffer)) != -1)
		{
			output.write(buffer, 0, count);
		}
		input.close();
		return output.toByteArray();
	}

	/**
	 * A request is cached under its address and parameters.
	 */
	private static String getCacheKey(RequestData requestData)
	{
		// For example, base B and service S with post {b=2, a=1} and no get data give BS|{a=1,
		// b=2}|. The TreeMap sorts the keys, so insertion order does not change the key.
		StringBuilder key = new StringBuilder(requestData.baseURL + requestData.webServiceURL);
		// Post data comes first and each part begins with '|', so the same pair gives different
		// keys in post and in get data.
		for (HashMap<String, Object> data : new HashMap[] { requestData.postData, requestData.getData })
		{
			key.append('|');
			if (data != null)
				key.append(new TreeMap<String, Object>(data));
		}
		return key.toString();
	}

	private Object readCache(RequestData requestData, String cacheKey)
	{
		try
		{
			SQLiteDatabase database = DatabaseHelper.getSharedInstance(requestData.context).getDataBase(requestData.context);
			// Reads the stored text for this key and parses it again, so an entry that no longer
			// parses reads as a miss.
			Cursor cursor = database.query("cache", new String[] { "response" }, "request_key = ?", new String[] { cacheKey }, null, null,
					null);
			try
			{
				// No row gives null, a cache miss.
				return cursor.moveToFirst() ? parse(requestData, cursor.getString(0)) : null;
			}
			finally
			{
				cursor.close();
			}
		}
		catch (Exception e)
		{
			Log.w(TAG, "Cannot read the cache", e);
			// Any database or parse error is logged and treated as a miss.
			return null;
		}
	}

	private void writeCache(RequestData requestData, String cacheKey, Object data)
	{
		try
		{
			SQLiteDatabase database = DatabaseHelper.getSharedInstance(requestData.context).getDataBase(requestData.context);
			ContentValues values = new ContentValues();
			values.put("request_key", cacheKey);
			// Stored as its toString, which for a JSONObject is its JSON text.
			values.put("response", data.toString());
			values.put("updated_on", System.currentTimeMillis());
			// On a constraint conflict the old row is replaced instead of the insert failing.
			database.insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
		catch (Exception e)
		{
			// A failed write is only logged; the answer is still delivered.
			Log.w(TAG, "Cannot write the cache", e);
		}
	}

	private void deliver(final RequestData requestData, final Object data, final ProgressDialog[] loader)
	{
		runOnMainThread(new Runnable()
		{
			public void run()
			{
				// The loader closes before the selector runs, so the sender may start a new
				// request that shows its own loader.
				dismiss(loader);
				// Set just before the call, so the selector reads this answer.
				requestData.responseData = data;
				callSender(requestData, requestData.getOnResponseSelector());
			}
		});
	}

	/**
	 * Shows the alert for the failure where the sender can show one, then calls the error selector:
	 * at once, or when the alert's OK button is pressed if the request asks for that.
	 */
	private void fail(final RequestData requestData, final Failure failure, final ProgressDialog[] loader)
	{
		runOnMainThread(new Runnable()
		{
			public void run()
			{
				dismiss(loader);
				// Cleared so the error selector never sees an earlier answer.
				requestData.responseData = null;
				AlertDialog alert = showFailureAlert(requestData, failure);
				// When no alert was shown, for example for a finishing activity or a missing
				// message, the error selector is called at once, even if the request asked to wait
				// for OK.
				if (alert != null && requestData.sendCallBackOnErrorAlertOkButton)
				{
					alert.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						public void onDismiss(DialogInterface dialog)
						{
							callSender(requestData, requestData.getOnErrorSelector());
						}
					});
				}
				else
				{
					callSender(requestData, requestData.getOnErrorSelector());
				}
			}
		});
	}

	private AlertDialog showFailureAlert(RequestData requestData, Failure failure)
	{
		// Alerts need a running activity; an application context never gets one.
		if (!canShowDialog(requestData.context))
			return null;
		String title;
		String message;
		if (failure == Failure.NO_NETWORK)
		{
			// Shown once, until a success allows it again, unless the request asks to repeat it.
			if (noNetworkAlertShown && !requestData.showNoNetworkAlertMultipleTimes)
				return null;
			noNetworkAlertShown = true;
			title = null;
			message = requestData.messageForNoNetwork;
		}
		else if (failure == Failure.NETWORK_ERROR)
		{
			title = requestData.titleForNetworkError;
			message = requestData.messageForNetworkError;
		}
		else
		{
			title = requestData.titleForServerDown;
			// A server-down failure falls back to the network-error message when it has no message
			// of its own.
			message = requestData.messageForServerDown != null ? requestData.messageForServerDown : requestData.messageForNetworkError;
		}
		// No message means no alert.
		if (message == null)
			return null;
		AlertDialog alert = new AlertDialog.Builder(requestData.context).create();
		alert.setTitle(title);
		alert.setMessage(message);
		// Not cancelable, so only the OK button closes it, and that is what fires a delayed error
		// selector.
		alert.setCancelable(false);
		alert.setButton(AlertDialog.BUTTON_NEUTRAL, requestData.context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
		alert.show();
		return alert;
	}

	private static ProgressDialog showLoader(RequestData requestData)
	{
		// Shown only for requests that ask for a loader and whose context is a running activity.
		if (!requestData.isLoader || !canShowDialog(requestData.context))
			return null;
		return ProgressDialog.show(requestData.context, null, null, true, requestData.isLoaderCancelable);
	}

	private static void dismiss(ProgressDialog[] loader)
	{
		// Accepts a null holder, as passed for the first answer of a cache-then-network request,
		// and a loader that was never made or is already closed.
		if (loader != null && loader[0] != null && loader[0].isShowing())
		{
			loader[0].dismiss();
		}
	}

	private static boolean canShowDialog(Context context)
	{
		return context instanceof Activity && !((Activity) context).isFinishing();
	}

	private static void callSender(RequestData requestData, String methodName)
	{
		// With no selector name or no sender, the outcome is dropped without notice.
		if (methodName == null || requestData.sender == null)
			return;
		try
		{
			// getMethod finds only public methods, inherited ones included, whose single parameter
			// is exactly RequestData.
			Method method = requestData.sender.getClass().getMethod(methodName, RequestData.class);
			method.invoke(requestData.sender, requestData);
		}
		catch (NoSuchMethodException e)
		{
			// A missing method is logged, not thrown.
			Log.e(TAG, "No public " + methodName + "(RequestData) on " + requestData.sender.getClass().getName());
		}
		catch (Exception e)
		{
			// An error thrown by the selector surfaces as a RuntimeException on the main thread.
			throw new RuntimeException(methodName + " failed", e);
		}
	}

	private static void runOnMainThread(Runnable runnable)
	{
		// Runs inline on the main thread, keeping order with the caller; from any other thread it
		// is posted.
		if (Looper.myLooper() == Looper.getMainLooper())
			runnable.run();
		else
			new Handler(Looper.getMainLooper()).post(runnable);
	}
}
