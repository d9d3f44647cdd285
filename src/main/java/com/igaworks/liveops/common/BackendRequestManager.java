/*
 * Sends user and collection requests to the backend, each as a JSON body posted on its own daemon
 * thread to a fixed endpoint at the BACKEND_PORT constant, with the outcome reported to the
 * listener. Collection methods pass the caller's prepared string through unchanged. User methods
 * other than updateConversion first read the app key from manifest meta-data and build the body
 * themselves. enableUserPushService, saveUser and updateRegistration also add the current session
 * id. One shared instance comes from getBackendRequestManager.
 */
package com.igaworks.liveops.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.igaworks.liveops.core.LiveOpsUser;

import org.json.JSONObject;

public class BackendRequestManager extends LiveOpsNetConfiguration{
	private static BackendRequestManager instance;
	
	private BackendRequestManager(){
		
	}

	/**
	 * One daemon thread per request, so pending calls do not keep the process alive; if the thread
	 * cannot be created or started, the error is logged and the listener never hears back.
	 */
	private void startRequestThread(Context context, int ssl_port, String message, ILiveOpsHTTPSCallback listener, String requestUrl){
		try{
			Thread requestThread = new LiveOpsHTTPSThread(context, requestUrl,
					message, listener, ssl_port);
			requestThread.setDaemon(true);
			requestThread.start();
		}catch(Exception ex){
			ex.printStackTrace();
			Log.e("IGAWORKS_LiveOps >> CollectionRequestManager", "CollectionRequestManager Thread Error:" + ex.getMessage());
		}
	}
	
	/**
	 * Creates the shared instance on the first call and returns the same object afterwards.
	 */
	public static BackendRequestManager getBackendRequestManager(){
		if(BackendRequestManager.instance==null){
			BackendRequestManager.instance = new BackendRequestManager();
		}
		return BackendRequestManager.instance;
	}

	/**
	 * The collection calls send params as the whole request body without checking or changing it,
	 * so the caller builds the complete JSON text.
	 */
	public void countCollection (Context context, String params, ILiveOpsHTTPSCallback listener){
		this.startRequestThread(context, BACKEND_PORT, params, listener, "https://as.service.example/v1/collections/count");
	};

	/**
	 * create and createRow differ only by endpoint; both forward the caller's body as is.
	 */
	public void createCollection (Context context, String params, ILiveOpsHTTPSCallback listener){
		this.startRequestThread(context, BACKEND_PORT, params, listener, "https://as.service.example/v1/collections/create");
	};

	public void createRowCollection (Context context, String params, ILiveOpsHTTPSCallback listener){
		this.startRequestThread(context, BACKEND_PORT, params, listener, "https://as.service.example/v1/collections/createRow");
	};

	/**
	 * Row deletion posts the caller's body to the batch endpoint rather than a row-specific one.
	 */
	public void delCollectionRow (Context context, String params,ILiveOpsHTTPSCallback listener){
		this.startRequestThread(context, BACKEND_PORT, params, listener, "https://as.service.example/v1/collections/batch");
	};

