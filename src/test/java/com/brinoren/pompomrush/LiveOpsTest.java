package com.brinoren.pompomrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.igaworks.liveops.common.BackendRequestManager;
import com.igaworks.liveops.common.ILiveOpsHTTPSCallback;
import com.igaworks.liveops.common.LiveOpsLogger;
import com.igaworks.liveops.common.LiveOpsNetConfiguration;
import com.igaworks.liveops.common.PushServiceRequestManager;
import com.igaworks.liveops.core.LiveOpsUser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.LiveOpsServer;

/** The LiveOps client's jobs (10, 11, 13, 14, 16, 17) against the LiveOps server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveOpsTest {

	/**
	 * JUnit creates a new instance per test, so answers and failures start empty each time.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	final BackendRequestManager backend = BackendRequestManager.getBackendRequestManager();
	final List<String> answers = new ArrayList<String>();
	final List<Exception> failures = new ArrayList<Exception>();
	LiveOpsServer server;

	/** Keeps each answer, and fails unless it comes on the main thread. */
	final ILiveOpsHTTPSCallback listener = (response, e) -> {
		// Fails inside the callback if an answer arrives off the main thread.
		assertTrue(Looper.getMainLooper().isCurrentThread());
		answers.add(response);
	};

	@After
	public void stopServer() {
		// server stays null in tests that need no server.
		if (server != null) {
			server.stop();
		}
	}

	/** The body of the next request the server got at the path, once its answer reached the listener. */
	JSONObject received(String path) throws Exception {
		// Waits up to 10 seconds for a request. The answer awaited is the recorded request's own
		// text.
		JSONObject request = server.requests.poll(10, TimeUnit.SECONDS);
		assertEquals(path, request.getString("path"));
		Host.idleUntil(() -> answers.contains(request.toString()));
		return new JSONObject(request.getString("request"));
	}

	/** The manifest's meta-data, as the code reads it. */
	Bundle metaData() {
		// Changing this bundle changes what the code under test reads on its next call.
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
	}

	@Test
	public void userRequestsReachTheServer() throws Exception {
		server = new LiveOpsServer();
		// Set before saveUser, whose body must carry the session id.
		LiveOpsUser.setSessionId("session-1");

		backend.login(app, "puid-1", "user-1", listener);
		JSONObject login = received("/v1/users/login");
		// login sends the manifest's app key, while updateConversion sends the key its caller
		// passes.
		assertEquals("YOUR_IGAWORKS_APP_KEY", login.getString("appKey"));
		assertEquals("puid-1", login.getString("puid"));
		assertEquals("user-1", login.getString("userId"));
		assertEquals("Android", login.getString("deviceType"));

		backend.loginWithPuid(app, "puid-1", listener);
		assertEquals("puid-1", received("/v1/users/loginWithPuid").getString("puid"));

		backend.saveUser(app, "puid-1", new JSONObject().put("level", 3), listener);
		JSONObject save = received("/v1/users/save");
		assertEquals(3, save.getJSONObject("attrs").getInt("level"));
		assertEquals("session-1", save.getString("sessionId"));

		backend.enableUserPushService(app, "puid-1", true, listener);
		assertTrue(received("/v1/users/enablePushService").getBoolean("enable"));

		backend.updateRegistration(app, "puid-1", "reg-1", listener);
		assertEquals("reg-1", received("/v1/users/updateRegistration").getString("registrationId"));

		backend.updateConversion(app, "caller-key", "puid-1", 101, 7, listener);
		JSONObject conversion = received("/v1/users/updateConversion");
		assertEquals("caller-key", conversion.getString("appKey"));
		assertEquals(7, conversion.getLong("sub_ck"));
	}

	@Test
	public void userRequestsNeedTheAppKey() throws Exception {
		server = new LiveOpsServer();
		// With an empty key login neither throws nor sends. With the key removed, saveUser throws.
		metaData().putString("igaworks_app_key", "");
		backend.login(app, "puid-1", "user-1", listener);
		metaData().remove("igaworks_app_key");
		assertThrows(RuntimeException.class, () -> backend.saveUser(app, "puid-1", new JSONObject(), listener));
		// One second without a request counts as nothing having been sent.
		assertNull(server.requests.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void collectionParamsReachTheirPathUnchanged() throws Exception {
		server = new LiveOpsServer();
		String params = "{\"collection\":\"scores\",\"row\":{\"score\":10}}";
		backend.countCollection(app, params, listener);
		// Each collection call sends params unchanged and only the path differs. delCollectionRow
		// goes to /batch and updateCollectionRow to /save.
		assertEquals(params, received("/v1/collections/count").toString());
		backend.createCollection(app, params, listener);
		received("/v1/collections/create");
		backend.createRowCollection(app, params, listener);
		received("/v1/collections/createRow");
		backend.delCollectionRow(app, params, listener);
		received("/v1/collections/batch");
		backend.getCollectionRow(app, params, listener);
		received("/v1/collections/getRow");
		backend.removeCollection(app, params, listener);
		received("/v1/collections/remove");
		backend.updateCollectionRow(app, params, listener);
		assertEquals(params, received("/v1/collections/save").toString());
	}

	@Test
	public void pushRegistrationReachesThePushServer() throws Exception {
		server = new LiveOpsServer();
		PushServiceRequestManager.getPushRequestManager().upsertRegistration(app, "key-1", "puid-1", "vip", "reg-1", listener);
		JSONObject body = received("/v1/push/upsertRegistration");
		// Exact text is compared, so the key order appKey, tag, puid, registrationId is part of
		// the check.
		assertEquals("{\"appKey\":\"key-1\",\"tag\":\"vip\",\"puid\":\"puid-1\",\"registrationId\":\"reg-1\"}", body.toString());
	}

	@Test
	public void failureReachesTheListenerWithTheException() throws Exception {
		// No server is started, so the request fails and the listener gets a null response with
		// the exception.
		backend.countCollection(app, "{}", (response, e) -> {
			answers.add(response);
			failures.add(e);
		});
		Host.idleUntil(() -> !failures.isEmpty());
		assertNull(answers.get(0));
		assertNotNull(failures.get(0));
	}

	@Test
	public void commercialLogsPrintOnlyInTestMode() throws Exception {
		// Outside test mode an info line is hidden. Passing false logs it regardless of mode.
		LiveOpsLogger.logging(app, "LiveOpsTest", "hidden", LiveOpsLogger.LOG_I);
		LiveOpsLogger.logging(app, "LiveOpsTest", "always", LiveOpsLogger.LOG_E, false);
		metaData().putString("liveops_logger_mode", "test");
		LiveOpsLogger.logging(app, "LiveOpsTest", "shown", LiveOpsLogger.LOG_W);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LiveOpsTest");
		assertEquals(2, logs.size());
		assertEquals("always", logs.get(0).msg);
		assertEquals(Log.ERROR, logs.get(0).type);
		assertEquals("shown", logs.get(1).msg);
		assertEquals(Log.WARN, logs.get(1).type);
		// With meta-data null nothing is logged and no exception escapes.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		LiveOpsLogger.logging(app, "LiveOpsTest", "no meta-data", LiveOpsLogger.LOG_I);
		assertEquals(2, ShadowLog.getLogsForTag("LiveOpsTest").size());
	}

	@Test
	public void serverErrorText() {
		// A code without text, such as 0, gives the fallback message.
		assertEquals("CANT_FIND_DOCUMENT", LiveOpsNetConfiguration.getServerErrorMsg(1));
		assertEquals("INVALID_SESSION", LiveOpsNetConfiguration.getServerErrorMsg(6));
		assertEquals("Unknown error Code", LiveOpsNetConfiguration.getServerErrorMsg(0));
	}
}
