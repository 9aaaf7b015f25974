package com.talbeto.TALBETO0007;

/**
 * Per-task listener of APGServiceManagerGetFeedTask: an empty answer or a failed request.
 */
public interface APGServiceManagerAsyncListner {
    public void onNothingReturned();
    public void onException(Exception ex);
}
