/*
 * Starts a single download in DownloadService and listens for its progress. It puts the source,
 * the destination folder and the file name into the intent, along with a DownloadReceiver tagged
 * with id 123. It then registers itself on the shared DownloadObserver so that the maps the
 * receiver publishes reach update, and it unregisters in onDestroy.
 */
package com.ralsavik.filedownloadmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ralsavik.utility.Utility;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class DownloadActivity extends Activity implements Observer {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Intent downloadInent = new Intent(DownloadActivity.this,DownloadService.class);
		downloadInent.putExtra(DownloadService.DEST_FILE_NAME, "test.pdf");
		downloadInent.putExtra(DownloadService.SOURCE_FILE_PATH, "http://files.example/uploads/pdf/sample_document.pdf");
		downloadInent.putExtra(DownloadService.DEST_FILE_PATH, Utility.getDestinationFilePath(getApplicationContext()));
		
		DownloadReceiver mReceiver = new DownloadReceiver(new Handler());
		// This id has to equal the PROCESS_ID extra, because the service uses that value as the
		// result code and the receiver drops any other code.
		mReceiver.id = 123;
		downloadInent.putExtra(DownloadService.PROCESS_ID, mReceiver.id);
		// This literal key equals DownloadService.PROGRESS_RECIEVER, which is the key the service
		// reads the receiver from.
		downloadInent.putExtra("progress_reciever", mReceiver);
		DownloadObserver.getSharedInstance().addObserver(this);
		startService(downloadInent);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DownloadObserver.getSharedInstance().deleteObserver(this);
	}
	
	
	@Override
	public void update(Observable observable, Object data) {

		// The data is the map built in DownloadReceiver.onReceiveResult.
		HashMap<String, Object> map = (HashMap<String, Object>)data;
		
		Boolean isFailed = (Boolean) map.get("download_failed");
		// Boolean.TRUE.equals treats a missing failure key (null) as not failed.
		if(!Boolean.TRUE.equals(isFailed)){
			Integer progress = (Integer)map.get("download_progress");
		}
	}
}
