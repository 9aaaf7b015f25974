/*
 * Checks the app's local state under Robolectric: encrypted values that survive a process restart,
 * decryption tied to the device's Android id, interstitial-ad timing, date/time and search-engine
 * settings, focus styling, ad-block exceptions and intro-offer throttling. Each test builds its
 * own APGAppSettings over the shared test application. Tests that simulate a restart call
 * clearProcessState and then HelperMethods.setup, so the static getters can only pass if setup
 * reloads the values from storage.
 */
package com.talbeto.TALBETO0007;

import android.graphics.Color;
import android.provider.Settings;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The encrypted local values, the interstitial timing and the stored settings.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStateTest extends AppTestSupport {

    @Test
    public void savedValuesAreReadBackBySetupAfterARestart() throws Exception {
        // The save calls write to storage, and clearProcessState drops the in-memory copies, so
        // each getter after setup proves the value was read back rather than kept in memory.
        HelperMethods.saveAPGDeviceId(app, "device-42");
        // The flag is saved as the string "1", and getShowAds is expected to read it back as
        // boolean true.
        HelperMethods.saveShowAds(app, "1");
        HelperMethods.saveMobileUA(app, "Mobile UA/1.0");
        // The interval is in milliseconds, so 60000 is one minute.
        HelperMethods.saveInterstitialFreq(app, 60000);

        clearProcessState();
        HelperMethods.setup(app, new APGAppSettings(app));

        assertEquals("device-42", HelperMethods.getAPGDeviceId());
        assertTrue(HelperMethods.getShowAds());
        assertEquals("Mobile UA/1.0", HelperMethods.getMobileUA());
        assertEquals(60000, HelperMethods.getInterstitialFreq());
    }

    @Test
    public void valuesStoredUnderAnotherDeviceKeyReadAsNothing() throws Exception {
        String stored = HelperMethods.encryptText("secret", app);
        // Encrypting the same text twice is expected to give two different strings, yet either one
        // still decrypts, so stored ciphertexts cannot be compared to test for equal values.
        assertNotEquals(stored, HelperMethods.encryptText("secret", app));
        assertEquals("secret", HelperMethods.decryptText(stored, app));
        HelperMethods.saveAPGDeviceId(app, "device-42");

        // Changing the secure ANDROID_ID makes the earlier ciphertext unreadable, and decryptText
        // is expected to return an empty string rather than throw.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "ffffffffffffffff");
        assertEquals("", HelperMethods.decryptText(stored, app));
        // Input that is not a valid encoded string also decrypts to the empty string.
        assertEquals("", HelperMethods.decryptText("not base64 at all", app));
        clearProcessState();
        HelperMethods.setup(app, new APGAppSettings(app));
        // The device id was saved under the old Android id, so after the restart it reads back
        // empty too.
        assertEquals("", HelperMethods.getAPGDeviceId());
    }

    @Test
    public void interstitialWaitsAFullIntervalThenAgainAfterEachDisplay() throws Exception {
        // Right after start no full interval has passed, so repeated checks keep answering false.
        assertFalse(HelperMethods.displayInterstitialAd(app));
        assertFalse(HelperMethods.displayInterstitialAd(app));

        HelperMethods.saveInterstitialFreq(app, 1500);
        // With a 1500 ms interval, a 1600 ms sleep puts the elapsed time 100 ms past it; the test
        // uses real time, so it takes over a second and a half.
        Thread.sleep(1600);
        assertTrue(HelperMethods.displayInterstitialAd(app));
        // Marking the ad as displayed restarts the interval, so the check straight after it fails
        // again.
        HelperMethods.interstitialFlagAsDisplayed(app);
        assertFalse(HelperMethods.displayInterstitialAd(app));
    }

    @Test
    public void combinedDateTimeFormatFollowsItsCode() {
        TimeZone zone = TimeZone.getDefault();
        // The formatter uses the default zone, so UTC is forced to make the fixed instant format
        // predictably, and the finally block restores the old zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            APGAppSettings settings = new APGAppSettings(app);
            settings.setStringSetting(APGAppSettings.USER_SETTINGS_DATEFORMAT, APGAppSettings.dateformat_yyyymmdd_hyphen);
            settings.setStringSetting(APGAppSettings.USER_SETTINGS_TIMEFORMAT, APGAppSettings.timeformat_24Hour);
            long time = 1700000000000L; // 2023-11-14 22:13 UTC

            // The default combination is date, a space, then time.
            assertEquals("2023-11-14 22:13", settings.toDateAndTimeStringFormat(time));
            settings.setStringSetting(APGAppSettings.setting_name_CombinedDateTimeFormat, APGAppSettings.CombinedDateTimeFormat_time_space_date);
            // The combined-format setting changes only the order and spacing of the same date and
            // time parts.
            assertEquals("22:13 2023-11-14", settings.toDateAndTimeStringFormat(time));
            settings.setStringSetting(APGAppSettings.setting_name_CombinedDateTimeFormat, APGAppSettings.CombinedDateTimeFormat_date_nospace_time);
            assertEquals("2023-11-1422:13", settings.toDateAndTimeStringFormat(time));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void searchUrlFollowsTheEngine() {
        APGAppSettings settings = new APGAppSettings(app);
        // With no engine set, the Google URL is the default.
        assertEquals("https://www.google.com/search?q=", settings.searchUrl());
        settings.setSearchEngine(APGAppSettings.SearchEngine_bing);
        assertEquals("https://www.bing.com/search?q=", settings.searchUrl());
        settings.setSearchEngine(APGAppSettings.SearchEngine_duckduckgo);
        assertEquals("https://duckduckgo.com/?q=", settings.searchUrl());
        settings.setSearchEngine(APGAppSettings.SearchEngine_yahoo);
        // Yahoo takes its query as p= rather than q=, so callers append the encoded query to
        // whichever prefix comes back.
        assertEquals("https://search.yahoo.com/search?p=", settings.searchUrl());
        settings.setSearchEngine("unknown");
        // An engine name it does not know falls back to the Google URL.
        assertEquals("https://www.google.com/search?q=", settings.searchUrl());
    }

    @Test
    public void focusStyleAppliesOnlyWhenNavigationFocusIsOn() {
        APGAppSettings settings = new APGAppSettings(app);
        settings.setOutlineColor(APGAppSettings.OutlineColor_blue);
        Button button = new Button(app);

        // With the default focus setting, the blue outline colour is applied as the background and
        // the text is white.
        HelperMethods.styleViewBasedOnFocusSettings(button, settings);
        assertEquals(Color.BLUE, ((android.graphics.drawable.ColorDrawable) button.getBackground()).getColor());
        assertEquals(Color.WHITE, button.getCurrentTextColor());

        settings.setFocusEnabled(APGAppSettings.FocusEnabled_online);
        assertTrue(settings.focusEnableForOnline());
        HelperMethods.styleViewBasedOnFocusSettings(button, settings);
        // After focus is set to "online", styling the same button gives a gray background instead.
        assertEquals(Color.GRAY, ((android.graphics.drawable.ColorDrawable) button.getBackground()).getColor());
        // The focus choice list offers four name-value pairs.
        assertEquals(4, settings.getFocusEnabledInAPGNameValuePairArrayList().size());
    }

    @Test
    public void adBlockingCanBeTurnedOffPerWebsitePerUrlAndWhole() {
        APGAppSettings settings = new APGAppSettings(app);
        String page = "https://news.example.com/a?b=1";
        // A page starts with ad blocking on.
        assertFalse(settings.urlAdBlockingIsDisabled(page));

        settings.disableAdBlockForUrl(page);
        assertTrue(settings.urlAdBlockingIsDisabled(page));
        // A per-URL exception matches only that exact URL; another path on the same host stays
        // blocked.
        assertFalse(settings.urlAdBlockingIsDisabled("https://news.example.com/other"));
        settings.enableAdBlockForUrl(page);
        assertFalse(settings.urlAdBlockingIsDisabled(page));

        settings.disableAdBlockForWebsite("https://news.example.com/");
        // A website exception is matched by host, so it covers every path on news.example.com.
        assertTrue(settings.urlAdBlockingIsDisabled("https://news.example.com/other"));
        // A new settings object reads the stored list back.
        APGAppSettings reloaded = new APGAppSettings(app);
        // initDisableAdBlockForWebsite has to be called before the website list is counted or
        // checked; the count of 1 holds only the website entry, since the per-URL entry was
        // removed earlier.
        reloaded.initDisableAdBlockForWebsite();
        assertEquals(1, reloaded.DisabledWebsiteListCount());
        // The entry is removed through a different path on the same host, which shows removal also
        // matches by host.
        reloaded.enableAdBlockForWebsite("https://news.example.com/x");
        assertFalse(reloaded.websiteAdBlockingIsDisabled(page));

        reloaded.setAdBlockEnabled(false);
        // Turning ad blocking off as a whole makes every URL report as disabled, whatever the
        // lists hold.
        assertTrue(reloaded.urlAdBlockingIsDisabled(page));
    }

    @Test
    public void introOfferRequestIsThrottled() {
        APGAppSettings settings = new APGAppSettings(app);
        settings.setLastIntroOfferCallFreq(60000);
        // The last call is stamped as now with a 60 s minimum gap, so this request is skipped and
        // the catalog stays unloaded.
        settings.updateLastIntroOfferCall();
        HelperMethods.sendServiceRequest(app, settings, "introductoryoffer", "introductoryoffer", null, HelperMethods.getAdditionalDetails(app, settings));
        // ProductTip5 stays null only when no request went out, so it serves as the sign of
        // whether one was sent.
        assertNull(APGInAppPurchaseManager.ProductTip5);

        // Moving the last call 120 s into the past, twice the gap, lets the next request go
        // through.
        settings.setLastIntroOfferCall(System.currentTimeMillis() - 120000);
        HelperMethods.sendServiceRequest(app, settings, "introductoryoffer", "introductoryoffer", null, HelperMethods.getAdditionalDetails(app, settings));
        assertTrue(APGInAppPurchaseManager.ProductTip5 != null);
    }
}
