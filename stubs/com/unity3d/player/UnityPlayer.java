package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's player (the engine is not rebuilt here): it holds the current activity,
 * and UnitySendMessage logs what the game's scripts would receive under the tag "Unity".
 */
public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String objectName, String methodName, String message) {
		Log.i("Unity", objectName + "." + methodName + "(" + message + ")");
	}
}
