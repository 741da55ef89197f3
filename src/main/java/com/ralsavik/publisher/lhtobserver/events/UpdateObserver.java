/*
 * Holds one app-wide Observable for update events, built on first request, and forwards raised
 * data to all observers.
 */
package com.ralsavik.publisher.lhtobserver.events;

import java.util.Observable;

public class UpdateObserver extends Observable{
	private UpdateObserver()
	{
		
	}
	private static UpdateObserver self = null;
	public static UpdateObserver getSharedInstance()
	{
		if(self == null)
			self = new UpdateObserver();
		return self;
	}
	
	public void raiseNotification(Object dataToSend)
	{
		// The changed flag is required; without it notifyObservers calls no observer.
		setChanged();
		notifyObservers(dataToSend);
	}
}
