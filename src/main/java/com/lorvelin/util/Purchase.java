package com.lorvelin.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the purchase data that the billing service signed.
 */
public class Purchase {
	private final String mSku;
	private final String mToken;

	/**
	 * Both fields are required. A missing productId or purchaseToken throws JSONException instead
	 * of leaving a null.
	 */
	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.getString("productId");
		mToken = o.getString("purchaseToken");
	}

	public String getSku() { return mSku; }
	public String getToken() { return mToken; }
}