	public void enableUserPushService (Context context, String puid, Boolean enable, ILiveOpsHTTPSCallback listener){
		
		JSONObject param = new JSONObject();
		String appKey;
		
		try{
			// GET_META_DATA is needed for info.metaData to be filled; without it metaData is null
			// and the check below throws.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			
			if(info.metaData == null)
			{
				throw new Exception("LiveOps SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
			}
			
			// The first key takes precedence when both are present, and String.valueOf turns a
			// numeric value such as 12345 into "12345".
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
			// Any lookup failure, from an unknown package to a missing key, is thrown to the
			// caller as a RuntimeException on the calling thread; no request is sent and the
			// listener is not called.
			throw new RuntimeException(new Exception("LiveOps >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Are meta-data tags in application tag"));
		}
		
		// String.valueOf never returns null, so this only catches an empty value; the method then
		// returns after logging, without a request or callback.
		if(appKey.equals("")){
			Log.e("IGAWORKS_LiveOps >> BackendRequestManager >> enableUserPushService", "enableUserPushService exception: "+"LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'.");
			return;
		}
		
		try {
			param.put("appKey", appKey);
			param.put("puid", puid);
			// With org.json, putting a null Boolean removes the key, so a null enable sends no
			// enable field at all.
			param.put("enable", enable);
			// The session id is read at send time, so the body carries whichever id LiveOpsUser
			// holds when this method runs.
			param.put("sessionId", LiveOpsUser.getSessionId());
			
			// The thread is started inside the try, so if building the body fails nothing is sent
			// and the listener is not called.
			this.startRequestThread(context, BACKEND_PORT, param.toString(), listener, "https://as.service.example/v1/users/enablePushService");
		}
		catch (Exception e) {
			Log.e("Backend", "! Error on enableUserPushService: " + e.getMessage());
		}
	};

	public void getCollectionRow (Context context, String params, ILiveOpsHTTPSCallback listener){
		this.startRequestThread(context, BACKEND_PORT, params, listener, "https://as.service.example/v1/collections/getRow");
	};

	/**
	 * The gcm argument is sent as "userId"; the app key comes from the manifest.
	 */
	public void login (Context context, String puid, String gcm, ILiveOpsHTTPSCallback listener){

		JSONObject param = new JSONObject();
		String appKey;

		try{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			if(info.metaData == null)
			{
				throw new Exception("LiveOps SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
			}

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
			throw new RuntimeException(new Exception("LiveOps >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Are meta-data tags in application tag"));
		}

		if(appKey.equals("")){
			Log.e("IGAWORKS_LiveOps >> BackendRequestManager >> login", "Login exception: "+"LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'.");
			return;
		}

		try {
			param.put("appKey", appKey);
			param.put("puid", puid);
			param.put("userId", gcm);
			// deviceType is the fixed string Android in both login calls.
			param.put("deviceType", "Android");
		}
		catch (Exception e) {
			Log.e("Backend", "! Error on login: " + e.getMessage());
		}
		// The request is sent outside the try, so if a put above fails the body still goes out
		// with the fields set before the failure; for example, a failure at userId sends only
		// appKey and puid.
		this.startRequestThread(context, BACKEND_PORT, param.toString(), listener, "https://as.service.example/v1/users/login");
	};

	/**
	 * Same as login without a user id.
	 */
	public void loginWithPuid (Context context, String puid, ILiveOpsHTTPSCallback listener){

		JSONObject param = new JSONObject();
		String appKey;

		try{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			if(info.metaData == null)
			{
				throw new Exception("LiveOps SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
			}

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
			throw new RuntimeException(new Exception("LiveOps >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Are meta-data tags in application tag"));
		}

		// As in login, an empty key ends the call here without sending a request or calling the
		// listener.
		if(appKey.equals("")){
			Log.e("IGAWORKS_LiveOps >> BackendRequestManager >> loginWithPuid", "loginWithPuid exception: "+"LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'.");
			return;
		}

		try {
			param.put("appKey", appKey);
			param.put("puid", puid);
			param.put("deviceType", "Android");
		}
		catch (Exception e) {
			Log.e("Backend", "! Error on loginWithPuid: " + e.getMessage());
		}
		// Sent after the try like login, but the body has no userId field: only appKey, puid and
		// deviceType.
		this.startRequestThread(context, BACKEND_PORT, param.toString(), listener, "https://as.service.example/v1/users/loginWithPuid");
	};

	public void removeCollection (Context context, String params, ILiveOpsHTTPSCallback listener){
		this.startRequestThread(context, BACKEND_PORT, params, listener, "https://as.service.example/v1/collections/remove");
	};

	/**
	 * The params object is nested as "attrs".
	 */
	public void saveUser (Context context, String puid, JSONObject params, ILiveOpsHTTPSCallback listener){

		String appKey;

		try{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			if(info.metaData == null)
			{
				throw new Exception("LiveOps SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
			}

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
			throw new RuntimeException(new Exception("LiveOps >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Are meta-data tags in application tag"));
		}

		if(appKey.equals("")){
			Log.e("IGAWORKS_LiveOps >> BackendRequestManager >> saveUser", "saveUser exception: "+"LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'.");
			return;
		}

		try {

			JSONObject param = new JSONObject();

			param.put("appKey", appKey);
			param.put("puid", puid);
			// The attributes object is nested whole, so a params of {"level":3} arrives as
			// "attrs":{"level":3} alongside appKey, puid and sessionId.
			param.put("attrs", params);
			param.put("sessionId", LiveOpsUser.getSessionId());

			// Started inside the try, so any failure building the body means no request and no
			// callback.
			this.startRequestThread(context, BACKEND_PORT, param.toString(), listener, "https://as.service.example/v1/users/save");
		}
		catch (Exception e) {
			Log.e("Backend", "! Error on saveUser: " + e.getMessage());
		}
	};

	/**
	 * Row updates post to the save endpoint, not a separate update path.
	 */
	public void updateCollectionRow (Context context, String params, ILiveOpsHTTPSCallback listener){
		this.startRequestThread(context, BACKEND_PORT, params, listener, "https://as.service.example/v1/collections/save");
	};

	/**
	 * Unlike the other user calls, the app key comes from the caller and no manifest lookup or
	 * session id is involved; ck and subCk go out as JSON numbers under ck and sub_ck.
	 */
	public void updateConversion (Context context, String appKey, String puid, long ck, long subCk, ILiveOpsHTTPSCallback listener){
		try {
			JSONObject param = new JSONObject();
			param.put("appKey", appKey);
			param.put("puid", puid);
			param.put("ck", ck);
			param.put("sub_ck", subCk);
			
			// A failure building the body is logged and nothing is sent; the listener is not
			// called.
			this.startRequestThread(context, BACKEND_PORT, param.toString(), listener, "https://as.service.example/v1/users/updateConversion");
		}
		catch (Exception e) {
			Log.e("Backend", "! Error on updateConversion: " + e.getMessage());
		}
	};

	/**
	 * The gcm argument is sent as "registrationId", together with the current session id.
	 */
	public void updateRegistration (Context context, String puid, String gcm, ILiveOpsHTTPSCallback listener){
		
		JSONObject param = new JSONObject();
		String appKey;
		
		try{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			
			if(info.metaData == null)
			{
				throw new Exception("LiveOps SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
			}
			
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
			throw new RuntimeException(new Exception("LiveOps >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Are meta-data tags in application tag"));
		}
		
		if(appKey.equals("")){
			Log.e("IGAWORKS_LiveOps >> BackendRequestManager >> updateRegistration", "updateRegistration exception: "+"LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'.");
			return;
		}
		
		try {
			param.put("appKey", appKey);
			param.put("puid", puid);
			// The registration token goes under registrationId together with the session id; as in
			// saveUser, the request starts only if every put succeeds.
			param.put("registrationId", gcm);
			param.put("sessionId", LiveOpsUser.getSessionId());
			
			this.startRequestThread(context, BACKEND_PORT, param.toString(), listener, "https://as.service.example/v1/users/updateRegistration");
		}
		catch (Exception e) {
			Log.e("Backend", "! Error on updateRegistration: " + e.getMessage());
		}
	};
}
