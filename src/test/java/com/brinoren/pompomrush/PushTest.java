package com.brinoren.pompomrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push receipt (job 15), as ordered GCM broadcasts through the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	final Application app = RuntimeEnvironment.getApplication();
	Integer passedOnCode;

	/** Sends the push as GCM would; returns the service it was handed to, or null. */
	Intent deliver(Intent push) throws Exception {
		app.sendOrderedBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()),
				null, new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						passedOnCode = getResultCode();
					}
				}, null, Activity.RESULT_OK, null, null);
		Host.idleUntil(() -> true);
		List<Intent> started = shadowOf(app).getAllStartedServices();
		return started.isEmpty() ? null : started.get(started.size() - 1);
	}

	@Test
	public void liveOpsPushGoesToTheAppsService() throws Exception {
		Intent service = deliver(new Intent().putExtra("com.igaworks.liveops.sender.id", "true").putExtra("message", "hi"));
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		System.out.println("code " + passedOnCode);
	}

	@Test
	public void otherSendersPushIsPassedOn() throws Exception {
		assertNull(deliver(new Intent().putExtra("from", "12345")));
		assertEquals(Integer.valueOf(Activity.RESULT_OK), passedOnCode);
	}
}
