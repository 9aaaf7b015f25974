package com.talbeto.TALBETO0007;

import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the host's part only. AppTestSupport starts the service
 * replacement, registers the TV provider stand-in and gives the device an ANDROID_ID; this
 * launches MainActivityTV on a phone (or a TV with -Dtv=true) with the URL from -Durl=... and
 * prints what the screen holds. Not one of the tests: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        setTV(Boolean.getBoolean("tv"));
        Intent intent = new Intent(app, MainActivityTV.class).putExtra("url", System.getProperty("url", "https://www.example.com/"));
        MainActivityTV activity = Robolectric.buildActivity(MainActivityTV.class, intent).setup().get();
        drainServiceTasks();

        APGAppSettings settings = new APGAppSettings(activity);
        System.out.println("Screen: " + (HelperMethods.isTV(activity) ? "TV" : "phone"));
        System.out.println("Loaded URL: " + shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        System.out.println("Tabs: " + APGActivity.mTabs.size() + ", favorites: " + HelperMethods.LoadFavorites(activity).size());
        System.out.println("Device id from the service: " + HelperMethods.getAPGDeviceId());
        System.out.println("Ad hosts from the service: " + new JSONArray(settings.getServers()).length());
    }
}
