// Stand-in for the in-app billing helper's Inventory (com.dalvetra.iapfiles): the products a
// user owns, as answered by IabHelper.queryInventoryAsync. Plain own code. It holds no product
// details (the billing stand-in has no product list), so getSkuDetails gives null.
package com.dalvetra.iapfiles;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	Inventory(Map<String, Purchase> owned) {
		purchases.putAll(owned);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return null;
	}

	public boolean hasDetails(String sku) {
		return false;
	}
}
