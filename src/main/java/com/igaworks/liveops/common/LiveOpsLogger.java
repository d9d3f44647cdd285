/*
 * Writes messages to the Android log at one of five levels. By default a message is written only
 * when the app's manifest meta-data sets liveops_logger_mode to "test"; passing false for
 * isCommercialLog skips that check and always logs.
 */
package com.igaworks.liveops.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class LiveOpsLogger {

	public static final int LOG_E = 0;
	public static final int LOG_W = 1;
	public static final int LOG_I = 2;
	public static final int LOG_D = 3;
	public static final int LOG_V = 4;
	
	/**
	 * Overwritten with the app's package info on every call that checks the meta-data gate.
	 */
	public static ApplicationInfo appInfo;

	public static void logging(Context context, String tagName, String logMessage, int logLevel){
		logging(context, tagName, logMessage, logLevel, true);
	}
	
	public static void logging(Context context, String tagName, String logMessage, int logLevel, boolean isCommercialLog) {
		
		if(isCommercialLog){
			String loggerMode = null;
			try {
				appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				loggerMode = appInfo.metaData == null ? null : (String)appInfo.metaData.get("liveops_logger_mode");
			} catch (PackageManager.NameNotFoundException e) {}
			
			// A missing key, a missing meta-data bundle, an unresolved package name or any value
			// other than "test" returns without logging.
			if (loggerMode != null && loggerMode.equals("test")) {
			} 
			else {
				return;
			}
		}
		
		// Levels outside 0–4 are dropped without output.
		switch (logLevel) {
		case LOG_E:
			Log.e(tagName, logMessage);
			break;
		case LOG_W:
			Log.w(tagName, logMessage);
			break;
		case LOG_I:
			Log.i(tagName, logMessage);
			break;
		case LOG_D:
			Log.d(tagName, logMessage);
			break;
		case LOG_V:
			Log.v(tagName, logMessage);
			break;
		default:
			break;
		}
		
	}
	
}
