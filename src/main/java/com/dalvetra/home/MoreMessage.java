/*
 * Lets the signed-in user top up a chat message balance in three ways: Tapjoy offer points, two
 * Google Play in-app products, and a server-side free-message claim. Every path ends in a Volley
 * POST whose JSON reply is checked for an errNum/errFlag pair; on success the new count goes to
 * the messageCount label and to SessionManager. The IabHelper is disposed in onStop/onDestroy and
 * rebuilt and set up in each onResume, so billing listeners always use the current mHelper field.
 * A purchase runs from launchPurchaseFlow through onActivityResult (request code 10001), then
 * consume, then the server update.
 */
package com.dalvetra.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyOffersNotifier;
import com.tapjoy.TapjoyVideoNotifier;
import com.tapjoy.TapjoyViewNotifier;
import com.dalvetra.iapfiles.IabHelper;
import com.dalvetra.iapfiles.IabResult;
import com.dalvetra.iapfiles.Inventory;
import com.dalvetra.iapfiles.Purchase;
import com.dalvetra.iktus.R;
import com.dalvetra.utility.CommonConstants;
import com.dalvetra.utility.ServiceURL;
import com.dalvetra.utility.SessionManager;
import com.dalvetra.utility.Ultilities;
import com.dalvetra.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreMessage extends Activity implements View.OnClickListener,
		TapjoyNotifier {

	/**
	 * Copied from CommonConstants in onCreate before the first IabHelper is built, and passed to
	 * every helper constructed afterwards.
	 */
	private String base64EncodedPublicKey;

	private ImageView btnback;

	private TextView messageCount;

	/**
	 * Shown by getMessageCount and update_GooglePlayMessages; closed only by their response
	 * handlers or error listeners.
	 */
	private Dialog mdialog;

	/**
	 * Holds the single action the receiver answers; the receiver is registered in onResume and
	 * unregistered in onPause.
	 */
	private IntentFilter filter;

	private BroadcastReceiver receiver;

	/**
	 * Interface to the TapjoyConnect NONSDK Library
	 */
	private TapjoyConnect tapjoyConnectVar;

	public static final String TAG = "MoreMessageFragment";

	/**
	 * Indicates whether user just completed an offer/task
	 */
	private boolean earnedPoints = false;

	/**
	 * Set just before a purchase flow starts, so that the next billing setup in onResume skips the
	 * inventory query once and clears the flag again.
	 */
	private boolean isBuyMoreMsgsClicked = false;

	String displayText = "";

	private RelativeLayout getfreemessagewithtopjoylayout, buyMessageFirstlayout,
			buyMessagesecondlayout, claimFreeMessagelayout; // Buttons

	LinearLayout adLinearLayout;

	RelativeLayout relativeLayout;

	View adView;

	/**
	 * SKU strings, matched against Purchase.getSku() in the consume listener to choose the count
	 * sent to the server: free1000 sends "1000", free10000 sends "10000".
	 */
	private String free1000 = "1000free_messages0.99";

	private String free10000 = "10000free_messages9.99";

	/**
	 * Gates the offer-wall click; written only by the Tapjoy connect callbacks in onCreate.
	 */
	private boolean tapJoyReady = false;
	/**
	 * True only after an inventory query succeeds and reset at every setup in onResume, so until
	 * then the buy buttons show a wait toast instead of starting a purchase.
	 */
	private boolean IABReady = false;
	/**
	 * Set in onActivityResult; once true, later billing setups never run the inventory query
	 * again.
	 */
	private boolean purchasing = false;

	private IabHelper.QueryInventoryFinishedListener mQueryFinishedListener;
	private IabHelper.QueryInventoryFinishedListener mQueryFinishedListener1;
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
	// The helper object
	private IabHelper mHelper;
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
	SessionManager sessionManager;

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Disposing and clearing the helper here means no helper survives a stop; onResume builds a
	 * new one, and the listeners reach it through the field.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tapjoy connects here only once, but billing setup is left to onResume, so nothing
		// billing-related is usable until the first resume finishes setup.
		super.onCreate(savedInstanceState);

		sessionManager = new SessionManager(MoreMessage.this);
		sessionManager.setMoreMessageScreen(true);
		
		setContentView(R.layout.more_message_layout);
		// Must follow setContentView and the sessionManager assignment, because initLayoutIds
		// looks up views and reads the cached remaining-message count.
		initLayoutIds();

		if (getActionBar() != null) {
			getActionBar().hide();
		}

		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		connectFlags.put("enable_logging", "true");

		String tapjoyAppID = CommonConstants.tapjoyAppID;
		String tapjoySecretKey = CommonConstants.tapjoySecretKey;

		// The connect is asynchronous; tapjoyConnectVar stays null until connectSuccess, which is
		// why onResume and onPause check it for null.
		TapjoyConnect.requestTapjoyConnect(MoreMessage.this, tapjoyAppID,
				tapjoySecretKey, connectFlags, new TapjoyConnectNotifier() {
					@Override
					public void connectSuccess() {
						tapJoyReady = true;
						tapjoyConnectVar = TapjoyConnect.getTapjoyConnectInstance();
						// Runs after tapjoyConnectVar is assigned, because onConnectSuccess
						// dereferences it to attach notifiers.
						onConnectSuccess();
					}

					@Override
					public void connectFail() {
						tapJoyReady = false;
						onConnectFail();
					}
				});

		// Base 64 Key
		base64EncodedPublicKey = CommonConstants.base64EncodedPublicKey;

		// Instantiate the progress dialog
		mdialog = Utility.getCustomProgressDialog(MoreMessage.this,
				"Updating Messages.....");

		/*
		 * Base64 encoded public key
		 */
		mHelper = new IabHelper(MoreMessage.this, base64EncodedPublicKey);

		/*
		 * OnConsumeFinishedListner
		 */
		mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			@Override
			public void onConsumeFinished(Purchase purchased, IabResult result) {
				// Credit is granted only after a successful consume; a consumed SKU matching
				// neither product gets no server call, and a failed consume only shows a toast.
				if (result.isSuccess()) {
					Utility.printLog("More Msgs Consuming Success ");
					// For example, a consumed free10000 purchase leads to
					// update_GooglePlayMessages("10000").
					if (purchased.getSku().equals(free10000)) {
						Utility.printLog("More Msgs Coming to elseif of consumeListner");
						update_GooglePlayMessages("10000");
					} else if (purchased.getSku().equals(free1000)) {
						Utility.printLog("More Msgs Coming to elseif of consumeListner");
						update_GooglePlayMessages("1000");
					}
				} else {
					Utility.printLog("More Msgs  Consuming Unsuccess");
					Toast.makeText(MoreMessage.this, "Consume Failed" + result,
							Toast.LENGTH_LONG).show();
				}
			}
		};

		/*
		 * Listener that's called when we finish querying the items and
		 * subscriptions we own
		 */
		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

			@Override
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {
				// Runs after setup when no buy click is pending. A success marks billing ready and
				// consumes any owned copy of either product, so purchases left unconsumed earlier
				// are still credited through the consume listener.
				if (result.isFailure()) {
					Utility.printLog("More Msgs Inventory for for checking either user has purchased a product or not Fail ");
				} else {
					IABReady = true;
					Utility.printLog("More Msgs Inventory for checking either user has purchased a product or not ");

					inventory.getPurchase("android.test.purchased");
					Purchase purfree1000 = inventory.getPurchase(free1000);
					Purchase purfree10000 = inventory.getPurchase(free10000);

					// Each owned product is consumed separately; if both are owned, two async
					// consumes and two server updates follow.
					if (purfree1000 != null) {
						mHelper.consumeAsync(inventory.getPurchase(free1000),
								mConsumeFinishedListener);
					}

					if (purfree10000 != null) {
						mHelper.consumeAsync(inventory.getPurchase(free10000),
								mConsumeFinishedListener);
					}
				}
			}
		};

		/*
		 * Listener that's called when user purchases an In-App Billing Product
		 */
		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result,
					Purchase purchased) {
				// A failed purchase shows a toast and stops; a successful one goes straight to
				// consume, where the server credit happens.
				if (result.isFailure()) {
					Utility.printLog("More Msgs  Error purchasing: " + result);
					Toast.makeText(MoreMessage.this,
							"More Msgs  Error purchasing:" + result,
							Toast.LENGTH_LONG).show();
					return;
				} else {
					Utility.printLog("More Msgs  Starting consume for In-app Billing: " + result);
					mHelper.consumeAsync(purchased, mConsumeFinishedListener);
				}
			}
		};

		/*
		 * Listener for Query and show purchase flow when querying results come
		 * back
		 */
		mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result,
					Inventory inv) {
				// On success it reads the free1000 price only for logging, then launches a
				// purchase for "android.test.purchased" with request code 10001 and the same
				// listener.
				if (result.isFailure()) {
					Toast.makeText(MoreMessage.this, "Error for Query" + result,
							Toast.LENGTH_LONG).show();
				} else {
					String applePrice = inv.getSkuDetails(free1000).getPrice();
					Utility.printLog("More Msgs APPLEPRICE IS TOO HIGH" + applePrice);
					mHelper.launchPurchaseFlow(MoreMessage.this,
							"android.test.purchased", 10001,
							mPurchaseFinishedListener,
							"ABBbGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
				}
			}
		};

		/*
		 * Listener for Query and show purchase flow when querying results come
		 * back
		 */
		mQueryFinishedListener1 = new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result,
					Inventory inv) {
				if (result.isFailure()) {
					Toast.makeText(MoreMessage.this, "Error for Query" + result,
							Toast.LENGTH_LONG).show();
					Utility.printLog("Error for Query");
				} else {
					// Relaunches a purchase for whichever product the inventory already owns,
					// checking free1000 first; if neither is owned, only a log line is written.
					if (inv.hasPurchase(free1000)) {
						String applePrice = inv.getSkuDetails(free1000)
								.getPrice();
						Utility.printLog("More Msgs APPLEPRICE IS TOO HIGH"
								+ inv.hasDetails(free1000));
						mHelper.launchPurchaseFlow(MoreMessage.this, free1000,
								10001, mPurchaseFinishedListener,
								"ABBbGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
					} else if (inv.hasPurchase(free10000)) {
						String applePrice = inv.getSkuDetails(free10000)
								.getPrice();
						Utility.printLog("More Msgs APPLEPRICE IS TOO HIGH"
								+ inv.hasDetails(free10000));
						mHelper.launchPurchaseFlow(MoreMessage.this, free10000,
								10001, mPurchaseFinishedListener,
								"ABBbGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
					} else {
						Utility.printLog("No Purchase Found");
					}
				}
			}
		};

		// Receiver declared
		filter = new IntentFilter();
		// Any broadcast carrying this exact action string makes the receiver call
		// claimFreeMessages while the screen is between onResume and onPause.
		filter.addAction("com.threeembed.home.moremessage");

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				claimFreeMessages();
			}
		};

		// Get Extras Info
		Bundle bucket = getIntent().getExtras();
		// Only the extra CLAIM_FREE equal to "1" triggers an immediate claim; missing extras or
		// any other value do nothing.
		if (bucket != null) {
			String pushOrNot = bucket.getString("CLAIM_FREE");

			if (pushOrNot != null) {
				if ("1".equals(pushOrNot)) {
					claimFreeMessages();
				}
			}
		}
	}

	@Override
	public void onResume() {
		// On every resume: register the receiver, refresh the count from the server, resume Tapjoy
		// and request points, then build a fresh helper and start billing setup.
		super.onResume();
		FlurryAgent.onStartSession(MoreMessage.this);
		
		SessionManager sm = new SessionManager(MoreMessage.this);
		sm.setMoreMessageScreen(true);
		Utility.printLog("More Msgs MORE MESSAGE ON RESUME");
		if (receiver != null) {
			MoreMessage.this.registerReceiver(receiver, filter);
		}

		// Get Message Count
		getMessageCount();
		
		/** Coming back on the app after buying an offer. So informs SDK that the app is being resumed. */
		if(tapjoyConnectVar != null) {
			tapjoyConnectVar.appResume();
		
			// The point total arrives later in getUpdatePoints, which posts it to the server.
			tapjoyConnectVar.getTapPoints(this);
		}
		/*
		 * Base64 encoded public key
		 */
		mHelper = new IabHelper(MoreMessage.this, base64EncodedPublicKey);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		if (mHelper != null) {
			try {
				// Cleared before setup so the buy buttons wait until this setup's inventory query
				// succeeds.
				IABReady = false;
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

					@Override
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							Utility.printLog("More Msgs Problem setting up In-app Billing: "
									+ result);
							Toast.makeText(MoreMessage.this,
									String.valueOf(result), Toast.LENGTH_LONG)
									.show();
						} else {
							Utility.printLog("Success for In-app Billing: "
									+ result);
							// Example: the user taps a buy button, the Play dialog pauses the
							// screen, and the return resumes it with the flag set; the query is
							// skipped, the flag is cleared, and IABReady stays false for that
							// resume.
							if (!purchasing) {
								if (!isBuyMoreMsgsClicked) {
									mHelper.queryInventoryAsync(mGotInventoryListener);
								} else {
									isBuyMoreMsgsClicked = false;
								}
							}
							Utility.printLog("More Msgs IAB SUCCESS "
									+ result.getMessage());
						}
					}
				});
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Utility.printLog("More Msgs ON ACTIVITY RESULT resultCode" + requestCode);
		// 10001 is the request code passed to every launchPurchaseFlow here; only those results go
		// to the helper, which in turn calls mPurchaseFinishedListener.
		if (requestCode == 10001) {
			if (mHelper != null) {
				boolean purchaseRespo = mHelper.handleActivityResult(
						requestCode, resultCode, data);
				Utility.printLog("More Msgs INAPP RESPO" + purchaseRespo);

				// When handleActivityResult returns false, purchasing is set true, and from then
				// on onResume setups skip the inventory query.
				if (!purchaseRespo) {
					Utility.printLog("More Msgs cleared the launch flow");
					purchasing = true;
					Utility.printLog("More Msgs Coming After purchase");
				}
			} else {
				Utility.printLog("More Msgs INAPP RESPO mHelper null");
			}
		}
	}

	private void initLayoutIds() {
		messageCount = (TextView) findViewById(R.id.messageCount);
		btnback = (ImageView) findViewById(R.id.btnBack_MoreMessage);
		btnback.setOnClickListener(this);
		// Shows the cached count with a plus sign before the server refresh, e.g. a stored "5" is
		// shown as "+5".
		messageCount.setText("+"+sessionManager.getRemainingMessages());

		getfreemessagewithtopjoylayout = (RelativeLayout) findViewById(R.id.getfreemessagewithtapjoylayout);
		buyMessageFirstlayout = (RelativeLayout) findViewById(R.id.buyMessageFirstlayout);
		buyMessagesecondlayout = (RelativeLayout) findViewById(R.id.buyMessagesecondlayout);
		claimFreeMessagelayout = (RelativeLayout) findViewById(R.id.claimFreeMessagelayout);

		// If any of these four views is missing from the layout, the resulting exception is shown
		// as a centered toast instead of ending the activity.
		try {
			getfreemessagewithtopjoylayout.setOnClickListener(this);
			buyMessageFirstlayout.setOnClickListener(this);
			buyMessagesecondlayout.setOnClickListener(this);
			claimFreeMessagelayout.setOnClickListener(this);
		} catch (Exception e) {
			showPopupMessage("Exception " + e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * Back click listener and animation.
		 */
		case R.id.btnBack_MoreMessage:
			finish();
			overridePendingTransition(R.anim.activity_open_scale,
					R.anim.activity_close_translate);
			break;
		case R.id.getfreemessagewithtapjoylayout:
			// The offer button is disabled while the wall is open and re-enabled in
			// getUpdatePoints once a point total arrives.
			if (tapJoyReady == true) {
				getfreemessagewithtopjoylayout.setEnabled(false);
				tapjoyConnectVar.showOffers(
						new TapjoyOffersNotifier() {
							@Override
							public void getOffersResponseFailed(String error) {
								// If getting a Tapjoy offers screen fails
							}

							@Override
							public void getOffersResponse() {
								// If getting a Tapjoy offers screen succeeds
							}
						});
			} else {
				Toast.makeText(MoreMessage.this,
						"Please wait while Tapjoy loads...", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.buyMessageFirstlayout:
			// Purchases need a successful inventory query; if the helper was disposed, it is only
			// rebuilt here without setup, so that click starts no purchase.
			if (IABReady == true) {
				if (mHelper != null) {
					Utility.printLog("More Msgs FFF Activity FREE MSG BUTTON CLICKED");
					// Tells the next onResume setup, which follows return from the Play dialog, to
					// skip the inventory query.
					isBuyMoreMsgsClicked = true;
					mHelper.launchPurchaseFlow(MoreMessage.this, free1000,
							10001, mPurchaseFinishedListener,
							"ABBbGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
				} else {
					mHelper = new IabHelper(MoreMessage.this,
							base64EncodedPublicKey);
				}
			} else {
				Toast.makeText(MoreMessage.this,
						"Please wait while Items are refreshed...",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.buyMessagesecondlayout:
			if (IABReady == true) {
				if (mHelper != null) {
					Utility.printLog("FFF Activity" + MoreMessage.this);
					isBuyMoreMsgsClicked = true;
					mHelper.launchPurchaseFlow(MoreMessage.this, free10000,
							10001, mPurchaseFinishedListener,
							"ABBbGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
				} else {
					mHelper = new IabHelper(MoreMessage.this,
							base64EncodedPublicKey);
				}
			} else {
				Toast.makeText(MoreMessage.this,
						"Please wait while Items are refreshed...",
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.claimFreeMessagelayout:
			claimFreeMessages();
			break;
		}
	}

	/**
	 * Sets up the Tapjoy view and video notifiers once connected
	 */
	public void onConnectSuccess() {
		Utility.printLog("More Msgs Test.....Tapjoy connect call success.");
		// Every view event except viewWillOpen asks Tapjoy for points again, as does video
		// completion, so earnings reach getUpdatePoints and then the server.
		tapjoyConnectVar.setTapjoyViewNotifier(new TapjoyViewNotifier() {

			@Override
			public void viewWillOpen(int viewType) {
				TapjoyLog.i(TAG, getViewName(viewType) + " is about to open");
			}

			@Override
			public void viewWillClose(int viewType) {
				TapjoyLog.i(TAG, getViewName(viewType) + " is about to close");
				tapjoyConnectVar.getTapPoints(
						MoreMessage.this);
			}

			@Override
			public void viewDidOpen(int viewType) {
				TapjoyLog.i(TAG, getViewName(viewType) + " did open");
				tapjoyConnectVar.getTapPoints(
						MoreMessage.this);
			}

			@Override
			public void viewDidClose(int viewType) {
				TapjoyLog.i(TAG, getViewName(viewType) + " did close");
				tapjoyConnectVar.getTapPoints(
						MoreMessage.this);
			}
		});
		// Set the video notifier
		tapjoyConnectVar.setVideoNotifier(new TapjoyVideoNotifier() {

			@Override
			public void videoStart() {
				Log.i(TAG, "video has started");

			}

			@Override
			public void videoError(int errCode) {
				Log.i(TAG, "there was an error with the video: " + errCode);

			}

			@Override
			public void videoComplete() {
				Log.i(TAG, "video has completed");
				tapjoyConnectVar.getTapPoints(
						MoreMessage.this);
			}

		});
	}

	/**
	 * Logs that the connection to Tapjoy failed
	 */
	public void onConnectFail() {
		Utility.printLog("More Msgs Test.....Tapjoy connect call failed.");
	}

	@Override
	public void onDestroy() {
		// Releases the helper if onStop has not already done so.
		super.onDestroy();
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	@Override
	public void onPause() {
		// Mirrors onResume: ends the Flurry session, marks the screen inactive, unregisters the
		// receiver and pauses Tapjoy.
		super.onPause();
		FlurryAgent.onEndSession(this);
		
		SessionManager sm = new SessionManager(MoreMessage.this);
		sm.setMoreMessageScreen(false);
		/** Pause */
		unregisterReceiver(receiver);

		if(tapjoyConnectVar != null) {
			tapjoyConnectVar.appPause();
		}
	}

	/**
	 * Logs a failed Tapjoy points update
	 */
	@Override
	public void getUpdatePointsFailed(String error) {
		// A failed points update is only logged; the offer button is not re-enabled on this path.
		Utility.printLog("More Msgs Test.... TapjoyError: " + error);

	}

	/**
	 * Tapjoy callback with the current point total.
	 */
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {

		Utility.printLog("More Msgs Test......currencyName: " + currencyName);
		Utility.printLog("More Msgs Test......pointTotal: " + pointTotal);

		// Both branches post the full pointTotal as the message count; earnedPoints only selects
		// the log text. For example, a total of 250 is sent as ent_msg_count "250".
		if (earnedPoints) {
			earnedPoints = false;
			Utility.printLog("More Msgs Earned points coming to getUpdate Universal"
					+ pointTotal);
			// Earned currency
			Utility.printLog("More Msgs Should Call Service");
			updateMessageTapJoy(String.valueOf(pointTotal));
		} else {
			Utility.printLog("More Msgs Earned points coming to getUpdate else Universal"
					+ pointTotal);
			Utility.printLog("More Msgs Should Call Service");
			updateMessageTapJoy(String.valueOf(pointTotal));
		}
		// Re-enabling goes through runOnUiThread, so it works from whichever thread delivers the
		// Tapjoy callback.
		reenableButtonInUI(getfreemessagewithtopjoylayout);
	}

	/**
	 * Replaces the content of the ad layout with the given view.
	 * 
	 * @param adView
	 *            The view to instantiate in the UI
	 */
	private void updateDisplayAdInUI(final View adView) {

		// Runs on the UI thread; removing all children first leaves exactly one ad view in the
		// layout.
		MoreMessage.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adLinearLayout.removeAllViews();
				adLinearLayout.addView(adView);
			}
		});

	}

	/**
	 * Re-enable the button on the UI thread
	 */
	private void reenableButtonInUI(final View button) {

		// Posted to the UI thread so that callbacks on any thread can re-enable the button.
		MoreMessage.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				button.setEnabled(true);
			}
		});
	}

	/**
	 * Dynamically scale the given view by the ratio of desired width to view
	 * width.
	 * 
	 * @param view
	 *            The ad view
	 * @param wantedWidth
	 *            The desired width
	 * @return view The ad view
	 */
	private static View scaleDisplayAd(View view, int wantedWidth) {

		// Reads sizes from the view's existing layout params, so they must be set. Only a view
		// wider than wantedWidth is changed, and it must then be a WebView for the casts below.
		// Example: 480 wide and 50 high, with 320 wanted.
		int currentWidth, currentHeight;
		currentWidth = view.getLayoutParams().width;
		currentHeight = view.getLayoutParams().height;

		// Check if the ad was returned in the appropriate width
		if (currentWidth > wantedWidth) {
			// In the example, 320 / 480 gives a ratio of about 0.6667.
			Double wantedWidthDouble = Double.valueOf(wantedWidth);
			Double currentWidthDouble = Double.valueOf(currentWidth);
			Double ratio = wantedWidthDouble / currentWidthDouble;

			// Dynamically calculate the percentage to scale to
			Double percentDouble = ratio * 100;
			// In the example, 66.67 is truncated to 66, which becomes the WebView's initial scale
			// percent.
			int percent = percentDouble.intValue();

			((WebView) view).getSettings().setSupportZoom(true);
			((WebView) view).setPadding(0, 0, 0, 0);
			((WebView) view).setVerticalScrollBarEnabled(false);
			((WebView) view).setHorizontalScrollBarEnabled(false);
			((WebView) view).setInitialScale(percent);

			// Calculate the height ratio
			int wantedHeight = wantedWidth * currentHeight / currentWidth;
			// The height is scaled with integer arithmetic, multiplying first: 320 * 50 / 480 =
			// 16000 / 480 = 33.
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
					wantedWidth, wantedHeight);

			view.setLayoutParams(layout);
		}

		// A view no wider than wantedWidth is returned untouched.
		return view;
	}

	/**
	 * Get the view name
	 */
	public String getViewName(int viewType) {
		String name = "";
		// Maps Tapjoy view-type codes to log labels; 2 and any other unlisted code fall to the
		// default label, which includes the number.
		switch (viewType) {
		case 0:
			name = "offer wall ad";
			break;
		case 1:
			name = "fullscreen ad";
			break;
		case 3:
			name = "video ad";
			break;
		case 4:
			name = "event";
			break;
		default:
			name = "undefined type: " + viewType;
			break;
		}
		return name;
	}

	/**
	 * Claim Free Messages
	 */
	private void claimFreeMessages() {
		// Posts the session token, device id and today's date to the redeem endpoint; the reply
		// goes to freeMessageHandler, and a network error shows a failure toast.
		SessionManager mSessionManager = new SessionManager(MoreMessage.this);
		final String sessionToken = mSessionManager.getLoginSessionToken();
		final String userDeviceId = Ultilities.getDeviceId(this);
		
		RequestQueue volleyRequest = Utility.getRequestQueue(MoreMessage.this);

		// Date Format
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		// Init DateTime
		Date date = new Date();
		// SimpleDateFormat without a set zone uses the device's default time zone, and the date is
		// fixed when the request is built.
		final String myDate = dateFormat.format(date);

		// Send Request to server : String Request
		StringRequest myReq = new StringRequest(Request.Method.POST,
				ServiceURL.redeemMessages, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Utility.printLog("More Msgs My response for free message" + response);
						freeMessageHandler(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MoreMessage.this, "Message updation failed !!!", Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected HashMap<String, String> getParams() throws AuthFailureError {
				// Volley calls getParams when it encodes the POST body; the values come from
				// finals captured when the request was built.
				HashMap<String, String> kvPair = new HashMap<String, String>();
				kvPair.put("ent_sess_token", sessionToken);
				kvPair.put("ent_dev_id", userDeviceId);
				kvPair.put("ent_redeem_date", myDate);
				return kvPair;
			}
		};
		volleyRequest.add(myReq);
	}

	/**
	 * Free Message Handler
	 * @param response
	 */
	private void freeMessageHandler(String response) {
		JSONObject jsonResp;
		try {
			jsonResp = new JSONObject(response);
			String errNum  = jsonResp.getString("errNum");
			String errFlag = jsonResp.getString("errFlag");
			
			// Only errNum "72" with errFlag "0" counts as success and stores remMsgs; any other
			// pair just shows the server's errMsg. A missing key throws JSONException, which is
			// printed with no UI change.
			if("72".equals(errNum) && "0".equals(errFlag)) {
				// Set messages for free messages
				messageCount.setText("+"+jsonResp.getString("remMsgs"));
				sessionManager.setRemainingMessages(jsonResp.getString("remMsgs"));
				Toast.makeText(MoreMessage.this, jsonResp.getString("errMsg"), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(MoreMessage.this, jsonResp.getString("errMsg"), Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows Pop up Message
	 */
	private void showPopupMessage(final String text) {
		// Posts a short toast to the UI thread, centered, so it can be called from any thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				Toast toast = Toast.makeText(MoreMessage.this,
						text, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
	
	/**
	 * Message Update Handler
	 * @param response
	 */
	private void updateMesaageHandler(String response) {
		JSONObject jsonResp;
		try {
			jsonResp = new JSONObject(response);
			String errNum  = jsonResp.getString("errNum");
			String errFlag = jsonResp.getString("errFlag");
			
			// For the Tapjoy update, success is "77"/"0": store chatMsgs, store addsTime via
			// setRemoveAds, and record the current time in seconds. Any other reply is ignored
			// without a message.
			if("77".equals(errNum) && "0".equals(errFlag)) {
				messageCount.setText("+"+jsonResp.getString("chatMsgs"));
				sessionManager.setRemainingMessages(jsonResp.getString("chatMsgs"));
				sessionManager.setRemoveAds(jsonResp.getString("addsTime"));
				
				// Integer division drops the fraction of a second, e.g. 5999 ms gives "5".
				String strTime = String.valueOf(System.currentTimeMillis()/1000);
				sessionManager.setRemoveAdsTime(strTime);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Service call for updating messages by tapjoy
	 * @param points
	 */
	private void updateMessageTapJoy(String points) {
		// Posts the Tapjoy point total with redeem type "1" to updateMessages; replies go to
		// updateMesaageHandler, and network errors are ignored. Google Play credits use the same
		// endpoint with type "2".
		Utility.printLog("More Msgs Tapjoy Service called");
		Looper.prepare();

		// Session Manager
		SessionManager mSessionManager = new SessionManager(MoreMessage.this);
		final String sessionToken = mSessionManager.getLoginSessionToken();
		final String userDeviceId = Ultilities.getDeviceId(this);
		final String myPoints = points;

		RequestQueue volleyRequest = Utility.getRequestQueue(MoreMessage.this);

		// Send Request to server : String Request
		StringRequest myReq = new StringRequest(Request.Method.POST,
				ServiceURL.updateMessages, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Utility.printLog("More Msgs My response for TapJoy" + response);
						updateMesaageHandler(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected HashMap<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> kvPair = new HashMap<String, String>();
				kvPair.put("ent_sess_token", sessionToken);
				kvPair.put("ent_dev_id", userDeviceId);
				kvPair.put("ent_msg_count", myPoints);
				kvPair.put("ent_redeem_type", "1");
				for (int i = 0; i < kvPair.size(); i++) {
					Utility.printLog("Name" + kvPair.keySet());
				}
				return kvPair;
			}
		};
		volleyRequest.add(myReq);

	}
	
	private void update_GooglePlayMessages(String googlePlayPoints) {
		// The dialog opened here is closed by update_GooglePlay_Handler or the error listener.
		// googlePlayPoints is the count chosen in the consume listener, e.g. "1000".
		mdialog.show();

		// Session Manager
		SessionManager mSessionManager = new SessionManager(MoreMessage.this);
		final String sessionToken = mSessionManager.getLoginSessionToken();
		final String userDeviceId = Ultilities.getDeviceId(this);
		
		final String gPoints = googlePlayPoints;

		RequestQueue volleyRequest = Utility.getRequestQueue(MoreMessage.this);

		// Send Request to server : String Request
		StringRequest myReq = new StringRequest(Request.Method.POST,
				ServiceURL.updateMessages, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Utility.printLog("More Msgs My response for google play" + response);
						update_GooglePlay_Handler(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mdialog.dismiss();
					}
				}) {
			@Override
			protected HashMap<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> kvPair = new HashMap<String, String>();
				kvPair.put("ent_sess_token", sessionToken);
				kvPair.put("ent_dev_id", userDeviceId);
				kvPair.put("ent_msg_count", gPoints);
				kvPair.put("ent_redeem_type", "2");
				return kvPair;
			}
		};
		volleyRequest.add(myReq);
	}

	/**
	 * GooglePlay Handler
	 */
	private void update_GooglePlay_Handler(String response) {
		// Dismissing first closes the dialog on every outcome, including a JSONException, which
		// shows no toast.
		mdialog.dismiss();
		JSONObject jsonResp;
		try {
			jsonResp = new JSONObject(response);
			String errNum  = jsonResp.getString("errNum");
			String errFlag = jsonResp.getString("errFlag");
			
			// "77"/"0" stores chatMsgs as the new count; any other pair shows the failure toast.
			if("77".equals(errNum) && "0".equals(errFlag)) {
				messageCount.setText("+"+jsonResp.getString("chatMsgs"));
				sessionManager.setRemainingMessages(jsonResp.getString("chatMsgs"));
				
				// UI Thread of google play
				runOnUiThread(new Runnable() {
				     public void run() {
				    	 Toast.makeText(MoreMessage.this, "Purchase Successfull!!!", Toast.LENGTH_LONG).show();
				     }
				});
						
			} else {
				// UI Thread of google play
					runOnUiThread(new Runnable() {
					     public void run() {
					    	 Toast.makeText(MoreMessage.this, "Message updation failed !!!", Toast.LENGTH_LONG).show();
					     }
					});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Message Count
	 */
	private void getMessageCount() {
		// Called on every resume; posts only the session token and device id to getChatMsgCount.
		mdialog.show();

		SessionManager mSessionManager = new SessionManager(MoreMessage.this);
		final String sessionToken = mSessionManager.getLoginSessionToken();
		final String userDeviceId = Ultilities.getDeviceId(this);
		RequestQueue volleyRequest = Utility.getRequestQueue(MoreMessage.this);

		 //Send Request to server : String Request
		StringRequest myReq = new StringRequest(Request.Method.POST,
				ServiceURL.getChatMsgCount, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Utility.printLog("More Msgs My response for getting messagecount" + response);
						update_MessageCount(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mdialog.dismiss();
					}
				}) {
			@Override
			protected HashMap<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> kvPair = new HashMap<String, String>();
				kvPair.put("ent_sess_token", sessionToken);
				kvPair.put("ent_dev_id", userDeviceId);
				return kvPair;
			}
		};
		volleyRequest.add(myReq);
	}
	
	
	/**
	 * Update Message Count
	 */
	private void update_MessageCount(String strServerRespo) {
		// Dismissing first closes the dialog even when parsing fails.
		mdialog.dismiss();
		JSONObject jsonResp;
		try {
			jsonResp = new JSONObject(strServerRespo);
			String errNum  = jsonResp.getString("errNum");
			String errFlag = jsonResp.getString("errFlag");
			
			// "75"/"0" overwrites the label and the cached count with chatMsgs; any other pair
			// shows the failure toast.
			if("75".equals(errNum) && "0".equals(errFlag)) {
				messageCount.setText("+"+jsonResp.getString("chatMsgs"));
				sessionManager.setRemainingMessages(jsonResp.getString("chatMsgs"));
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(MoreMessage.this,
								"Message updation failed !!!",
								Toast.LENGTH_LONG).show();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
