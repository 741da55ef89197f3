/*
 * Turns the bundles that DownloadService sends into a HashMap and publishes it through
 * DownloadObserver. It only handles results whose code matches this receiver's id.
 */
package com.ralsavik.filedownloadmanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.HashMap;

public class DownloadReceiver extends ResultReceiver
{
	public int id;
	public DownloadReceiver(Handler handler) {
		super(handler);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);
		
		// The service sends processID as the result code, so results meant for other ids are
		// ignored here.
		if(resultCode == id){
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(DownloadService.MODEL, resultData.get(DownloadService.MODEL));
			map.put(DownloadService.PROCESS_ID, id);
			boolean downloadFailed = resultData.getBoolean(DownloadService.DOWNLOAD_FAILED);
			if(downloadFailed){
				map.put(DownloadService.DOWNLOAD_FAILED, true);
			}else{
				int getProgress = resultData.getInt(DownloadService.DOWNLOAD_PROGRESS);
				
				Log.v("DATA", ""+getProgress);
				// A progress of 0, which getInt also returns when the key is absent, adds neither
				// key. Values 1–99 become DOWNLOAD_PROGRESS, so 42 gives progress 42, and 100 or
				// more becomes DOWNLOAD_COMPLETE.
				if (getProgress > 0)
				{
					if(getProgress < 100){
						map.put(DownloadService.DOWNLOAD_PROGRESS, getProgress);
					}else{
						map.put(DownloadService.DOWNLOAD_COMPLETE, true);
					}
				}
			}
			DownloadObserver.getSharedInstance().raiseNotification(map);
		}
	}
}
