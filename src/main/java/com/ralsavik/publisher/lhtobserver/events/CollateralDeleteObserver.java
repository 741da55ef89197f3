/*
 * Keeps one shared Observable for collateral deletion; raiseNotification hands the supplied event
 * object to every registered observer.
 */
package com.ralsavik.publisher.lhtobserver.events;

import java.util.Observable;

public class CollateralDeleteObserver extends Observable{
	private CollateralDeleteObserver()
	{
		
	}
	private static CollateralDeleteObserver self = null;
	public static CollateralDeleteObserver getSharedInstance()
	{
		if(self == null)
			self = new CollateralDeleteObserver();
		return self;
	}
	
	public void raiseNotification(Object eventData)
	{
		// Sets the changed flag first; notifyObservers delivers nothing without it and clears the
		// flag again.
		setChanged();
		notifyObservers(eventData);
	}
}
