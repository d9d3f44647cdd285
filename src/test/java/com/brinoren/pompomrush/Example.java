package com.brinoren.pompomrush;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;

import com.igaworks.coupon.IgawCoupon;
import com.igaworks.coupon.unity.plugin.CouponUnityPlugin;
import com.igaworks.cpe.IgawCpe;
import com.igaworks.liveops.common.AdbrixRequestManager;
import com.igaworks.liveops.common.BackendRequestManager;
import com.igaworks.unity.plugin.CommonUnityPlugin;

import java.security.KeyPairGenerator;

import standin.LiveOpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches MainActivity as Android's launcher would, under the stand-ins, and makes the
 * calls the game's scripts make; the log shows what Unity receives. Run it with the README's start
 * command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		// Sends all log output, including what Unity receives, to the console.
		ShadowLog.stream = System.out;
		Host.bindPlayStore();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();

		// A fresh key on every run. Its private half is discarded, so the example uses only setup,
		// a cancelled purchase and a consume.
		String publicKey = Base64.encodeToString(
				KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
		activity.initInApp(publicKey, true);
		// Counts the app's "Query inventory finished." log lines, which appear once per inventory
		// query.
		Host.idleUntil(() -> inventoryQueries() == 1);

		activity.purchaseItem("gem_pack", "payload-1");
		Host.idleUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
		System.out.println("The purchase screen is answered: cancelled");
		// The request code is taken from the recorded intent-sender request so
		// handleActivityResult accepts the result.
		shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
				Activity.RESULT_CANCELED, null);

		activity.consumeItem();
		Host.idleUntil(() -> inventoryQueries() == 2);

		CommonUnityPlugin.startApplication();
		CommonUnityPlugin.setUserId("player-1");
		CommonUnityPlugin.startSession();
		CommonUnityPlugin.startLogging();
		CommonUnityPlugin.setIgawRewardServerReceiver();
		// Waits until the plugin has registered its reward listener before a reward is handed in.
		Host.idleUntil(() -> IgawCpe.rewardListener != null);
		System.out.println("The ad server hands in a reward");
		IgawCpe.rewardListener.onIgawRewardResponse("{\"reward\":\"gem\",\"quantity\":10}");
		CommonUnityPlugin.endSession();

		// WELCOME is issued before it is checked. NOSUCHCODE never is.
		IgawCoupon.issue("WELCOME");
		CouponUnityPlugin.checkCoupon("WELCOME");
		CouponUnityPlugin.checkCoupon("NOSUCHCODE");
		CouponUnityPlugin.showCouponDialog(false);
		Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// DIALOG is issued only once the dialog shows, just before the code is typed.
		IgawCoupon.issue("DIALOG");
		System.out.println("DIALOG is typed into the coupon dialog and sent");
		((EditText) dialog.findViewById(android.R.id.edit)).setText("DIALOG");
		dialog.findViewById(android.R.id.button1).performClick();
		System.out.println("Coupon dialog showing: " + dialog.isShowing());

		LiveOpsServer server = new LiveOpsServer();
		try {
			BackendRequestManager backend = BackendRequestManager.getBackendRequestManager();
			backend.login(activity, "puid-1", "player-1", Example::printAnswer);
			// answers counts every LiveOps answer, so each wait is for the next one.
			Host.idleUntil(() -> answers == 1);
			backend.countCollection(activity, "{\"collection\":\"scores\"}", Example::printAnswer);
			Host.idleUntil(() -> answers == 2);

			System.out.println("A LiveOps push arrives as an ordered GCM broadcast");
			Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(activity.getPackageName())
					.putExtra("com.igaworks.liveops.sender.id", "true").putExtra("message", "Double gems today!")
					.putExtra("ck", "101").putExtra("sub_ck", "7");
			// Clearing the list makes the next started service the one the push receiver starts.
			shadowOf(activity.getApplication()).clearStartedServices();
			// This final receiver runs last and reads the result code left by earlier receivers,
			// which shows whether the broadcast was passed on.
			activity.sendOrderedBroadcast(push, null, new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					passedOn = getResultCode() == Activity.RESULT_OK;
				}
			}, null, Activity.RESULT_OK, null, null);
			Host.idleUntil(() -> true);
			System.out.println("Push passed on to other receivers: " + passedOn);
			Intent started = shadowOf(activity.getApplication()).getNextStartedService();
			System.out.println("Push handed to " + started.getComponent().getClassName());
			// Robolectric records started services but does not run them, so the service is run
			// here by hand.
			Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
			Notification shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
					.getAllNotifications().get(0);
			System.out.println("Notification: " + shadowOf(shown).getContentText());
			AdbrixRequestManager.getInstance().completeTrackingSession(activity, Example::printAnswer);
			Host.idleUntil(() -> answers == 3);
		} finally {
			server.stop();
		}

		controller.pause().stop().destroy();
	}

	static long inventoryQueries() {
		return ShadowLog.getLogsForTag("PomPomRush").stream().filter(l -> l.msg.equals("Query inventory finished.")).count();
	}

	static boolean passedOn;
	static int answers;

	static void printAnswer(String response, Exception e) {
		System.out.println("LiveOps answer: " + response + (e == null ? "" : ", " + e));
		answers++;
	}
}
