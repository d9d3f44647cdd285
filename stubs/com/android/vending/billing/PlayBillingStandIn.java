package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Play Store's in-app billing service: it answers as for a user who has paid for
 * nothing. In-app billing is supported; nothing is owned unless the host's own call to
 * addOwnedPurchase adds a purchase; getBuyIntent gives a buy intent; consumePurchase drops an
 * owned purchase.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {

	private final Context context;

	/** Owned purchases by purchase token: sku, purchase JSON and signature. */
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	public PlayBillingStandIn(Context context) {
		this.context = context;
	}

	public synchronized void addOwnedPurchase(String purchaseJson, String signature) throws JSONException {
		JSONObject purchase = new JSONObject(purchaseJson);
		owned.put(purchase.getString("purchaseToken"),
				new String[] { purchase.getString("productId"), purchaseJson, signature });
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT",
				PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	/**
	 * Ignores type and continuation token and returns every owned purchase at once with no
	 * INAPP_CONTINUATION_TOKEN; the Play Store can split its list across pages.
	 */
	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			skus.add(purchase[0]);
			data.add(purchase[1]);
			signatures.add(purchase[2]);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	/** 0 when the purchase was owned and is now dropped, 8 (item not owned) otherwise. */
	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}
}
