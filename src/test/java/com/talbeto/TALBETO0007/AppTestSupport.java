/*
 * Base for Robolectric tests. Before each test it prepares the host and resets the app's static
 * state. The host setup is a fixed ANDROID_ID, the TV provider class registered under
 * TvContract.AUTHORITY, and a ServiceReplacement whose URL goes into the property that
 * ConstantValues.service_url reads. After each test it waits for queued AsyncTask work and only
 * then stops the service, so late requests still get answers. The helpers switch the UI mode and
 * write private files where the app reads them.
 */
package com.talbeto.TALBETO0007;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.tv.TvContract;
import android.os.AsyncTask;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.android.providers.tv.TvProviderStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import apgservice.ServiceReplacement;

import static org.robolectric.Shadows.shadowOf;

/**
 * What every test starts from: the host's part (an ANDROID_ID, the TV provider, the service
 * replacement on a free port with the service URL pointed at it) and the app's process-wide
 * state cleared, as after a fresh start.
 */
public abstract class AppTestSupport {
    protected Application app;
    protected ServiceReplacement service;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fixed value, so anything derived from ANDROID_ID is the same in every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        Robolectric.setupContentProvider(TvProviderStandIn.class, TvContract.AUTHORITY);
        service = new ServiceReplacement(new File("stubs/apgservice"));
        // Port 0 lets the server choose a free port; url() is read after start so it carries the
        // port actually bound.
        service.start(0);
        System.setProperty("apg.service.url", service.url());
        clearProcessState();
    }

    @After
    public void tearDownHost() throws Exception {
        drainServiceTasks();
        service.stop();
    }

    /** The static state a new process starts with. */
    protected static void clearProcessState() throws Exception {
        // Static fields keep their values between tests in one JVM, so each one is reset to its
        // fresh-process value.
        HelperMethods._APGDeviceId = null;
        HelperMethods._ShowAds = null;
        HelperMethods._InterstitialFreq = 0;
        HelperMethods._MobileUA = null;
        HelperMethods._DesktopUA = null;
        APGActivity.mTabs = new ArrayList<>();
        BillingClient.clearPurchasesForTest();
        APGInAppPurchaseManager.AllProducts.clear();
        // Private static fields are reset by reflection; if a field is renamed, getDeclaredField
        // throws and setup fails.
        for (String name : new String[]{"mBillingClient", "mContext", "mAppSettings", "_PurchaseHistory",
                "ProductTip1", "ProductTip2", "ProductTip3", "ProductTip4", "ProductTip5", "ProductTip10",
                "ProductTip20", "ProductTip40", "ProductTip50", "ProductTip100", "Subscription1Month", "Subscription1Year"}) {
            Field f = APGInAppPurchaseManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        // These two are collections, so they are emptied in place rather than set to null.
        for (String name : new String[]{"SKUS", "SUBS"}) {
            Field f = APGInAppPurchaseManager.class.getDeclaredField(name);
            f.setAccessible(true);
            ((Collection<?>) f.get(null)).clear();
        }
    }

    /** Waits until every service request handed to AsyncTask so far has been answered and applied. */
    protected static void drainServiceTasks() throws Exception {
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so the marker completing
        // means every earlier task has run. The wait is capped at 30 seconds.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(30, TimeUnit.SECONDS);
    }

    protected void setTV(boolean tv) {
        UiModeManager uiModeManager = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
        // Sets the shadowed UI mode type; Constants.platForm2 reports "Android TV" or "Google"
        // from it.
        shadowOf(uiModeManager).setCurrentModeType(tv ? Configuration.UI_MODE_TYPE_TELEVISION : Configuration.UI_MODE_TYPE_NORMAL);
    }

    protected void writeFile(String name, String text) throws Exception {
        // Writes to the app's private files directory, where HelperMethods.readFromFile and
        // readBinaryFile look.
        FileOutputStream out = app.openFileOutput(name, Context.MODE_PRIVATE);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
