package com.talbeto.TALBETO0007;

import org.json.JSONObject;

/**
 * Told the whole answer when it carries a "signintoken", or that nothing came back.
 */
public interface APGServiceManagerSignInTokenAsyncListner {
    public void onRequestCompleted(JSONObject response);
    public void onNothingReturned();
}
