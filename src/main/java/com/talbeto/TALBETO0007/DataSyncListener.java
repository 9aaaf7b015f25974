package com.talbeto.TALBETO0007;

import android.content.Context;

import org.json.JSONObject;

/**
 * Told the answers to the "sync" and "requestdata" actions.
 */
public interface DataSyncListener {
    public void onSyncCompleted(JSONObject response, Context context);
    public void onRequestDataActionCompleted(JSONObject response, Context context);
}
