package com.brinoren.pompomrush.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service (API 3). Every listener is called on the UI
 * thread. A purchase counts only when its signature verifies against the app's public key.
 */
public class IabHelper {

	/**
	 * These are billing service response codes. Only 0 counts as success in IabResult.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// The helper's own failures
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;

	public static final String ITEM_TYPE_INAPP = "inapp";

	static final String TAG = "IabHelper";

	private final Context context;
	private final String signatureBase64;
	/**
	 * Background work posts listener calls here so every callback runs on the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean debugLogging;
	private IInAppBillingService service;
	private ServiceConnection serviceConnection;
	/**
	 * The request code and listener kept by launchPurchaseFlow let handleActivityResult recognise
	 * its own result.
	 */
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context outlives any activity, so binding the service through it keeps
		// no activity alive.
		context = ctx.getApplicationContext();
		signatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	/** Binds the billing service; the listener hears whether in-app billing (API 3) is supported. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				logDebug("Billing service connected.");
				service = IInAppBillingService.Stub.asInterface(binder);
				try {
					// Version 3 is checked for one-time ("inapp") items only. Any non-zero
					// response reaches the listener as a failed setup.
					int response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
					listener.onIabSetupFinished(response == BILLING_RESPONSE_RESULT_OK
							? new IabResult(response, "Setup successful.")
							: new IabResult(response, "Error checking for billing v3 support."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing."));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// The dropped binder is cleared. onServiceConnected sets it again if the system
				// reconnects.
				service = null;
			}
		};
		// Android requires an explicit intent for bindService from API 21. The package also limits
		// the bind to the Play Store's own service.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When binding fails, the connection is dropped so dispose never unbinds a connection that
		// was never bound.
		if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			serviceConnection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/** Lets go of the billing service. */
	public void dispose() {
		logDebug("Disposing.");
		if (serviceConnection != null) {
			context.unbindService(serviceConnection);
		}
		serviceConnection = null;
		service = null;
		// A purchase result arriving after dispose makes handleActivityResult return false.
		purchaseListener = null;
	}

	/** Asks the service for a buy intent for the sku and starts it; the answer comes to handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			// A non-OK response means no purchase screen is shown, and the stored request code and
			// listener are left as they were.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// These are stored before the screen starts, since its answer arrives later through
			// handleActivityResult.
			this.requestCode = requestCode;
			purchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Reads the purchase screen's answer and reports it to the purchase listener.
	 *
	 * @return false when the request code is not the purchase flow's
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The listener is taken and cleared before any callback. Each purchase flow is reported
		// once, and a repeated result returns false.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
					"Unknown purchase response."), null);
			return true;
		}
		// A missing RESPONSE_CODE counts as OK, which leaves the data and signature checks to
		// decide.
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else if (purchaseData == null || signature == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
					"IAB returned null purchaseData or dataSignature"), null);
		} else if (!verifyPurchase(purchaseData, signature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
					"Signature verification failed for purchase data."), null);
		} else {
			// Purchase throws JSONException only when the purchase data is not a JSON object.
			try {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
						new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		return true;
	}

	/** Lists the owned in-app purchases whose signatures verify, off the UI thread. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Billing calls block, so they run on a new thread and the result is posted back to the UI
		// thread.
		new Thread(new Runnable() {
			public void run() {
				// On an error the listener still gets this inventory, which may hold purchases
				// from pages read before the failure.
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(inventory);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				mainHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Reads page by page while INAPP_CONTINUATION_TOKEN is non-empty. A purchase whose signature
	 * fails is logged and left out rather than treated as an error.
	 */
	private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
		String continueToken = null;
		do {
			Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			if (data == null || signatures == null) {
				return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
			}
			for (int i = 0; i < data.size(); i++) {
				if (verifyPurchase(data.get(i), signatures.get(i))) {
					inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
				} else {
					Log.w(TAG, "Purchase signature verification FAILED: " + data.get(i));
				}
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null && continueToken.length() > 0);
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/** Consumes one owned purchase, off the UI thread. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				// An empty token is reported as IABHELPER_MISSING_TOKEN without calling the
				// service.
				if (purchase.getToken().length() == 0) {
					result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
				} else {
					try {
						int response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Successful consume of sku " + purchase.getSku()
								: "Error consuming sku " + purchase.getSku());
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
					}
				}
				final IabResult finalResult = result;
				mainHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	/** Whether the signature is the app key's SHA1withRSA signature of the purchase JSON. */
	private boolean verifyPurchase(String purchaseJson, String signature) {
		// The key is decoded on every call. Any exception, from the key, the Base64 or the
		// signature, yields false.
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(purchaseJson.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "Signature check failed: " + e);
			return false;
		}
	}

	private void logDebug(String msg) {
		if (debugLogging) {
			Log.d(TAG, msg);
		}
	}
}
