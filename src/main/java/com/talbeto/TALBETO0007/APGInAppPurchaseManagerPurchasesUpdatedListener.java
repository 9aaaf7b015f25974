package com.talbeto.TALBETO0007;

/**
 * Told when the owned products have changed, or a purchase attempt has ended.
 */
public interface APGInAppPurchaseManagerPurchasesUpdatedListener {
    public void onPurchasesUpdated();
}
