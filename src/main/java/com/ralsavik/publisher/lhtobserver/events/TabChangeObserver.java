/*
 * Provides one shared Observable for tab changes; raiseNotification passes the event object to all
 * registered observers.
 */
package com.ralsavik.publisher.lhtobserver.events;

import java.util.Observable;

public class TabChangeObserver extends Observable{
	private static TabChangeObserver self = null;
	public static TabChangeObserver getSharedInstance()
	{
		if(self == null)
			self = new TabChangeObserver();
		return self;
	}
	
	public void raiseNotification(Object eventData)
	{
		// Sets the changed flag so that notifyObservers goes on to call the observers.
		setChanged();
		notifyObservers(eventData);
	}
}
