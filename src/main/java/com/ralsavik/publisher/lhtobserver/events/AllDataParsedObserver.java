/*
 * Holds one lazily created Observable for the all-data-parsed event and forwards the data passed
 * in to every registered observer.
 */
package com.ralsavik.publisher.lhtobserver.events;

import java.util.Observable;

public class AllDataParsedObserver extends Observable{
	static AllDataParsedObserver self;
	
	public static AllDataParsedObserver getSharedInstance()
	{
		if(self == null)
		{
			self = new AllDataParsedObserver();
		}
		return self;
	}
	
	public void raiseNotification(Object data)
	{
		// notifyObservers does nothing unless setChanged has been called first.
		setChanged();
		notifyObservers(data);
	}

}
