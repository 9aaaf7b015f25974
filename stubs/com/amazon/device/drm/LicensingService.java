// Stand-in for the Amazon Appstore SDK (com.amazon.device), which is not served here:
// only the members this app calls; it answers unpaid.
package com.amazon.device.drm;

public class LicensingService {
    private LicensingService() {
    }

    /** Always a sandbox mode, never "PRODUCTION". */
    public static String getAppstoreSDKMode() {
        return "SANDBOX";
    }
}
