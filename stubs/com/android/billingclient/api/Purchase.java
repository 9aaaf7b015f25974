// Stand-in for the Play billing library (com.android.billingclient), which is not served here:
// only the members this app calls; it answers unpaid.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase read from Play's receipt JSON. Nothing in the stand-in creates one: only a test does,
 * and hands it to BillingClient.addPurchaseForTest.
 */
public class Purchase {
    private String originalJson;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.json = new JSONObject(originalJson);
        this.originalJson = originalJson;
    }

    public synchronized String getOriginalJson() {
        return originalJson;
    }

    public synchronized String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public synchronized boolean isAcknowledged() {
        return json.optBoolean("acknowledged", false);
    }

    /** JSON "purchaseState" 0 is PURCHASED, 4 is PENDING, anything else (or none) UNSPECIFIED_STATE. */
    public synchronized int getPurchaseState() {
        int state = json.optInt("purchaseState", -1);
        if (state == 0) {
            return PurchaseState.PURCHASED;
        } else if (state == 4) {
            return PurchaseState.PENDING;
        }
        return PurchaseState.UNSPECIFIED_STATE;
    }

    /** Used by BillingClient.acknowledgePurchase: the receipt JSON then says "acknowledged": true. */
    synchronized void markAcknowledged() {
        try {
            json.put("acknowledged", true);
            originalJson = json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
