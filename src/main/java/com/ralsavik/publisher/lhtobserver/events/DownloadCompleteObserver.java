/*
 * Offers a single Observable for download completion; the object given to raiseNotification
 * reaches every observer added to it.
 */
package com.ralsavik.publisher.lhtobserver.events;

import java.util.Observable;

public class DownloadCompleteObserver extends Observable{
	private DownloadCompleteObserver()
	{
		
	}
	private static DownloadCompleteObserver self = null;
	public static DownloadCompleteObserver getSharedInstance()
	{
		if(self == null)
			self = new DownloadCompleteObserver();
		return self;
	}
	
	public void raiseNotification(Object dataObject)
	{
		// Without this flag, notifyObservers would return without calling any observer.
		setChanged();
		notifyObservers(dataObject);
	}
}
