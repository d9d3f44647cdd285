package com.brinoren.pompomrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.igaworks.IgawCommon;
import com.igaworks.coupon.IgawCoupon;
import com.igaworks.coupon.unity.plugin.CouponUnityPlugin;
import com.igaworks.cpe.IgawCpe;
import com.igaworks.unity.plugin.CommonUnityPlugin;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The Unity plug-ins' jobs (6-9), called as the game's scripts call them, under MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginsTest {

	/**
	 * Set up before each test, so UnityPlayer.currentActivity is this activity.
	 * adSdkCallsReachTheSdk expects the SDK to receive it as the application.
	 */
	final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

	@Test
	public void adSdkCallsReachTheSdk() {
		CommonUnityPlugin.startApplication();
		CommonUnityPlugin.setUserId("player-7");
		CommonUnityPlugin.startSession();
		CommonUnityPlugin.startLogging();
		// The calls take effect only after the main looper runs, so it is idled before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(activity, IgawCommon.application);
		assertEquals("player-7", IgawCommon.userId);
		assertTrue(IgawCommon.inSession);
		// isLogging is kept by the plug-in itself, not by the SDK.
		assertTrue(CommonUnityPlugin.isLogging);
		CommonUnityPlugin.endSession();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(IgawCommon.inSession);
	}

	@Test
	public void rewardReachesUnity() {
		CommonUnityPlugin.setIgawRewardServerReceiver();
		shadowOf(Looper.getMainLooper()).idle();
		// Hands over a reward as the ad server would. The plug-in must forward its JSON to Unity
		// unchanged.
		IgawCpe.rewardListener.onIgawRewardResponse("{\"reward\":5}");
		assertEquals(Arrays.asList("OfferWallUIManager.RewardReceiver({\"reward\":5})"), Host.unity());
	}

	@Test
	public void couponCheckReportsEachResult() {
		// IgawCoupon keeps codes in a static map, so each test issues its own code. Each code is
		// good once, and an empty code fails.
		IgawCoupon.issue("CHECK1");
		CouponUnityPlugin.checkCoupon("CHECK1");
		CouponUnityPlugin.checkCoupon("CHECK1");
		CouponUnityPlugin.checkCoupon("");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(
				"IgaworksUnityPluginAOS.onSendCouponSucceedForUnity(Coupon code CHECK1 accepted)",
				"IgaworksUnityPluginAOS.onSendCouponFailedForUnity(Coupon code CHECK1 is already used)",
				"IgaworksUnityPluginAOS.onSendCouponFailedForUnity(No coupon code given)"), Host.unity());
	}

	@Test
	public void couponDialogStaysOnFailureAndClosesOnSuccess() {
		IgawCoupon.issue("DIALOG1");
		CouponUnityPlugin.showCouponDialog(true);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText code = dialog.findViewById(android.R.id.edit);
		code.setText("WRONG");
		dialog.findViewById(android.R.id.button1).performClick();
		// A failed code must leave the dialog open; only a success closes it.
		assertTrue(dialog.isShowing());
		code.setText("DIALOG1");
		dialog.findViewById(android.R.id.button1).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList(
				"IgaworksUnityPluginAOS.onSendCouponFailedForUnity(Unknown coupon code WRONG)",
				"IgaworksUnityPluginAOS.onSendCouponSucceedForUnity(Coupon code DIALOG1 accepted)"), Host.unity());
	}
}
