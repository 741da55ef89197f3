/*
 * Keeps one shared Observable for user cloud-data responses and delivers each raised event object
 * to all registered observers.
 */
package com.ralsavik.publisher.lhtobserver.events;

import java.util.Observable;

public class UserCloudDataResponseObserver extends Observable {
	static UserCloudDataResponseObserver self;
	public static UserCloudDataResponseObserver getSharedInstance()
	{
		if(self == null)
			self = new UserCloudDataResponseObserver();
		return self;
	}
	
	public void raiseNotification(Object eventData)
	{
		// notifyObservers skips every observer unless setChanged has flagged a change.
		setChanged();
		notifyObservers(eventData);
	}

}
