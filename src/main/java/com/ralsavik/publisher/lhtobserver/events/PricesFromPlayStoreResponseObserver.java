/*
 * Keeps a single Observable for price responses from the Play Store; whatever object
 * raiseNotification receives is passed on to each registered observer.
 */
package com.ralsavik.publisher.lhtobserver.events;

import java.util.Observable;

public class PricesFromPlayStoreResponseObserver extends Observable{
	private PricesFromPlayStoreResponseObserver()
	{
		
	}
	
	private static PricesFromPlayStoreResponseObserver self = null;
	public static PricesFromPlayStoreResponseObserver getSharedInstance()
	{
		if(self == null)
			self = new PricesFromPlayStoreResponseObserver();
		return self;
	}
	
	public void raiseNotification(Object eventData)
	{
		// notifyObservers only reaches observers while the changed flag set here is on.
		setChanged();
		notifyObservers(eventData);
	}
}
