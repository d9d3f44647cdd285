package com.igaworks.liveops.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/** The app's push service extends this: each message it is given goes to onMessage. */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String name) {
		super(name);
	}

	/** Starts the named service of the app with the message. */
	static void runIntentInService(Context context, Intent intent, String className) {
		// Naming a class of this app makes the intent start only that service.
		intent.setClassName(context, className);
		context.startService(intent);
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		// Runs on IntentService's worker thread one intent at a time, so onMessage may block.
		onMessage(getApplicationContext(), intent);
	}

	protected abstract void onMessage(Context context, Intent intent);
}
