package com.igaworks.liveops.pushservice;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the ck and sub_ck of the last LiveOps push received in the app's SharedPreferences. */
public class LiveOpsPushService {

	private static final LiveOpsPushService instance = new LiveOpsPushService();

	public static LiveOpsPushService framework() {
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("liveops_push", Context.MODE_PRIVATE);
	}

	public void setCk(Context context, long ck, long sck) {
		// commit writes synchronously, so ck and sub_ck are on disk together before the caller
		// goes on.
		prefs(context).edit().putLong("ck", ck).putLong("sub_ck", sck).commit();
	}

	public long getCk(Context context) {
		// Returns 0 when no push has been stored.
		return prefs(context).getLong("ck", 0);
	}

	public long getSck(Context context) {
		return prefs(context).getLong("sub_ck", 0);
	}
}
