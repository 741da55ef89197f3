/*
 * Process-wide Observable for the end of the billing service's initial setup; observers register
 * on the one shared instance.
 */
package com.ralsavik.inapppurcahse.events;

import java.util.Observable;

public class BillingServiceInitialSetupCompleteObserver extends Observable{
	private BillingServiceInitialSetupCompleteObserver()
	{

	}
	private static BillingServiceInitialSetupCompleteObserver self = null;
	public static BillingServiceInitialSetupCompleteObserver getSharedInstance()
	{
		if(self == null)
			self = new BillingServiceInitialSetupCompleteObserver();
		return self;
	}

	public void raiseNotification(Object eventData)
	{
		// notifyObservers does nothing unless the changed flag is set first.
		setChanged();
		notifyObservers(eventData);
	}
}
