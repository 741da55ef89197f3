/*
 * Process-wide Observable for a failed purchase, shared by every registered observer.
 */
package com.ralsavik.inapppurcahse.events;

import java.util.Observable;

public class PurchaseFailedObserver extends Observable{
	private PurchaseFailedObserver()
	{

	}
	private static PurchaseFailedObserver self = null;
	public static PurchaseFailedObserver getSharedInstance()
	{
		if(self == null)
			self = new PurchaseFailedObserver();
		return self;
	}

	public void raiseNotification(Object eventData)
	{
		// Without setChanged, notifyObservers would return without calling anyone.
		setChanged();
		notifyObservers(eventData);
	}
}
