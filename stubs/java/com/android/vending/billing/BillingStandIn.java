// Stand-in for Google Play's billing service. It keeps the products that a run lists with
// addProduct and owns nothing. Its purchase screen is an intent whose extras are the screen's answer:
// unpaid, unless sellSignedWith was called, and then a purchase signed with that key, which the
// service owns until it is consumed.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingStandIn extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private PrivateKey sellingKey = null;

    public BillingStandIn(Context context) {
        this.context = context;
    }

    public void addProduct(String sku, String title, String description, String price) throws JSONException {
        products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                .put("title", title).put("description", description).put("price", price));
    }

    public void sellSignedWith(PrivateKey key) {
        sellingKey = key;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Subscriptions ("subs") get RESULT_BILLING_UNAVAILABLE here, while Google Play supports
        // them from API version 3.
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku))
                details.add(products.get(sku).toString());
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", RESULT_OK);
        response.putStringArrayList("DETAILS_LIST", details);
        return response;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent answer = new Intent("com.android.vending.billing.PURCHASE").putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
        // Buying a SKU that is already owned still gets RESULT_OK and a new signed purchase here,
        // which replaces the owned one; Google Play refuses such a buy with an item-already-owned
        // code.
        if (sellingKey != null && products.containsKey(sku)) {
            try {
                String token = sku + "." + System.nanoTime();
                String data = new JSONObject().put("orderId", token).put("packageName", packageName)
                        .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initSign(sellingKey);
                signer.update(data.getBytes());
                String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
                owned.put(sku, new String[] {data, signature, token});
                answer.putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
            } catch (JSONException | GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", RESULT_OK);
        response.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, answer,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return response;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            skus.add(purchase.getKey());
            data.add(purchase.getValue()[0]);
            signatures.add(purchase.getValue()[1]);
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", RESULT_OK);
        response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return response;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            if (purchase.getValue()[2].equals(purchaseToken)) {
                owned.remove(purchase.getKey());
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}
