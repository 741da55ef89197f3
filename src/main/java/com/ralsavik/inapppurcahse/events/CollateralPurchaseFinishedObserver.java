/*
 * Process-wide Observable for a finished collateral purchase; observers register on the one shared
 * instance.
 */
package com.ralsavik.inapppurcahse.events;

import java.util.Observable;

public class CollateralPurchaseFinishedObserver extends Observable{
	private CollateralPurchaseFinishedObserver()
	{

	}
	private static CollateralPurchaseFinishedObserver self = null;
	public static CollateralPurchaseFinishedObserver getSharedInstance()
	{
		if(self == null)
			self = new CollateralPurchaseFinishedObserver();
		return self;
	}

	public void raiseNotification(Object eventData)
	{
		// Setting the changed flag first is what lets notifyObservers reach the observers.
		setChanged();
		notifyObservers(eventData);
	}
}
