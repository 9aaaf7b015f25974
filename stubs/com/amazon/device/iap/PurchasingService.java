// Stand-in for the Amazon Appstore SDK (com.amazon.device), which is not served here:
// only the members this app calls; it answers unpaid.
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Answers go to the registered listener on the calling thread, before the call returns; with no
 * listener registered nothing is answered. Every purchase fails and nothing is ever owned.
 */
public class PurchasingService {
    private static final String STAND_IN_USER_ID = "stand-in-amazon-user";
    private static final String STAND_IN_MARKETPLACE = "US";

    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    private static synchronized PurchasingListener listener() {
        return listener;
    }

    private static UserData userData() {
        return new UserData(STAND_IN_USER_ID, STAND_IN_MARKETPLACE);
    }

    public static RequestId getUserData() {
        RequestId requestId = new RequestId();
        PurchasingListener l = listener();
        if (l != null) {
            l.onUserDataResponse(new UserDataResponse(requestId, UserDataResponse.RequestStatus.SUCCESSFUL, userData()));
        }
        return requestId;
    }

    /** Always SUCCESSFUL with no receipts and no further page. */
    public static RequestId getPurchaseUpdates(boolean reset) {
        RequestId requestId = new RequestId();
        PurchasingListener l = listener();
        if (l != null) {
            l.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
                    PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, userData(), new ArrayList<Receipt>(), false));
        }
        return requestId;
    }

    /** Always SUCCESSFUL with every asked sku unavailable and no product data. */
    public static RequestId getProductData(Set<String> skus) {
        RequestId requestId = new RequestId();
        PurchasingListener l = listener();
        if (l != null) {
            Set<String> unavailable = skus == null ? new HashSet<String>() : new HashSet<String>(skus);
            l.onProductDataResponse(new ProductDataResponse(requestId, ProductDataResponse.RequestStatus.SUCCESSFUL,
                    unavailable, new HashMap<String, Product>()));
        }
        return requestId;
    }

    /** Always FAILED, without a receipt. Returns the request id as text. */
    public static String purchase(String sku) {
        RequestId requestId = new RequestId();
        PurchasingListener l = listener();
        if (l != null) {
            l.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.FAILED, userData(), null));
        }
        return requestId.toString();
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
        // Nothing to tell anyone.
    }
}
