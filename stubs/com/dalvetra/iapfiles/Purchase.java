// Stand-in for the in-app billing helper's Purchase (com.dalvetra.iapfiles): an owned product.
// Plain own code; only the product id, which is all the app reads.
package com.dalvetra.iapfiles;

public class Purchase {

	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
