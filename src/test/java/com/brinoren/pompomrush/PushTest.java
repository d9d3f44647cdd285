package com.brinoren.pompomrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igaworks.core.DeviceIDManger;
import com.igaworks.core.RequestParameter;
import com.igaworks.liveops.common.AdbrixRequestManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LiveOpsServer;

/** Push receipt (job 15) through the manifest's receiver, and the push's tracking (job 12). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by the final receiver. The tests expect null when the app's receiver keeps the
	 * push, and RESULT_OK when the push is passed on.
	 */
	Integer passedOnCode;

	/** Sends the push as GCM would; returns the service it was handed to, or null. */
	Intent deliver(Intent push) throws Exception {
		// Cleared first, so getNextStartedService returns only a service this delivery started,
		// never one from an earlier call.
		shadowOf(app).clearStartedServices();
		// The action and the package-name category match what GCM sends. RESULT_OK is the starting
		// result code that a passed-on push keeps.
		app.sendOrderedBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()),
				null, new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						passedOnCode = getResultCode();
					}
				}, null, Activity.RESULT_OK, null, null);
		Host.idleUntil(() -> true);
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void liveOpsAndOwnSenderPushesGoToTheAppsService() throws Exception {
		Intent liveOps = deliver(new Intent().putExtra("com.igaworks.liveops.sender.id", "true"));
		assertEquals(GCMIntentService.class.getName(), liveOps.getComponent().getClassName());
		assertNull(passedOnCode);
		// "YOUR_GCM_SENDER_ID" is the one "from" value the app keeps; otherSendersPushIsPassedOn
		// shows any other sender goes on.
		Intent own = deliver(new Intent().putExtra("from", "YOUR_GCM_SENDER_ID"));
		assertEquals(GCMIntentService.class.getName(), own.getComponent().getClassName());
		assertNull(passedOnCode);
	}

	@Test
	public void otherSendersPushIsPassedOn() throws Exception {
		assertNull(deliver(new Intent().putExtra("from", "12345")));
		assertEquals(Integer.valueOf(Activity.RESULT_OK), passedOnCode);
	}

	@Test
	public void pushWithoutExtrasStillReachesTheService() throws Exception {
		// A push with no extras both starts the service and is passed on.
		assertEquals(GCMIntentService.class.getName(), deliver(new Intent()).getComponent().getClassName());
		assertEquals(Integer.valueOf(Activity.RESULT_OK), passedOnCode);
	}

	@Test
	public void serviceShowsThePushAndItsTrackingSendsItsCk() throws Exception {
		Intent push = deliver(new Intent().putExtra("com.igaworks.liveops.sender.id", "true")
				.putExtra("message", "Double gems").putExtra("ck", "101").putExtra("sub_ck", "7"));
		// Robolectric records started services without running them, so the service is built and
		// run here on the delivered intent.
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals("Double gems", shadowOf(shown.get(0)).getContentText());

		// The tracking body must carry this number as adbrix_user_no.
		RequestParameter.getATRequestParameter(app).adbrixUserNo = 42;
		LiveOpsServer server = new LiveOpsServer();
		try {
			// Sends the ck and sub_ck of the push handled above. The callback is ignored, and the
			// server's queue is read instead.
			AdbrixRequestManager.getInstance().completeTrackingSession(app, (response, e) -> { });
			// Null after 10 seconds without a request, which fails the test at the next line.
			JSONObject request = server.requests.poll(10, TimeUnit.SECONDS);
			assertEquals("/v1/Message/PushTrackingComplete", request.getString("path"));
			JSONObject body = new JSONObject(request.getString("request"));
			assertEquals("YOUR_IGAWORKS_APP_KEY", body.getString("ak"));
			// With isEncode false, "json" holds plain JSON text.
			assertFalse(body.getBoolean("isEncode"));
			JSONObject json = new JSONObject(body.getString("json"));
			assertEquals("YOUR_IGAWORKS_APP_KEY", json.getString("ak"));
			// The push gave ck "101" as a string; the tracking body must carry it as the number
			// 101.
			assertEquals(101, json.getLong("ck"));
			assertEquals(7, json.getLong("sub_ck"));
			assertEquals(DeviceIDManger.getInstance(app).getAESPuid(app), json.getString("puid"));
			assertEquals(42, json.getLong("adbrix_user_no"));
		} finally {
			// Frees port 443 even when an assertion fails, so a later server can bind it.
			server.stop();
		}
	}
}
