// Stand-in for the Amazon Appstore SDK (com.amazon.device), which is not served here:
// only the members this app calls; it answers unpaid.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
