/*
 * A single process-wide Observable that DownloadReceiver publishes download maps through to
 * registered activities. raiseNotification calls setChanged first, because notifyObservers does
 * nothing otherwise.
 */
package com.ralsavik.filedownloadmanager;

import java.util.Observable;

public class DownloadObserver extends Observable{

	private static DownloadObserver self;

	private DownloadObserver() {

	}

	public static DownloadObserver getSharedInstance() {
		if(self == null){
			self = new DownloadObserver();
		}
		return self;
	}
	
	public void raiseNotification(Object obj)
    {
            setChanged();
            notifyObservers(obj);
    }
}
