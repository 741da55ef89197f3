/*
 * Carries one request's settings and, on the way back, its answer. Callers fill the public fields
 * and name the selectors before passing it to ContentManager.getContentForRequestObject; the same
 * object then reaches the selector, with senderData and responseData.
 */
package com.ralsavik.cmlibrary;

import android.content.Context;

import java.util.HashMap;

/**
 * One request for ContentManager: where to send it, what to post, where the answer may come from,
 * how failures are shown, and which methods of the sender receive the answer.
 */
public class RequestData
{
	/**
	 * Where the answer comes from, and whether a network answer is written to the cache.
	 */
	public static enum RequestSourceType
	{
		/**
		 * The network only; the cache is neither read nor written.
		 */
		REQUEST_DATA_FROM_URL,
		/**
		 * The network only, but a success is also written to the cache.
		 */
		REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE,
		/**
		 * A cached answer is used if present; otherwise the network is asked, and its success
		 * refreshes the cache.
		 */
		REQUEST_DATA_FROM_CACHE_IF_FAIL_THEN_REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE,
		/**
		 * The network first; on failure a cached answer is delivered if one exists.
		 */
		REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE_IF_FAIL_THEN_REQUEST_DATA_FROM_CACHE,
		/** The cached answer is delivered first, then the network answer. */
		REQUEST_DATA_FROM_CACHE_THEN_REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE
	}

	public static enum RequestType
	{
		REQUEST_TYPE_GET, REQUEST_TYPE_POST
	}

	public static enum ResponseDataType
	{
		RESPONSE_TYPE_JSON
	}

	/**
	 * Must be an activity for loaders and alerts to appear; it is also used to reach the network
	 * state and the database.
	 */
	public Context				context;

	/**
	 * Joined with webServiceURL without a separator to form the address, which also starts the
	 * cache key.
	 */
	public String				baseURL;

	public String				webServiceURL;

	/** The object whose selector methods receive this request when it ends. */
	public Object				sender;

	/** Any object the sender wants back with the answer. */
	public Object				senderData;

	public HashMap<String, Object>	postData;

	/**
	 * Sent in the query string whatever the request type.
	 */
	public HashMap<String, Object>	getData;

	public RequestSourceType	requestSourceType	= RequestSourceType.REQUEST_DATA_FROM_URL;

	/**
	 * POST unless the caller changes it.
	 */
	public RequestType			requestType			= RequestType.REQUEST_TYPE_POST;

	public ResponseDataType		responseDataType	= ResponseDataType.RESPONSE_TYPE_JSON;

	/** The parsed answer, set before a selector is called; null when the request failed. */
	public Object				responseData;

	public boolean				isLoader;

	public boolean				isLoaderCancelable;

	public boolean				isCancelable;

	public boolean				isIphoneAlert;

	/**
	 * Without it no alert is shown for a missing network.
	 */
	public String				messageForNoNetwork;

	public String				titleForNetworkError;

	public String				messageForNetworkError;

	public String				titleForServerDown;

	public String				messageForServerDown;

	/** When false, the no-network alert is shown once until a request succeeds again. */
	public boolean				showNoNetworkAlertMultipleTimes;

	/** When true, the error selector is called once the error alert's OK button is pressed. */
	public boolean				sendCallBackOnErrorAlertOkButton;

	/**
	 * When null, the answer reaches no method.
	 */
	private String				onResponseSelector;

	private String				onErrorSelector;

	public RequestData(Context context)
	{
		this.context = context;
	}

	/**
	 * Names the sender's public method, taking a RequestData, that receives the answer.
	 */
	public void setOnResponseSelector(String methodName)
	{
		onResponseSelector = methodName;
	}

	/**
	 * Names the sender's public method, taking a RequestData, that is told of a failure.
	 */
	public void setOnErrorSelector(String methodName)
	{
		onErrorSelector = methodName;
	}

	public String getOnResponseSelector()
	{
		return onResponseSelector;
	}

	public String getOnErrorSelector()
	{
		return onErrorSelector;
	}
}
