/*
 * Holds the one Observable for jump-to responses, created on first request; raiseNotification
 * passes its argument on to all registered observers.
 */
package com.ralsavik.publisher.lhtobserver.events;

import java.util.Observable;

public class JumpToResponseObserver extends Observable{
	private JumpToResponseObserver()
	{
		
	}
	
	private static JumpToResponseObserver self = null;
	public static JumpToResponseObserver getSharedInstance()
	{
		if(self == null)
			self = new JumpToResponseObserver();
		return self;
	}
	
	public void raiseNotification(Object eventData)
	{
		// The changed flag must be set before notifying, or no observer is called.
		setChanged();
		notifyObservers(eventData);
	}
}
