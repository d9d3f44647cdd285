package com.igaworks.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the ad SDK's device id manager: one random id a device, made on first use and kept
 * in the app's SharedPreferences.
 */
public class DeviceIDManger {

	private static DeviceIDManger instance;

	public static DeviceIDManger getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceIDManger();
		}
		return instance;
	}

	public String getAESPuid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("igaw_device", Context.MODE_PRIVATE);
		String puid = prefs.getString("puid", null);
		if (puid == null) {
			puid = UUID.randomUUID().toString();
			prefs.edit().putString("puid", puid).commit();
		}
		return puid;
	}
}
