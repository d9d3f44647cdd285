/*
 * Reports a completed push tracking session. completeTrackingSession reads the app key from
 * manifest meta-data and collects the stored ck and sub_ck values, an encrypted device id and a
 * user number. It then posts them on a background thread whose result reaches the given callback.
 * One shared instance is created by the first getInstance call.
 */
package com.igaworks.liveops.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.igaworks.core.DeviceIDManger;
import com.igaworks.core.RequestParameter;
import com.igaworks.liveops.pushservice.LiveOpsPushService;

import org.json.JSONObject;

public class AdbrixRequestManager extends LiveOpsNetConfiguration{
	
	private static AdbrixRequestManager instance;
	
	private AdbrixRequestManager(){
		
	}
	
	/**
	 * Each request gets its own daemon thread, so it does not keep the process alive; if creating
	 * or starting the thread fails, the error is logged and the listener is not called.
	 */
	private void startRequestThread(Context context, int ssl_port, String message, ILiveOpsHTTPSCallback listener, String requestUrl){
		try{
			Thread requestThread = new LiveOpsHTTPSThread(context, requestUrl, message, listener, ssl_port);
			requestThread.setDaemon(true);
			requestThread.start();
		}catch(Exception ex){
			ex.printStackTrace();
			Log.e("IGAWORKS_LiveOps >> AdbrixReqManager", "AdbrixReqManager Thread Error:" + ex.getMessage());
		}
	}
	
	public static AdbrixRequestManager getInstance(){
		if(AdbrixRequestManager.instance==null){
			AdbrixRequestManager.instance = new AdbrixRequestManager();
		}
		return AdbrixRequestManager.instance;
	}
	
	public void completeTrackingSession(Context context, ILiveOpsHTTPSCallback listener){
		JSONObject message = new JSONObject();
		JSONObject param = new JSONObject();
		String appKey;
		
		try{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			
			if(info.metaData == null)
			{
				throw new Exception("LiveOps SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
			}
			
			// The first key wins when both are present, and String.valueOf turns any meta-data
			// value into text, so a number such as 12345 becomes "12345".
			if(info.metaData.containsKey("adbrix_app_key"))
			{
				appKey = String.valueOf(info.metaData.get("adbrix_app_key"));
			}else if(info.metaData.containsKey("igaworks_app_key"))
			{
				appKey = String.valueOf(info.metaData.get("igaworks_app_key"));
			}else{
				throw new Exception("LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'. ");
			}
					
		}catch(Exception e){
			e.printStackTrace();
			// A missing package, meta-data block or key reaches the caller as an unchecked
			// RuntimeException instead of a callback.
			throw new RuntimeException(new Exception("LiveOps >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Are meta-data tags in application tag"));
		}
		
		
		if(appKey.equals("")){
			Log.e("IGAWORKS_LiveOps >> AdbrixReqManager >> completeTrackingSession", "completeTrackingSession exception: "+"LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'.");
			return;
		}
		
		try{
			message.put("ak", appKey);
			
			message.put("ck", LiveOpsPushService.framework().getCk(context));
			message.put("sub_ck", LiveOpsPushService.framework().getSck(context));

			RequestParameter requestParam = RequestParameter.getATRequestParameter(context);
			message.put("puid", DeviceIDManger.getInstance(context).getAESPuid(context));
			message.put("adbrix_user_no", requestParam.getADBrixUserNo());

			
			param.put("ak", appKey);
			// The inner message is serialized to a string and stored under json, so the body
			// carries JSON text inside JSON rather than a nested object.
			param.put("json", message.toString());
			param.put("isEncode", false);
			
		}catch(Exception ex){
			Log.e("IGAWORKS_LiveOps >> AdbrixReqManager >> JSONObject", "completeTrackingSession exception: "+ex.toString());
		}
		Log.d("Tracking Msg", param.toString());
		startRequestThread(context, 443, param.toString() , listener, "https://api.service.example/v1/Message/PushTrackingComplete");
	}

}
