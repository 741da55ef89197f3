/*
 * Process-wide Observable for a finished series purchase; observers register on the one shared
 * instance.
 */
package com.ralsavik.inapppurcahse.events;

import java.util.Observable;

public class SeriesPurchaseFinishedObserver extends Observable{
	private SeriesPurchaseFinishedObserver()
	{

	}
	private static SeriesPurchaseFinishedObserver self = null;
	public static SeriesPurchaseFinishedObserver getSharedInstance()
	{
		if(self == null)
			self = new SeriesPurchaseFinishedObserver();
		return self;
	}

	public void raiseNotification(Object eventData)
	{
		// notifyObservers calls observers only after setChanged marks the instance changed.
		setChanged();
		notifyObservers(eventData);
	}
}
