package com.igaworks.core;

import android.content.Context;
import android.util.Log;

/** Stand-in for the ad SDK's logger: prints the message under the tag at the given level. */
public class IgawLogger {

	public static void Logging(Context context, String tag, String message, int level, boolean isTrue) {
		Log.println(level, tag, message);
	}
}
