package com.brinoren.pompomrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.PlayBillingStandIn;
import com.unity3d.player.UnityPlayer;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** MainActivity's jobs (1-5): start, billing setup, purchase, consuming owned items, shut down. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * PUBLIC_KEY is what initInApp gets, so purchases signed with APP_KEY's private key verify,
	 * and purchases signed by any key from newKeyPair() fail verification. NO_WRAP keeps the
	 * Base64 text on one line.
	 */
	static final KeyPair APP_KEY = newKeyPair();
	static final String PUBLIC_KEY = Base64.encodeToString(APP_KEY.getPublic().getEncoded(), Base64.NO_WRAP);

	/**
	 * Wraps the checked exception so the method can initialise a static field. Every Java platform
	 * must offer RSA, so the AssertionError only marks a broken runtime.
	 */
	static KeyPair newKeyPair() {
		try {
			return KeyPairGenerator.getInstance("RSA").generateKeyPair();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh controller.
	 * shutDownUnbindsTheBillingService uses this same controller to destroy the activity.
	 */
	final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

	MainActivity start() {
		return controller.setup().get();
	}

	/**
	 * The purchase JSON is signed with signer's private key, so a signer other than APP_KEY yields
	 * a forged purchase.
	 */
	void own(PlayBillingStandIn billing, String sku, String payload, String token, KeyPair signer) throws Exception {
		String json = Host.purchaseJson(sku, payload, token);
		billing.addOwnedPurchase(json, Host.sign(signer.getPrivate(), json));
	}

	@Test
	public void startsUnderUnity() {
		assertSame(start(), UnityPlayer.currentActivity);
	}

	@Test
	public void setupAndConsumeItemConsumeOnlyCorrectlySignedPurchases() throws Exception {
		// Purchases are owned before start, so the consume pass that initInApp runs sees them in
		// the order they were added.
		PlayBillingStandIn billing = Host.bindPlayStore();
		own(billing, "gems", "p1", "t1", APP_KEY);
		own(billing, "forged", "p2", "t2", newKeyPair());
		MainActivity activity = start();
		activity.initInApp(PUBLIC_KEY, false);
		// Only two messages are expected: the forged purchase gets no consume result at all.
		Host.idleUntil(() -> Host.unity().size() == 2);
		assertEquals(Arrays.asList("InAppManager.InAppInitResult(true)",
				"InAppManager.InAppConsumeResult({\"Result\":0,\"Sku\":\"gems\",\"DeveloperPayload\":\"p1\"})"), Host.unity());

		// This purchase is added after setup, so only consumeItem can consume it.
		own(billing, "coins", "p3", "t3", APP_KEY);
		activity.consumeItem();
		Host.idleUntil(() -> Host.unity().size() == 3);
		assertEquals("InAppManager.InAppConsumeResult({\"Result\":0,\"Sku\":\"coins\",\"DeveloperPayload\":\"p3\"})",
				Host.unity().get(2));
		// The forged purchase must stay owned through both consume passes, and it must be the only
		// one left.
		assertEquals(Arrays.asList("forged"), billing.getPurchases(3, "", "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
	}

	@Test
	public void setupFailsWithoutBillingService() throws Exception {
		// With binding refused, the failure is reported at once: the assertion below needs no
		// idling.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		start().initInApp(PUBLIC_KEY, false);
		assertEquals(Arrays.asList("InAppManager.InAppInitResult(false)"), Host.unity());
	}

	@Test
	public void consumeItemReportsTheFailureWhenTheInventoryCantBeRead() throws Exception {
		// Response code 6 from getPurchases must reach Unity as the consume Result, with no Sku or
		// payload.
		Host.bindPlayStore(new PlayBillingStandIn(RuntimeEnvironment.getApplication()) {
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", 6);
				return answer;
			}
		});
		start().initInApp(PUBLIC_KEY, false);
		Host.idleUntil(() -> Host.unity().size() == 2);
		assertEquals("InAppManager.InAppConsumeResult({\"Result\":6})", Host.unity().get(1));
	}

	@Test
	public void purchaseScreenAnswersReachUnity() throws Exception {
		Host.bindPlayStore();
		MainActivity activity = start();
		activity.initInApp(PUBLIC_KEY, false);
		Host.idleUntil(() -> Host.unity().size() == 1);
		String json = Host.purchaseJson("gems", "p9", "t9");

		String signature = Host.sign(APP_KEY.getPrivate(), json);
		// The answers come in order: cancelled with no data (-1005), correctly signed (0), then
		// signed by a foreign key (-1003). Message 0 is the init result.
		Intent[] answers = {
				null,
				new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
						.putExtra("INAPP_DATA_SIGNATURE", signature),
				new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
						.putExtra("INAPP_DATA_SIGNATURE", Host.sign(newKeyPair().getPrivate(), json)) };
		for (Intent answer : answers) {
			activity.purchaseItem("gems", "p9");
			// Each purchaseItem starts a new request; its own code is read back so the answer goes
			// to that request.
			int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
			shadowOf(activity).callOnActivityResult(requestCode,
					answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
		}
		assertEquals("InAppManager.PurchaseResult({\"Result\":-1005})", Host.unity().get(1));
		String bought = Host.unity().get(2);
		assertTrue(bought.startsWith("InAppManager.PurchaseResult("));
		// Strips the "InAppManager.PurchaseResult(" prefix and the final ")" to leave the JSON.
		JSONObject result = new JSONObject(bought.substring(bought.indexOf('(') + 1, bought.length() - 1));
		assertEquals(0, result.getInt("Result"));
		// Expects Host.purchaseJson to derive the order id "order-t9" from token "t9".
		assertEquals("order-t9", result.getString("OrderId"));
		assertEquals("gems", result.getString("Sku"));
		assertEquals("p9", result.getString("developerPayload"));
		assertEquals(json, result.getString("purchaseData"));
		assertEquals(signature, result.getString("signature"));
		assertEquals("InAppManager.PurchaseResult({\"Result\":-1003})", Host.unity().get(3));
	}

	@Test
	public void shutDownUnbindsTheBillingService() throws Exception {
		Host.bindPlayStore();
		start().initInApp(PUBLIC_KEY, false);
		controller.pause().stop().destroy();
		// Exactly one unbound connection is expected, the billing one, after destroy.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
