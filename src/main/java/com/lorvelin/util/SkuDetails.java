/*
 * Parses one product listing from JSON into four read-only strings.
 */
package com.lorvelin.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store listing, read from the JSON that the billing service returns.
 */
public class SkuDetails {
	private final String mSku;
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// productId is required and throws JSONException when missing; title, description and
		// price fall back to an empty string.
		mSku = o.getString("productId");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
		mPrice = o.optString("price");
	}

	public String getSku() { return mSku; }
	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }
	public String getPrice() { return mPrice; }
}
