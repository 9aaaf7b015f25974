package com.talbeto.TALBETO0007;

/**
 * Addresses the app uses. The service URL is a setting: the system property "apg.service.url",
 * which defaults to the service on this machine.
 */
public class ConstantValues {

    public static String service_url() {
        return System.getProperty("apg.service.url", "http://127.0.0.1:8765/apgapi");
    }

    /**
     * The TV program art is the app's own launcher icon, a local resource URI.
     */
    public static String programart_url() {
        return "android.resource://" + BuildConfig.APPLICATION_ID + "/mipmap/ic_launcher";
    }
}
