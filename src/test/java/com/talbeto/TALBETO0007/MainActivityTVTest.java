/*
 * Drives MainActivityTV under Robolectric: starting with or without a url extra, the effects of
 * the service answer that follows start-up, and the WebViewClient's handling of ad hosts. start
 * runs the activity through its lifecycle with setup(), and drainServiceTasks waits for the
 * background service requests. The assertions then read the results back through fresh
 * APGAppSettings objects and the HelperMethods statics.
 */
package com.talbeto.TALBETO0007;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTVTest extends AppTestSupport {

    private MainActivityTV start(String url) {
        Intent intent = new Intent(app, MainActivityTV.class);
        // A null url leaves the extra out entirely, which is what makes the activity fall back to
        // the last saved page.
        if (url != null) {
            intent.putExtra("url", url);
        }
        // setup() moves the activity through create, start and resume, so it is already loading
        // before the test asserts anything.
        ActivityController<MainActivityTV> controller = Robolectric.buildActivity(MainActivityTV.class, intent).setup();
        return controller.get();
    }

    private WebView webView(MainActivityTV activity) {
        return (WebView) activity.findViewById(R.id.webView);
    }

    private RecyclerView openDialog(MainActivityTV activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // The click's dialog is shown through the main looper, so the looper is idled before the
        // latest dialog is fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = (RecyclerView) shadowOf(dialog).getView();
        // A RecyclerView creates its item views only after measure and layout, so it is given a
        // fixed 4000 by 2000 size to make its rows present for the caller.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 2000);
        return list;
    }

    @Test
    public void startLoadsTheUrlExtraAndReachesTheService() throws Exception {
        MainActivityTV activity = start("https://news.example.com/today");
        drainServiceTasks();

        // The extra's URL is the one the WebView loaded last.
        assertEquals("https://news.example.com/today", shadowOf(webView(activity)).getLastLoadedUrl());
        // The service's answer was applied: a device id, the ad-host list and the settings.
        assertTrue(HelperMethods.stringHasValue(HelperMethods.getAPGDeviceId()));
        // The service answer carried six ad hosts, and they were stored as a JSON array.
        assertEquals(6, new JSONArray(new APGAppSettings(app).getServers()).length());
        assertTrue(HelperMethods.getShowAds());
        // Billing started: the catalog exists and the setup result was recorded.
        assertNotNull(APGInAppPurchaseManager.Subscription1Month);
        // 0 is BillingResponseCode.OK, recorded when the billing connection was set up.
        assertEquals(0, new APGAppSettings(app).getBillingResponseCode());
    }

    @Test
    public void startWithoutUrlShowsTheLastPage() {
        // The last page is stored before the activity starts, so it is the one shown when no url
        // extra is given.
        new APGAppSettings(app).setLastPage("https://last.example.org/");
        MainActivityTV activity = start(null);
        assertEquals("https://last.example.org/", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void blockedHostIsAnsweredEmptyUntilAdBlockingIsDisabledForTheSite() throws Exception {
        MainActivityTV activity = start("https://news.example.com/today");
        drainServiceTasks();
        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();

        // A request to a listed ad host gets a non-null response that takes the place of the real
        // load, while any other host gets null and the WebView loads it normally.
        assertNotNull(client.shouldInterceptRequest(webView(activity), request("https://ads.example.com/banner.js")));
        assertNull(client.shouldInterceptRequest(webView(activity), request("https://cdn.example.org/app.js")));

        // The exception names the host of the open page, with a different path, and it stops the
        // ad host from being intercepted, so the check goes by the page's site and not by the
        // requested host.
        new APGAppSettings(app).disableAdBlockForWebsite("https://news.example.com/other");
        assertNull(client.shouldInterceptRequest(webView(activity), request("https://ads.example.com/banner.js")));
    }

    /**
     * Builds a non-main-frame GET with no headers and no gesture, like a script or image load made
     * by a page.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
