package com.talbeto.TALBETO0007;

import org.json.JSONObject;

/**
 * Steps of a purchase token verification request.
 */
public interface APGVerifyPurchaseTokensListner {
    public void onBeforeRequestStarts();
    public void onException(Exception e);
    public void onRequestCompleted(String s, JSONObject data);
}
