/*
 * Checks that LHTNotificationManager calls a client's handler, found by its method name, when an
 * action with the registered event name is raised. It also checks that the handler is no longer
 * called once the client unregisters. The name is spelled "Downloaded", "downloaded" and
 * "DOWNLOADED" across the three calls, so the test also needs names to match regardless of case.
 */
package com.ralsavik.publisher.notifications;

import static org.junit.Assert.assertEquals;

import com.ralsavik.testing.AppTest;

import org.junit.Test;

/** Clients register for an event by name, hear it while registered, and no longer once unregistered. */
public class LHTNotificationManagerTest extends AppTest
{
	/**
	 * Counts in heard how many times the manager called its handler.
	 */
	static class Client
	{
		int heard;

		/**
		 * The handler the notification names by the string "onEvent"; its one parameter is an
		 * Object.
		 */
		public void onEvent(Object action)
		{
			heard++;
		}
	}

	@Test
	public void anUnregisteredClientNoLongerHearsTheEvent()
	{
		LHTNotificationManager manager = new LHTNotificationManager();
		Client client = new Client();
		Notification notification = new Notification();
		notification.clientClass = client;
		notification.eventHandlerMethodName = "onEvent";
		manager.registerForEvent(notification, "Downloaded");
		Action action = new Action();
		action.notificationName = "downloaded";

		manager.raiseNotification(action);
		assertEquals(1, client.heard);
		// Unregistering goes by the client object, not by the notification registered for it.
		manager.unRegisterForEvent(client, "DOWNLOADED");
		manager.raiseNotification(action);
		assertEquals(1, client.heard);
	}
}
