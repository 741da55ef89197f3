/*
 * Provides one app-wide Observable for add-transaction responses; a caller passes any response
 * object to raiseNotification and every registered observer receives it.
 */
package com.ralsavik.publisher.lhtobserver.events;

import java.util.Observable;

public class AddTransactionResponseObserver extends Observable{
	private AddTransactionResponseObserver()
	{
		
	}
	
	private static AddTransactionResponseObserver self = null;
	public static AddTransactionResponseObserver getSharedInstance()
	{
		if(self == null)
			self = new AddTransactionResponseObserver();
		return self;
	}
	
	public void raiseNotification(Object dataObject)
	{
		// Marks the state as changed so that the following notifyObservers call actually reaches
		// the observers.
		setChanged();
		notifyObservers(dataObject);
	}
}
