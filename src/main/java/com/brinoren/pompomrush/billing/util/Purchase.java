package com.brinoren.pompomrush.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One in-app purchase, as the billing service describes it in its purchase JSON. */
public class Purchase {

	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final String orderId;
	private final String sku;
	private final String developerPayload;
	private final String token;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		// The unparsed JSON is kept because it is exactly the text the signature covers.
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		// A missing field becomes an empty string through optString, so these getters never return
		// null.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		orderId = o.optString("orderId");
		sku = o.optString("productId");
		developerPayload = o.optString("developerPayload");
		token = o.optString("purchaseToken");
	}

	public String getItemType() {
		return itemType;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + originalJson;
	}
}
