package com.brinoren.pompomrush;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.PlayBillingStandIn;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** What the tests and the example do in the host's place: the Play Store's bind, waiting, signing. */
class Host {

	/** Binds a billing stand-in for the Play service's intent, as the Play Store would. */
	static PlayBillingStandIn bindPlayStore() {
		// Uses the application Robolectric provides for the test.
		return bindPlayStore(new PlayBillingStandIn(RuntimeEnvironment.getApplication()));
	}

	static PlayBillingStandIn bindPlayStore(PlayBillingStandIn billing) {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
		return billing;
	}

	/** Runs the main looper until the condition holds; background threads post to it meanwhile. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 rounds with a 10 ms sleep, about 10 seconds, before the wait fails.
		for (int i = 0; i < 1000; i++) {
			// Idling before the check runs already-queued posts, so a condition already met
			// returns without sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** What Unity has received: "object.method(message)" each. */
	static List<String> unity() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// Only INFO lines under tag Unity count as messages to Unity.
			if (item.type == Log.INFO) {
				messages.add(item.msg);
			}
		}
		return messages;
	}

	/** A purchase JSON as the Play Store writes it. */
	static String purchaseJson(String sku, String payload, String token) {
		// orderId is derived from the token; for example, token t1 gives order-t1.
		return "{\"orderId\":\"order-" + token + "\",\"packageName\":\"com.brinoren.pompomrush\",\"productId\":\""
				+ sku + "\",\"purchaseState\":0,\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"" + token + "\"}";
	}

	static String sign(PrivateKey key, String data) throws Exception {
		// Uses the same algorithm and UTF-8 bytes as IabHelper.verifyPurchase, so the matching
		// private key gives a signature that verifies.
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
