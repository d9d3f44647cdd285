package android.support.v4.net;

import android.content.Context;

/**
 * Stand-in for outside code that MainActivity.onCreate calls; what it does can't be known here,
 * so it does nothing and lets onCreate run.
 */
public class MobileLinkQualityInfo {

	public static void iLLLLiiIIiIILLii(Context context) {
	}
}
