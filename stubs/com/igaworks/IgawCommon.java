package com.igaworks;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's entry class (the ad service is not rebuilt here): it keeps what it is
 * told, so a run or a test can see that each call reached it.
 */
public class IgawCommon {

	public static Context application;
	public static String userId;
	public static boolean inSession;

	public static void startApplication(Context context) {
		application = context;
		Log.i("IgawCommon", "startApplication");
	}

	public static void setUserId(String id) {
		userId = id;
		Log.i("IgawCommon", "setUserId " + id);
	}

	public static void startSession(Context context) {
		inSession = true;
		Log.i("IgawCommon", "startSession");
	}

	public static void endSession() {
		inSession = false;
		Log.i("IgawCommon", "endSession");
	}
}
