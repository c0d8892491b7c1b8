// Stand-in for the in-app billing helper's SkuDetails (com.dalvetra.iapfiles): a product's
// listing. Plain own code. The billing stand-in has no product list, so its Inventory never holds
// one of these; the type exists because the app's code names it.
package com.dalvetra.iapfiles;

public class SkuDetails {

	public String getPrice() {
		return null;
	}
}
