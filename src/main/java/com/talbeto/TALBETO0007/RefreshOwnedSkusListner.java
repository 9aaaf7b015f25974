package com.talbeto.TALBETO0007;

import org.json.JSONArray;

/**
 * Told the outcome of a service request that can carry the owned products ("os").
 */
public interface RefreshOwnedSkusListner {
    public void onResulReturned(JSONArray ownedSkus);
    public void onNothingReturned();
    public void onDeveloperErrorReturned();
}
