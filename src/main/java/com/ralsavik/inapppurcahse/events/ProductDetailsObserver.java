/*
 * Process-wide Observable that broadcasts product details to observers of the one shared instance.
 */
package com.ralsavik.inapppurcahse.events;

import java.util.Observable;

public class ProductDetailsObserver extends Observable{
	private ProductDetailsObserver()
	{

	}
	private static ProductDetailsObserver self = null;
	public static ProductDetailsObserver getSharedInstance()
	{
		if(self == null)
			self = new ProductDetailsObserver();
		return self;
	}

	public void raiseNotification(Object eventData)
	{
		// notifyObservers skips every observer unless the changed flag is set.
		setChanged();
		notifyObservers(eventData);
	}
}
