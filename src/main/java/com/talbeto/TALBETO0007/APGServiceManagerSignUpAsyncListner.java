package com.talbeto.TALBETO0007;

import org.json.JSONArray;

/**
 * Told the service's answer to an account action: its message, its issues and whether "enyv" was
 * present.
 */
public interface APGServiceManagerSignUpAsyncListner {
    public void onRequestCompleted(String message, JSONArray issues, Boolean enyv);
}
