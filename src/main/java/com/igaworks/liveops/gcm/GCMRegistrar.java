package com.igaworks.liveops.gcm;

import android.content.Context;

/** Keeps the class name of the receiver that GCM retries go to. */
public final class GCMRegistrar {

	/**
	 * Static and held in memory only, so the name is lost when the process ends.
	 */
	private static String sRetryReceiverClassName;

	static void setRetryReceiverClassName(Context context, String className) {
		sRetryReceiverClassName = className;
	}
}
