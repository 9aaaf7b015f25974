// Stand-in for the Play billing library (com.android.billingclient), which is not served here:
// only the members this app calls; it answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every callback runs on the calling thread before the call returns (never through a looper).
 * No payment ever happens: a launched billing flow ends USER_CANCELED. The only purchases it knows
 * are the ones a test added with addPurchaseForTest.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Every stand-in product costs this much (0.99 in micros). */
    private static final long STAND_IN_PRICE_MICROS = 990000L;

    /** Purchases added by tests, per product type. Guarded by itself. */
    private static final Map<String, List<Purchase>> PURCHASES = new HashMap<String, List<Purchase>>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    // ----- test hooks -----

    /** Test hook: the stand-in will report this purchase for productType ("inapp" or "subs"). */
    public static void addPurchaseForTest(String productType, Purchase purchase) {
        synchronized (PURCHASES) {
            List<Purchase> list = PURCHASES.get(productType);
            if (list == null) {
                list = new ArrayList<Purchase>();
                PURCHASES.put(productType, list);
            }
            list.add(purchase);
        }
    }

    /** Test hook: forgets every purchase added with addPurchaseForTest. */
    public static void clearPurchasesForTest() {
        synchronized (PURCHASES) {
            PURCHASES.clear();
        }
    }

    // ----- client -----

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    /** The stand-in supports no optional feature. */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product p : params.products()) {
            details.add(new ProductDetails(p.productId(), p.productType(), formatPrice(STAND_IN_PRICE_MICROS)));
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), details);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String sku : params.skus()) {
            details.add(new SkuDetails(sku, params.type(), formatPrice(STAND_IN_PRICE_MICROS)));
        }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
    }

    /** The flow starts (OK) and the user always backs out: the listener hears USER_CANCELED. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (purchasesUpdatedListener != null) {
            purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        }
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> copy = new ArrayList<Purchase>();
        synchronized (PURCHASES) {
            List<Purchase> list = PURCHASES.get(params.productType());
            if (list != null) {
                copy.addAll(list);
            }
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), copy);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        String token = params.purchaseToken();
        synchronized (PURCHASES) {
            for (List<Purchase> list : PURCHASES.values()) {
                for (Purchase p : list) {
                    if (token != null && token.equals(p.getPurchaseToken())) {
                        p.markAcknowledged();
                    }
                }
            }
        }
        if (listener != null) {
            listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
        }
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.purchaseToken();
        synchronized (PURCHASES) {
            for (List<Purchase> list : PURCHASES.values()) {
                for (Iterator<Purchase> it = list.iterator(); it.hasNext(); ) {
                    if (token != null && token.equals(it.next().getPurchaseToken())) {
                        it.remove();
                    }
                }
            }
        }
        if (listener != null) {
            listener.onConsumeResponse(result(BillingResponseCode.OK), token);
        }
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "stand-in billing client");
    }

    private static String formatPrice(long priceMicros) {
        return String.format(Locale.US, "$%.2f", priceMicros / 1000000.0);
    }
}
