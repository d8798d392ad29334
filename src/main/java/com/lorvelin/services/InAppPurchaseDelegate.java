package com.lorvelin.services;

import com.lorvelin.util.Purchase;

/**
 * Told of each purchase that InAppPurchaseService completes.
 */
public interface InAppPurchaseDelegate {
    /**
     * The Purchase carries only the SKU and the purchase token.
     */
    void OnPurchaseComplete(Purchase purchase);
}
