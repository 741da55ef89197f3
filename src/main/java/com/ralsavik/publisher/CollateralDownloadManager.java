/*
 * Keeps one shared record of collateral PDF downloads in flight, starts new ones through
 * DownloadService, and refuses to start one while three are already running. startDownload creates
 * the in-flight map and registers with DownloadObserver on first use. It keys each entry by
 * collateral ID for the main PDF, or by collateral ID followed by series ID for a preview, and
 * hands the request to the service along with a DownloadReceiver. An entry leaves the map when
 * DownloadObserver reports a failure or success whose process ID text matches its key, or when a
 * caller invokes downloadComplete; isCollateralDownloading reads the same keys.
 */
package com.ralsavik.publisher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.ralsavik.filedownloadmanager.DownloadObserver;
import com.ralsavik.filedownloadmanager.DownloadReceiver;
import com.ralsavik.filedownloadmanager.DownloadService;
import com.ralsavik.lhtuserauthentication.UserAuthentication;
import com.ralsavik.publisher.models.Collateral;
import com.ralsavik.publisher.utility.UtilityFunctons;
import com.ralsavik.utility.Utility;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class CollateralDownloadManager implements Observer {

	/**
	 * Created on the first getSharedinstance call; after that every caller shares its in-flight
	 * map and observer registration.
	 */
	private  static CollateralDownloadManager sharedInstance = null;
	/**
	 * Compared against the map size, so while three entries remain, another startDownload is
	 * refused with an alert.
	 */
	final int MAX_DOWNLOAD_LIMIT = 3;
	//Using Hashmap. Complexity O(1)
	private HashMap<String, Object> dataDownloadInProgress;
	
	//Singleton methhod
	public static CollateralDownloadManager getSharedinstance(){
		if(sharedInstance == null){
			sharedInstance = new CollateralDownloadManager();
		}
		return sharedInstance;
	}
	
	private CollateralDownloadManager(){
		
	}
	

	
	public boolean startDownload(Collateral collateral,Context context, String subPath,String pdfName,boolean isPreviewPDF){
		
		boolean downloading = true;
		
		// The map and the observer registration are made together, so update can only run once the
		// map exists, while isCollateralDownloading and downloadComplete treat a null map as
		// nothing in flight.
		if(dataDownloadInProgress == null){
				dataDownloadInProgress = new HashMap<String, Object>();
				DownloadObserver.getSharedInstance().addObserver(this);
		}
		
		// Example: with entries for collateral 12, collateral 40 and preview key 1273, the size is
		// 3, so the alert is shown and false is returned without starting a service.
		if(dataDownloadInProgress.size() >= MAX_DOWNLOAD_LIMIT ){
			
			showAlert(context);
			downloading =  false;
			
		}else{
			
			Intent proc = new Intent(context,DownloadService.class);
			DownloadReceiver dr=new DownloadReceiver(new Handler());
			if(isPreviewPDF)
			{
				 // The preview process ID is the decimal text of collateral ID followed by series
				 // ID, parsed as an int: collateral 12 with series 7 gives "127" and 127, and
				 // "127" is also the map key that update looks up.
				 int processID = Integer.parseInt(new StringBuilder(String.valueOf(collateral.collateralID)).append(collateral.series_id).toString());
				// this is for the preview PDFs
				dataDownloadInProgress.put(new StringBuilder(String.valueOf(collateral.collateralID)).append(collateral.series_id).toString(), collateral);	
				proc.putExtra("web_service_path","http://publisher.example/webservice/downloadFile");
				// The preview request sends only a path built from subPath and pdfName; keys and
				// values are parallel arrays matched by index.
				proc.putExtra("keys",new String[]{"path"});
				proc.putExtra("values",new String[]{"application/uploads/"+subPath+pdfName});
				 proc.putExtra("process_id", processID);
				 dr.id = processID;
			}
			else
			{
				// this is for the main PDF
				dataDownloadInProgress.put(collateral.collateralID, collateral);	
				proc.putExtra("web_service_path","https://publisher.example/webservice/downloadPdf");
				// The main PDF request sends the logged-in user's name and password, the
				// collateral, series and issue identifiers, and the device ID, in the same order
				// as these keys.
				proc.putExtra("keys",new String[]{"username", "password","collateral_id","series_id","issue_number","device_id"});
				proc.putExtra("values",new String[]{UserAuthentication.getSharedInstance().getCurrentLoggedinUser(context),UserAuthentication.getSharedInstance().getCurrentLoggedinUserPassword(context),collateral.collateralID,collateral.series_id,collateral.issueNumber,Utility.getDeviceID(context)});
				 // collateralID must parse as an int; the same number tags both the service and
				 // the receiver, and its text is the map key that completion events are matched
				 // against.
				 proc.putExtra("process_id", Integer.parseInt(collateral.collateralID));
				 dr.id = Integer.parseInt(collateral.collateralID);
			}
			
			// Both kinds of download are saved as collateralID, an underscore and pdfName in the
			// common destination folder, e.g. 12_guide.pdf.
			proc.putExtra("dest_file_name", new StringBuilder(String.valueOf(collateral.collateralID)).append("_").append(pdfName).toString());
			proc.putExtra("dest_file_path", Utility.getDestinationFilePath(context));
			proc.putExtra("progress_reciever", dr);
			context.startService(proc);
		}
		
		// True only when a service was started; false means the limit alert was shown instead.
		return  downloading;
	}
	
	
	private void showAlert(Context context){
		
		UtilityFunctons.showAlert(context, context.getString(R.string.download_limit_reached_alert_text), context.getString(R.string.download_limit_reached_alert_title));
	}
	
	/**
	 * Answers from the map alone: a preview is looked up under collateral ID plus series ID, a
	 * main PDF under collateral ID, and nothing counts as downloading before the first
	 * startDownload.
	 */
	public boolean isCollateralDownloading(Collateral collateral,boolean isPreviewPdf)
	{
		boolean isDownloading = false;
		String downloadingPreviewPdfKey = new StringBuilder(String.valueOf(collateral.collateralID)).append(collateral.series_id).toString();
		if(dataDownloadInProgress == null){
			isDownloading = false; // so its a new download

		}
		else
		{
			if(isPreviewPdf)
			{
				isDownloading = dataDownloadInProgress.containsKey(downloadingPreviewPdfKey);
			}
			else
			{
				isDownloading = dataDownloadInProgress.containsKey(collateral.collateralID);
			}
		}
		
		return isDownloading;
		
	}
	
	//Remove the collateral from "dataDownloadInProgress" HashMap.
	public boolean downloadComplete(Collateral collateral,boolean isPreviewPdf)
	{
		boolean downloadComplete = false;
		String downloadingPreviewPdfKey = new StringBuilder(String.valueOf(collateral.collateralID)).append(collateral.series_id).toString();
		// Returns false only when nothing is tracked; otherwise it returns true even if the
		// requested key was absent and nothing was removed.
		if(dataDownloadInProgress == null || dataDownloadInProgress.size() == 0){
			downloadComplete = false;

		}
		else
		{
			if(isPreviewPdf)
			{
				if(dataDownloadInProgress.containsKey(downloadingPreviewPdfKey))
				{
					dataDownloadInProgress.remove(downloadingPreviewPdfKey);
				}
			}
			else
			{
				if(dataDownloadInProgress.containsKey(collateral.collateralID))
				{
					dataDownloadInProgress.remove(collateral.collateralID);
				}
			}
			
			downloadComplete = true;
		}
		
		return downloadComplete;
	}

	@Override
	public void update(Observable observable, Object data) {
		
		// Only DownloadObserver events are handled; data is cast to a map that must carry
		// process_id plus either download_failed or a Boolean download_complete.
		if(observable instanceof DownloadObserver){
			
			HashMap<String, Object> downloadCompleteData = (HashMap<String, Object>)data;		
			
			// Failure and success both just drop the matching entry, freeing a slot under
			// MAX_DOWNLOAD_LIMIT; a download_complete of false, or a process_id that matches no
			// key, leaves the map unchanged.
			if(downloadCompleteData.containsKey("download_failed")){
				
				
				/* 
				 *  If the downloading is failed, then remove the collateral from dataDownloadInProgress Hashmap.
				 */
				String processID = downloadCompleteData.get("process_id").toString();
				if(dataDownloadInProgress.containsKey(processID)){
										
					dataDownloadInProgress.remove(processID);
				}
				
			}else if(downloadCompleteData.containsKey("download_complete") && 
					((Boolean)downloadCompleteData.get("download_complete")).booleanValue()){
				
				/* 
				 *  Download completed successfully, then remove the collateral from dataDownloadInProgress Hashmap.
				 */
				String processID = downloadCompleteData.get("process_id").toString();
				if(dataDownloadInProgress.containsKey(processID)){
										
					dataDownloadInProgress.remove(processID);
				}
			}
		}
	}

}
