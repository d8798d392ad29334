/*
 * Runs in-app billing through IabHelper for native game code. SetupService stores the activity
 * first. SetupGooglePlay then gets the public key from native code, starts the helper's
 * asynchronous setup and builds the three listeners. GetItems and BuyItem run on the UI thread and
 * act only after setup has succeeded and while no other helper operation is running. Results go to
 * native callbacks and to the optional delegate. Consumables are consumed before success is
 * reported, while non-consumables are reported as soon as they are bought or found owned.
 */
package com.lorvelin.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lorvelin.util.Debug;
import com.lorvelin.util.IabHelper;
import com.lorvelin.util.IabResult;
import com.lorvelin.util.Inventory;
import com.lorvelin.util.Purchase;
import com.lorvelin.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class InAppPurchaseService {
    private static final String TAG = "InAppPurchaseService";

    private static InAppPurchaseService mInstance = null;
    private static Activity context = null;

    private native static boolean IsConsumable(String productId);
    private native static void AddNonConsumable(String productId);
    /**
     * first and last mark the ends of one product list. With three products the flags are
     * (true,false), (false,false) and (false,true); a single product gets both as true.
     */
    private native static void AddItem(boolean first, boolean last, String productId, String itemTitle, String itemDesc, String itemPrice);

    /**
     * Null until SetupGooglePlay runs and again after OnDestroy.
     */
    private static IabHelper mHelper = null;
    /**
     * Set only when the helper's setup reports success. It gates GetItems, BuyItem and
     * OnActivityResult.
     */
    private static boolean mGooglePlayOk = false;
    /**
     * Optional; when set, it is told about every completed purchase.
     */
    private static InAppPurchaseDelegate m_delegate = null;

    //listeners
    private static IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = null;
    private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = null;
    private static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = null;


    private native static String GetPublicKey();
    private native static void QueryInventoryError();

    private native static void PurchaseSucceed(String productId);
    private native static void PurchaseFailed(String message);

    public static void SetupService(Bundle savedInstanceState, Activity context) {
        mInstance = new InAppPurchaseService();
        InAppPurchaseService.context = context;
    }

    public static void SetDelegate(InAppPurchaseDelegate d) {
        m_delegate = d;
    }

    /**
     * Calls made before setup succeeds, or while the helper is busy, are dropped with no callback.
     * Details arrive through the inventory listener.
     */
    public static void GetItems(final String shopItemIds[])
    {
        Log.i(TAG, String.format("Getting information for products: %d", shopItemIds.length));
        context.runOnUiThread(new Runnable() {
            public void run() {
                if(mGooglePlayOk && !mHelper.isAsyncOperation()) {
                    List<String> additionalSkuList  = new ArrayList<String>();

                    for(int i = 0; i < shopItemIds.length; i++){
                        additionalSkuList.add(shopItemIds[i]);
                    }

                    Debug.Toast(context, String.format("Loading products: %d", additionalSkuList.size()));
                    mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
                }
            }
        });
    }

    /**
     * Success or failure comes back through the purchase listener, and for consumables also
     * through the consume listener.
     */
    public static void BuyItem(final String shopItemId) {
        Log.i(TAG, String.format("Buying shop item id: " + shopItemId));
        context.runOnUiThread(new Runnable() {
            public void run() {
                if(mGooglePlayOk && !mHelper.isAsyncOperation())
                    mHelper.launchPurchaseFlow(context, shopItemId, 123456, mPurchaseFinishedListener);
            }
        });
    }

    /**
     * Releases the helper and clears the reference.
     */
    public static void OnDestroy() {
        if(mHelper != null)
            mHelper.dispose();

        mHelper = null;
    }

    /**
     * Lets the helper finish a purchase flow it started.
     */
    public static void OnActivityResult(int requestCode, int responseCode, Intent intent) {
        if(mGooglePlayOk) {
            mHelper.handleActivityResult(requestCode, responseCode, intent);
        }
    }

    /**
     * Needs SetupService first for the activity. Setup finishes asynchronously, so purchases and
     * queries stay blocked until the callback sets mGooglePlayOk.
     */
    public static void SetupGooglePlay() {
        String base64EncodedPublicKey = GetPublicKey();
        Log.i(TAG, "In app billing public key: " + base64EncodedPublicKey);

        mHelper = new IabHelper(context, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.w(TAG, "Problem setting up In-app Billing: " + result);
                    Debug.Toast(context, "Problem setting up In-app Billing: " + result);
                } else {
                    Log.i(TAG, "In-app Billing setup is successful.");
                    mGooglePlayOk = true;
                }
            }
        });

        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase)
            {
                // Any failure is reported to native code as "unknown"; the detailed result only
                // goes to the log and the toast.
                if (result.isFailure()) {
                    Log.w(TAG, "Error purchasing: " + result);

                    PurchaseFailed("unknown");
                    Debug.Toast(context, "Error purchasing: " + result);
                    return;
                }
                else if (IsConsumable(purchase.getSku())) {
                    Log.i(TAG, "Purchasing OK.... consuming: " + purchase.getSku());

                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
                else {
                    Log.i(TAG, "Purchasing OK.... provision: " + purchase.getSku());

                    PurchaseSucceed(purchase.getSku());

                    if(m_delegate != null) {
                        m_delegate.OnPurchaseComplete(purchase);
                    }
                }
            }
        };

        mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                if (result.isFailure()) {
                    Log.w(TAG, result.toString());

                    QueryInventoryError();
                    Debug.Toast(context, "Query inventory error: " + result);
                    return;
                }

                Log.i(TAG, result.toString());

                // Tracks each product's position so AddItem can flag the first and last entries.
                int num = 0;
                List<String> productList = inventory.getAllSkus();
                for (String s : productList) {
                    Log.i(TAG, "Loaded product id: " + s);
                    SkuDetails skuDetails = inventory.getSkuDetails(s);
                    AddItem(num == 0, num == productList.size()-1, skuDetails.getSku(), skuDetails.getTitle(), skuDetails.getDescription(), skuDetails.getPrice());
                    num++;
                }

                // A successful query that returns no products is still reported to native code as
                // an error.
                if( num == 0)
                    QueryInventoryError();

                // Consume owned consumables, report the rest as owned
                List<String> inAppManagedList = inventory.getAllOwnedSkus();
                for (String s : inAppManagedList) {
                    Log.i(TAG, "Owned product id: " + s);

                    if (IsConsumable(s)) {
                        Log.i(TAG, "Owned consumable.... consuming: " + s);

                        mHelper.consumeAsync(inventory.getPurchase(s), mConsumeFinishedListener);
                    } else {
                        Log.i(TAG, "Adding nonconsumable into inventory: " + s);

                        AddNonConsumable(s);
                    }
                }

            }
        };

        // Reports a purchase as succeeded, and tells the delegate, only once consumption has
        // worked; a failed consume is reported as a failed purchase.
        mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (result.isSuccess()) {
                    Log.i(TAG, "Consuming OK: " + result);

                    PurchaseSucceed(purchase.getSku());

                    if(m_delegate != null) {
                        m_delegate.OnPurchaseComplete(purchase);
                    }
                } else {
                    Log.w(TAG, "Error consuming: " + result);

                    PurchaseFailed("unknown");
                    Debug.Toast(context, "Error consuming: " + result);
                }
            }
        };

    }


}
