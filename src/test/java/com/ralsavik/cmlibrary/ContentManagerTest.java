/*
 * Drives ContentManager's shared instance end to end. Each test builds requests with request(),
 * hands them to getContentForRequestObject, and watches a Sender collect the callbacks named by
 * the request's selectors. Answers arrive asynchronously, so every check waits with host.waitUntil
 * before asserting. The tests cover the alert shown before an error callback, the fallbacks
 * between network and cache for each source type used, and the double answer of the
 * cache-then-network source. One test drops the network partway through, so its later steps run
 * offline.
 */
package com.ralsavik.cmlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ralsavik.cmlibrary.RequestData.RequestSourceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import com.ralsavik.testing.AppTest;

import org.junit.Test;

/** The network layer against the server stand-in: answers, failures and the cache. */
public class ContentManagerTest extends AppTest
{

	/** Receives the answers the way the app's senders do, through named public methods. */
	public static class Sender
	{
		/**
		 * Callbacks are recorded in arrival order, and tests wait on these sizes, so a callback
		 * delivered twice would show as an extra entry.
		 */
		public final List<RequestData> answers = new ArrayList<RequestData>();
		public final List<RequestData> errors = new ArrayList<RequestData>();

		public void onAnswer(RequestData requestData)
		{
			answers.add(requestData);
		}

		public void onFailure(RequestData requestData)
		{
			errors.add(requestData);
		}

		/**
		 * Gives the newest answer cast to JSONObject; it throws if no answer has arrived, so
		 * callers wait for one first.
		 */
		JSONObject lastAnswer()
		{
			return (JSONObject) answers.get(answers.size() - 1).responseData;
		}
	}

	/**
	 * Every request carries the same device_id and the same two alert texts, so a test can tell
	 * the alerts apart by "server down" and "network error"; the two selectors name Sender's
	 * public methods.
	 */
	private RequestData request(Context context, Sender sender, String service, RequestSourceType source)
	{
		RequestData requestData = new RequestData(context);
		requestData.baseURL = "https://digital.example/ppdapi/index.php/webservice/";
		requestData.webServiceURL = service;
		requestData.sender = sender;
		requestData.postData = new HashMap<String, Object>();
		requestData.postData.put("device_id", "test-device");
		requestData.requestSourceType = source;
		requestData.messageForNetworkError = "network error";
		requestData.messageForServerDown = "server down";
		requestData.setOnResponseSelector("onAnswer");
		requestData.setOnErrorSelector("onFailure");
		return requestData;
	}

	private void dropNetwork()
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the device counts as offline for the rest of the test.
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	@Test
	public void failureGoesToTheErrorSelectorAfterTheAlertWhenAsked()
	{
		Activity activity = host.launch(com.ralsavik.publisher.contactus.ContactUsActivity.class);
		final Sender sender = new Sender();
		RequestData requestData = request(activity, sender, "noSuchService", RequestSourceType.REQUEST_DATA_FROM_URL);
		// Holds the error callback back until the alert's button is pressed, which the next
		// assertions check.
		requestData.sendCallBackOnErrorAlertOkButton = true;
		ContentManager.getSharedInstance().getContentForRequestObject(requestData);
		AlertDialog alert = alertShown("the alert");
		assertEquals("server down", shadowOf(alert).getMessage().toString());
		// No error callback yet, because it waits for the button and not for the failure itself.
		assertTrue(sender.errors.isEmpty());

		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		host.waitUntil("the error callback", () -> !sender.errors.isEmpty());
		// A failed request carries no response data.
		assertNull(sender.errors.get(0).responseData);
		assertTrue(sender.answers.isEmpty());
	}

	@Test
	public void cacheSourcesAnswerFromTheCacheWhenTheNetworkIsGone() throws Exception
	{
		final Sender sender = new Sender();
		ContentManager manager = ContentManager.getSharedInstance();
		// This first request goes to the network and stores its answer in the cache, which the
		// offline steps below read back.
		manager.getContentForRequestObject(request(context, sender, "getLatestData", RequestSourceType.REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE));
		host.waitUntil("the stored answer", () -> sender.answers.size() == 1);
		String stored = sender.lastAnswer().toString();

		dropNetwork();
		manager.getContentForRequestObject(request(context, sender, "getLatestData", RequestSourceType.REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE_IF_FAIL_THEN_REQUEST_DATA_FROM_CACHE));
		host.waitUntil("the cached answer", () -> sender.answers.size() == 2);
		assertEquals(stored, sender.lastAnswer().toString());

		// Cache first: the answer is already cached, so it comes from there although the network
		// is down.
		manager.getContentForRequestObject(request(context, sender, "getLatestData", RequestSourceType.REQUEST_DATA_FROM_CACHE_IF_FAIL_THEN_REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE));
		host.waitUntil("the cached answer", () -> sender.answers.size() == 3);
		assertEquals(stored, sender.lastAnswer().toString());

		// A request never cached, without network, fails.
		manager.getContentForRequestObject(request(context, sender, "getLatestTimeStamp", RequestSourceType.REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE_IF_FAIL_THEN_REQUEST_DATA_FROM_CACHE));
		host.waitUntil("the failure", () -> sender.errors.size() == 1);
		assertEquals(3, sender.answers.size());
	}

	@Test
	public void cacheThenUrlAnswersTwice() throws Exception
	{
		final Sender sender = new Sender();
		ContentManager manager = ContentManager.getSharedInstance();
		manager.getContentForRequestObject(request(context, sender, "getLatestData", RequestSourceType.REQUEST_DATA_FROM_CACHE_THEN_REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE));
		host.waitUntil("the network answer", () -> sender.answers.size() == 1);
		// Lets any late callback run, so a second answer from the still-empty cache would be
		// counted before the assertion.
		host.follow();
		assertEquals("nothing cached yet, so one answer", 1, sender.answers.size());

		manager.getContentForRequestObject(request(context, sender, "getLatestData", RequestSourceType.REQUEST_DATA_FROM_CACHE_THEN_REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE));
		// The cache now holds the first answer, so this request answers twice, once from the cache
		// and once from the network, taking the count from 1 to 3.
		host.waitUntil("the cached and the network answer", () -> sender.answers.size() == 3);
		assertTrue(sender.errors.isEmpty());
	}
}
