/*
 * Sends push-service requests from a single shared instance. Each request method packs its
 * arguments into a JSON object and hands the string, target URL, port and callback to a new
 * background thread, which performs the HTTPS call and reports through the callback.
 */
package com.igaworks.liveops.common;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class PushServiceRequestManager extends LiveOpsNetConfiguration {

	private static PushServiceRequestManager instance;
	
	private PushServiceRequestManager() {
	}
	
	/**
	 * Runs the request as a daemon thread so a pending call does not keep the process alive.
	 * Errors while creating or starting the thread are logged, and the callback is not invoked
	 * here.
	 */
	private void startRequestThread(Context context, int port, String jsonStr, ILiveOpsHTTPSCallback callback, String requestUrl) {

		try {
			Thread requestThread = new LiveOpsHTTPSThread(context, requestUrl, jsonStr, callback, port);
			requestThread.setDaemon(true);
			requestThread.start();
		
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IGAWORKS_LiveOps", "PushReqManager Thread Error:" + e.getMessage());
		}
	}	
	
	/**
	 * Creates the instance lazily on first call and returns the same object afterwards.
	 */
	public static PushServiceRequestManager getPushRequestManager() {
		if(instance == null) {
			instance = new PushServiceRequestManager();			
		}
		
		return instance;
	}
	
	
	/********************************** 
		Push Service Request Method
	 **********************************/
	
	public void upsertRegistration(Context context, String appKey, String puid, String tags, String registrationId, ILiveOpsHTTPSCallback callback ) {
		// If a put fails, the error is logged and the request is still sent with the fields added
		// before the failure.
		JSONObject jsonObj = new JSONObject();
		try {
			
			jsonObj.put("appKey", appKey);
			jsonObj.put("tag", tags);
			jsonObj.put("puid", puid);
			jsonObj.put("registrationId", registrationId);			
			
		} catch (Exception e) {
			Log.e("IGAWORKS_LiveOps >> PushReqManager", "PushReqManager >> JSONObject: Input parameters error!" + e.toString());
		}		
		startRequestThread(context, PUSH_SERVICE_PORT, jsonObj.toString(), callback, PUSH_createRegistration);			
		
	}
	

}
