package com.talbeto.TALBETO0007;

/**
 * Told when a data sync has completed.
 */
public interface DataSyncCompletedListener {
    public void onSyncCompleted();
}
