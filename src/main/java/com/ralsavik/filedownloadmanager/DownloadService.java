/*
 * IntentService that downloads one file per intent on its worker thread. If ISPOST is set and
 * WEB_SERVICE_PATH is present, it POSTs the KEYS_ARRAY/VALUES_ARRAY form to that URL. Otherwise it
 * opens a URLConnection to WEB_SERVICE_PATH or SOURCE_FILE_PATH. Either branch streams the body
 * into DEST_FILE_PATH plus DEST_FILE_NAME through writeBytesToFile, which reports whole-percent
 * steps via sendResponse to the intent's ResultReceiver. A non-200 POST response or any exception
 * sends one failure result instead.
 */
package com.ralsavik.filedownloadmanager;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.ralsavik.utility.Utility;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadService extends IntentService {

	public static final int TIMEOUT_SOCKET = 60000;
	public static final int TIMEOUT_CONNECTION = 30000;
	public static final String PROGRESS_RECIEVER = "progress_reciever";
	public static final String DEST_FILE_PATH = "dest_file_path";
	public static final String DEST_FILE_NAME = "dest_file_name";
	public static final String SOURCE_FILE_PATH = "source_file_path";
	public static final String MODEL = "model_object";
	public static final String PROCESS_ID = "process_id";
	public static final String DOWNLOAD_FAILED = "download_failed";
	public static final String DOWNLOAD_PROGRESS = "download_progress";
	public static final String DOWNLOAD_COMPLETE = "download_complete";
	public static final String WEB_SERVICE_PATH = "web_service_path";
	public static final String KEYS_ARRAY = "keys";
	public static final String VALUES_ARRAY = "values";
	/**
	 * Static, so this flag chooses the POST or URLConnection branch for every later download in
	 * the process that names a web service path; a source file path is fetched with URLConnection.
	 */
	public static boolean ISPOST = true;
	/**
	 * This is an instance field, reset at the start of each writeBytesToFile; IntentService
	 * handles intents one at a time on a single worker thread.
	 */
	private float currentDownloadingPercentage;

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// The id defaults to 1 when the extra is absent, and DownloadReceiver only accepts results
		// whose code equals its own id.
		int processID = intent.getIntExtra(
				DownloadService.PROCESS_ID, 1);

		String destFileName = intent
				.getStringExtra(DEST_FILE_NAME);

		// The folder and name are joined with no separator, so DEST_FILE_PATH must already end
		// with one.
		String destFilePath = intent.getStringExtra(DEST_FILE_PATH)
				+ destFileName;

		String destFileURL = intent.getStringExtra(WEB_SERVICE_PATH);

		// This literal equals PROGRESS_RECIEVER.
		ResultReceiver receiver = intent.getParcelableExtra("progress_reciever");

		try {
			if(ISPOST && destFileURL != null){
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				// The default value is zero, that means the timeout is not used.
				int timeoutConnection = TIMEOUT_CONNECTION;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = TIMEOUT_SOCKET;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);

				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

				String keys[] = intent.getStringArrayExtra(KEYS_ARRAY);
				String values[] = intent.getStringArrayExtra(VALUES_ARRAY);
				BasicNameValuePair basicNameValuePairObj;
				// Keys and values pair up by index, so the values array must be at least as long
				// as the keys array.
				for (int index = 0; index < keys.length; index++) {
					basicNameValuePairObj = new BasicNameValuePair(keys[index], values[index]);
					postParameters.add(basicNameValuePairObj);
				}



				HttpPost httppost = new HttpPost(destFileURL);
				HttpEntity formEntity = new UrlEncodedFormEntity(postParameters);
				httppost.setEntity(formEntity);

				HttpUriRequest request = httppost;

				HttpResponse response = httpclient.execute(request);
				// Only status 200 is written to disk; any other code logs the status and reason
				// and sends a failure with progress 0.
				if (response.getStatusLine().getStatusCode() == 200) {

					long fileSize = 0;
					// A non-empty PP-File-Size header wins and is parsed as a long; a bad number
					// throws into the outer catch and is reported as a failure. Without the
					// header, the entity's content length is used, which is negative when unknown.
					Header [] header = response.getHeaders("PP-File-Size");
					if(header != null && header.length != 0 && !"".equals(header[0].getValue())){
						String fileSizeInString = header[0].getValue();
						fileSize = Long.parseLong(fileSizeInString);
						Utility.LHTLogs("File Size recevied by PP-File-Size header : " + fileSize , false);
					}else{
						fileSize = response.getEntity().getContentLength();
						Utility.LHTLogs("File Size recevied by content length header : " + fileSize , false);
					}
					
					// Try-with-resources closes both streams even when the copy throws; the
					// exception still reaches the outer catch.
					try (InputStream input = new BufferedInputStream(response.getEntity().getContent());
							FileOutputStream output = new FileOutputStream(destFilePath)) {
						writeBytesToFile(input, output, fileSize, receiver, processID, intent);
					}
				} else {
					Log.v("ASIHttpRequest", "Response Code: "
							+ response.getStatusLine().getStatusCode()
							+ " Reason: "
							+ response.getStatusLine().getReasonPhrase());
					sendResponse(receiver, processID, true, 0, intent);
				}
			}else{
				// When ISPOST is false, WEB_SERVICE_PATH still takes precedence over
				// SOURCE_FILE_PATH.
				URL url = new URL(destFileURL != null ? destFileURL : intent.getStringExtra(SOURCE_FILE_PATH));
				URLConnection conexion = url.openConnection();
				// URLConnection.getContentLength returns -1 when the length is unknown, which the
				// final check in writeBytesToFile handles.
				long fileSize = conexion.getContentLength();

				conexion.setReadTimeout(TIMEOUT_CONNECTION);
				conexion.setConnectTimeout(TIMEOUT_SOCKET);
				
				try (InputStream inputStream = new BufferedInputStream(conexion.getInputStream());
						FileOutputStream fos = new FileOutputStream(destFilePath)) {
					writeBytesToFile(inputStream, fos, fileSize, receiver, processID, intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including an I/O error partway through, sends failed=true, which
			// DownloadReceiver publishes as DOWNLOAD_FAILED.
			sendResponse(receiver, processID, true, 0, intent);
		}

	}// END for onHandleIntent method overridden


	/**
	 * Builds the bundle DownloadReceiver reads: the failure flag, the intent's MODEL parcelable
	 * passed back unchanged, and the progress only when not failed. It sends this with processId
	 * as the result code.
	 */
	private void sendResponse(ResultReceiver receiver, int processId,
			boolean failed, int progress, Intent intent) {

		Bundle bundle = new Bundle();
		bundle.putBoolean(DOWNLOAD_FAILED, failed);
		bundle.putParcelable(MODEL,
				intent.getParcelableExtra(MODEL));
		if (!failed) {
			bundle.putInt(DOWNLOAD_PROGRESS, progress);
		}

		receiver.send(processId, bundle);
	}
	
	/**
	 * Copies the stream in chunks of up to 1024 bytes and reports progress only when the integer
	 * percentage rises. For a 2048-byte file, reads of 1024 then 1024 give 50.0 (sent, since 50 >
	 * 0) and then 100.0 (sent, which the receiver turns into complete). Shorter reads can skip or
	 * repeat integer values, so not every percent is reported.
	 */
	private void writeBytesToFile(InputStream input, FileOutputStream output, long fileSize, ResultReceiver receiver, int processID, Intent intent) throws IOException{

		byte data[] = new byte[1024];
		long total = 0;
		// The reset is needed so that the last percentage of an earlier download does not suppress
		// reports for this one.
		currentDownloadingPercentage = 0;
		int count=0;
		
		while ((count = input.read(data)) != -1) {
			total+=count;
			output.write(data, 0, count);
			float percentage = (float) total / fileSize* 100;
			if ((int)percentage > (int) currentDownloadingPercentage)
			{
				currentDownloadingPercentage = percentage;
				sendResponse(receiver, processID, false, (int)percentage, intent);
			}
		}
		// A size of -1 (unknown) gives no percentage, so completion is sent once the stream ends.
		if (fileSize < 0)
			sendResponse(receiver, processID, false, 100, intent);
	}
}
