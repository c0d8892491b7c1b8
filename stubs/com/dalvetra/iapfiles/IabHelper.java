// Stand-in for the in-app billing helper IabHelper (com.dalvetra.iapfiles, the app's copy of
// Google's Play billing sample helper). Plain own code written from the app's calls. It answers
// unpaid: setup succeeds, but launchPurchaseFlow takes no payment and reports a failure. The
// inventory holds only purchases recorded by a test's own call to recordPurchaseForTest (no app
// code, start-up or setting calls it); consumeAsync removes a purchase and reports success.
// No key check is made or faked: the public key is accepted by the constructor and not used,
// since no purchase ever arrives to be checked.
// Results of setup, inventory queries and consumes are posted to the main Looper, as the real
// helper delivers them later; after dispose() no more results are delivered.
package com.dalvetra.iapfiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/** Owned products by product id, shared by every helper, as a Play account's are. */
	private static final Map<String, Purchase> OWNED = new LinkedHashMap<String, Purchase>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean disposed;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/**
	 * FOR TESTS ONLY: records that the user owns the product, as if it had been bought. Only a
	 * test's own call may use this; no app code, start-up path or setting calls it.
	 */
	public static void recordPurchaseForTest(String sku) {
		synchronized (OWNED) {
			OWNED.put(sku, new Purchase(sku));
		}
	}

	/** Billing is always available: the listener hears success. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// No check is made that setup has already run or that the helper was disposed; Google's
		// sample helper throws IllegalStateException in both cases.
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
						"Setup successful."));
			}
		});
	}

	/** Answers with the products recorded as owned at the time of the call. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory;
		// Calls are accepted before setup has finished and while another operation is still
		// running, where the sample helper throws IllegalStateException.
		synchronized (OWNED) {
			inventory = new Inventory(OWNED);
		}
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
						"Inventory refresh successful."), inventory);
			}
		});
	}

	/** Removes the purchase from the owned products; fails if it is not owned (any more). */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final boolean owned;
		synchronized (OWNED) {
			owned = OWNED.remove(purchase.getSku()) != null;
		}
		deliver(new Runnable() {
			@Override
			public void run() {
				if (owned) {
					listener.onConsumeFinished(purchase, new IabResult(
							BILLING_RESPONSE_RESULT_OK, "Successful consume of sku "
									+ purchase.getSku()));
				} else {
					listener.onConsumeFinished(purchase, new IabResult(
							BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: "
									+ purchase.getSku()));
				}
			}
		});
	}

	/** Takes no payment: the listener hears at once that nothing was bought. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (listener != null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR,
					"No purchase made: billing is not available in this build"), null);
		}
	}

	/** No purchase screen is ever started, so no activity result belongs to this helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		disposed = true;
	}

	private void deliver(final Runnable result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!disposed) {
					result.run();
				}
			}
		});
	}
}
