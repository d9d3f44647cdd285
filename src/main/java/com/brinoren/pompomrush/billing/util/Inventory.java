package com.brinoren.pompomrush.billing.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The purchases the user owns, by sku, as IabHelper.queryInventoryAsync found them. */
public class Inventory {

	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		// Keyed by sku, so a second purchase of the same sku replaces the first. Insertion order
		// is kept for getAllOwnedSkus.
		purchases.put(purchase.getSku(), purchase);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public List<String> getAllOwnedSkus(String itemType) {
		List<String> skus = new ArrayList<String>();
		for (Purchase purchase : purchases.values()) {
			if (purchase.getItemType().equals(itemType)) {
				skus.add(purchase.getSku());
			}
		}
		return skus;
	}
}
