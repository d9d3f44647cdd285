package com.igaworks.core;

import android.content.Context;

/**
 * Stand-in for the ad SDK's request parameters: the ad server's user number, 0 until the host
 * sets the one its ad server assigned.
 */
public class RequestParameter {

	private static RequestParameter instance;

	public long adbrixUserNo;

	public static RequestParameter getATRequestParameter(Context context) {
		if (instance == null) {
			instance = new RequestParameter();
		}
		return instance;
	}

	public long getADBrixUserNo() {
		return adbrixUserNo;
	}
}
