/*
 * Holds what an IabHelper query found, keyed by SKU: store listings and owned purchases. Both maps
 * keep insertion order, so the SKU lists come back in the order entries were added, and a later
 * entry for the same SKU replaces the earlier one.
 */
package com.lorvelin.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The product listings and owned purchases that a query found, by SKU.
 */
public class Inventory {
	private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
	public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
	public List<String> getAllSkus() { return new ArrayList<String>(mSkuMap.keySet()); }
	public List<String> getAllOwnedSkus() { return new ArrayList<String>(mPurchaseMap.keySet()); }

	/**
	 * Package-private, so only code in com.lorvelin.util fills an Inventory.
	 */
	void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }
	void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
}
