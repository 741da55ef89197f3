/*
 * Provides one shared Observable that any code can use to push an activity-state event object to
 * every registered observer.
 */
package com.ralsavik.publisher.lhtobserver.events;

import java.util.Observable;

public class ActivityStateObserver extends Observable{
	private ActivityStateObserver()
	{
		
	}
	private static ActivityStateObserver self = null;
	public static ActivityStateObserver getSharedInstance()
	{
		if(self == null)
			self = new ActivityStateObserver();
		return self;
	}
	
	public void raiseNotification(Object eventData)
	{
		// setChanged must come first, because notifyObservers skips all observers unless the
		// changed flag is set.
		setChanged();
		notifyObservers(eventData);
	}

}
