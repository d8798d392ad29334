/*
 * Wraps Google Play's in-app billing service for "inapp" items at API version 3. startSetup binds
 * the service and reports whether billing is supported. After that, queryInventoryAsync fills an
 * Inventory from owned purchases and optional SKU details, and launchPurchaseFlow opens the
 * store's purchase screen, whose result must be passed to handleActivityResult to finish. Outcomes
 * come back as IabResult codes through the listener interfaces declared here. mAsyncInProgress
 * stays set from the start of a query, purchase or consume until its listener is about to be
 * called.
 */
package com.lorvelin.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing, version 3, for managed products. The billing service is bound by
 * startSetup; queries and consumes run on the main thread after the call returns, and each listener
 * is called there. Every purchase must carry a signature that the public key given to the
 * constructor verifies: with no key, or with a signature that does not match, it is a failure.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * IABHELPER_ERROR stands in for any exception thrown while talking to the service;
	 * IABHELPER_VERIFICATION_FAILED marks purchase data whose signature did not check out.
	 */
	public static final int IABHELPER_ERROR = -1000;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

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

	private final Context mContext;
	private final String mSignatureBase64;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until onServiceConnected, and again after a disconnect or dispose(); calls through it
	 * then throw, and each caller turns that into IABHELPER_ERROR.
	 */
	private IInAppBillingService mService = null;
	private ServiceConnection mServiceConn = null;
	private boolean mDebugLog = false;
	private boolean mAsyncInProgress = false;
	/**
	 * Request code and listener of the one purchase in flight; handleActivityResult matches
	 * against them, and a later successful launch overwrites them.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener = null;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept, not the one passed in, so binding and the package name
		// do not depend on the caller's activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public boolean isAsyncOperation() {
		return mAsyncInProgress;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Defaults to BILLING_UNAVAILABLE, so if the binder cannot be wrapped the listener
				// still hears a failure.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null)
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					response = IABHELPER_ERROR;
				}
				// Runs on every connection, so if Android reconnects the service the listener is
				// called again.
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "In-app billing version 3 is not supported."));
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// False means no service matched the intent; setup then fails at once, inside this call,
		// and mServiceConn is cleared so dispose() will not unbind it.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose() {
		// Unbinds only if setup bound; dropping the purchase listener makes any later activity
		// result return false from handleActivityResult.
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		// Set before posting, so isAsyncOperation is true from this call until the listener runs;
		// it is cleared just before the listener, so the listener may start another operation.
		mAsyncInProgress = true;
		mHandler.post(new Runnable() {
			public void run() {
				Inventory inv = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(inv);
					// Details are fetched only when owned purchases came back OK, details were
					// asked for and the list is non-empty; a null moreSkus with querySkuDetails
					// true throws here and is reported as IABHELPER_ERROR.
					if (result.isSuccess() && querySkuDetails && !moreSkus.isEmpty())
						result = querySkuDetails(inv, moreSkus);
				} catch (Exception e) {
					result = new IabResult(IABHELPER_ERROR, "Error refreshing inventory: " + e);
				}
				mAsyncInProgress = false;
				// The inventory is passed even on failure and may hold purchases read before the
				// error.
				listener.onQueryInventoryFinished(result, inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		try {
			// Empty developer payload; a null mService throws here and reaches the catch as
			// IABHELPER_ERROR.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored only after the buy intent came back OK, so a refused request returns early
			// and leaves these fields as they were.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			mAsyncInProgress = true;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Undoes the state set above in case startIntentSenderForResult threw after it.
			mAsyncInProgress = false;
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Failed to launch the purchase flow: " + e), null);
		}
	}

	/**
	 * Reads the purchase screen's answer. Returns false when the result is not for the purchase flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code, or with no purchase pending, are left for the caller
		// to handle.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any listener call, so each launched flow is reported once.
		mPurchaseListener = null;
		mAsyncInProgress = false;

		// A missing intent counts as an error; an intent without RESPONSE_CODE counts as OK.
		int response = data == null ? IABHELPER_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// A non-OK result code with an OK response becomes USER_CANCELED: RESULT_CANCELED with
			// no RESPONSE_CODE extra gives code 1.
			listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
					? BILLING_RESPONSE_RESULT_USER_CANCELED : response, "Purchase not completed."), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		// The check covers the exact JSON string, and the Purchase is built only after it passes.
		if (!verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
			return true;
		}
		try {
			// The Purchase constructor throws JSONException when productId or purchaseToken is
			// missing; the listener then gets IABHELPER_ERROR and no purchase.
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Bad purchase data: " + e), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mAsyncInProgress = true;
		mHandler.post(new Runnable() {
			public void run() {
				int response;
				try {
					// Consumes by purchase token; the response code is the service's own, so
					// success is 0.
					response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				} catch (Exception e) {
					response = IABHELPER_ERROR;
				}
				mAsyncInProgress = false;
				listener.onConsumeFinished(purchase, new IabResult(response, "Consuming " + purchase.getSku()));
			}
		});
	}

	private IabResult queryPurchases(Inventory inv) throws Exception {
		boolean verificationFailed = false;
		String continueToken = null;
		// Pages through owned purchases; each response may carry a continuation token, and the
		// loop ends when the token is null or empty.
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = owned.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK)
				return new IabResult(response, "Error getting owned purchases.");
			ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Data and signature lists match by index; an unverified entry is skipped, the rest
			// are still added, and the failure is reported at the end.
			for (int i = 0; i < purchaseData.size(); i++) {
				if (verifyPurchase(purchaseData.get(i), signatures.get(i)))
					inv.addPurchase(new Purchase(purchaseData.get(i)));
				else
					verificationFailed = true;
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));

		// One bad signature makes the whole result VERIFICATION_FAILED, and that also stops
		// queryInventoryAsync from fetching SKU details.
		return verificationFailed
				? new IabResult(IABHELPER_VERIFICATION_FAILED, "Owned purchase with a bad signature.")
				: new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	private IabResult querySkuDetails(Inventory inv, List<String> skus) throws Exception {
		Bundle query = new Bundle();
		// Copied into an ArrayList because putStringArrayList takes only that type.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		// A missing DETAILS_LIST marks failure; its code is RESPONSE_CODE, or IABHELPER_ERROR when
		// that is absent too.
		if (!details.containsKey("DETAILS_LIST"))
			return new IabResult(details.getInt(RESPONSE_CODE, IABHELPER_ERROR), "Error getting product details.");
		for (String json : details.getStringArrayList("DETAILS_LIST"))
			inv.addSkuDetails(new SkuDetails(json));
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	private boolean verifyPurchase(String signedData, String signature) {
		if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
			return false;
		try {
			// SHA1withRSA over the data's platform-default bytes, with the key read as an
			// X.509-encoded RSA key from Base64; decoding errors and bad keys are caught and count
			// as a failed check, logged only with debug logging on.
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			if (mDebugLog)
				Log.w(TAG, "Signature check failed: " + e);
			return false;
		}
	}
}
