/*
 * Checks the background service requests that HelperMethods sends: how an answer updates stored
 * settings, the device id and blocked hosts, how owned-products answers and failures reach
 * RefreshOwnedSkusListner callbacks, that logAction is answered, and that request parameters
 * survive a round trip through JSON. Listener turns callbacks into latches, so a test can wait for
 * a background reply for at most 30 s. Each listener is removed in finally from the feed task's
 * listener list, so it cannot hear later tests.
 */
package com.talbeto.TALBETO0007;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceSyncTest extends AppTestSupport {

    /** Counts what the service request tells its owned-products listeners. */
    static class Listener implements RefreshOwnedSkusListner {
        /**
         * Each latch opens on the first matching callback; owned stays null unless a result
         * arrives.
         */
        final CountDownLatch nothing = new CountDownLatch(1);
        final CountDownLatch result = new CountDownLatch(1);
        JSONArray owned;

        public void onResulReturned(JSONArray ownedSkus) { owned = ownedSkus; result.countDown(); }
        public void onNothingReturned() { nothing.countDown(); }
        public void onDeveloperErrorReturned() { }
    }

    /**
     * The action is passed as both action names; a null listener sends an empty list, so the
     * request runs with nobody to tell.
     */
    private void refresh(String action, Listener listener) {
        APGAppSettings settings = new APGAppSettings(app);
        ArrayList<RefreshOwnedSkusListner> listeners = new ArrayList<>();
        if (listener != null) {
            listeners.add(listener);
        }
        HelperMethods.sendRefreshPurhcasesServiceRequest(app, settings, action, action, HelperMethods.getAdditionalDetails(app, settings), listeners);
    }

    @Test
    public void serviceAnswerIsAppliedToSettingsAndStoredValues() throws Exception {
        APGAppSettings settings = new APGAppSettings(app);
        HelperMethods.sendServiceRequest(app, settings, "introductoryoffer", "introductoryoffer", null, HelperMethods.getAdditionalDetails(app, settings));
        drainServiceTasks();

        String deviceId = HelperMethods.getAPGDeviceId();
        assertTrue(HelperMethods.stringHasValue(deviceId));
        assertTrue(HelperMethods.getShowAds());
        // The service gives 300 s, stored as 300000 ms.
        assertEquals(300 * 1000L, HelperMethods.getInterstitialFreq());
        // The intro-offer gap comes back as one day: 86400 s in milliseconds.
        assertEquals(86400 * 1000L, settings.getLastIntroOfferCallFreq());
        assertTrue(settings.getFocusCSS().contains("outline"));
        assertTrue(settings.hostIsBlocked("tracker.example.net"));
        // Blocking matches the listed host exactly, so another host in the same domain is not
        // blocked.
        assertFalse(settings.hostIsBlocked("www.example.net"));
        String hash = settings.getServersHash();
        assertTrue(HelperMethods.stringHasValue(hash));

        // The device keeps its id, and the stored hash means the list is not sent again.
        settings.setServers("[\"kept.example.com\"]");
        refresh("ownedskus", null);
        drainServiceTasks();
        assertEquals(deviceId, HelperMethods.getAPGDeviceId());
        assertEquals(hash, settings.getServersHash());
        assertTrue(settings.hostIsBlocked("kept.example.com"));
    }

    @Test
    public void ownedProductsAnswerReachesTheListeners() throws Exception {
        Listener listener = new Listener();
        try {
            refresh("ownedskus", listener);
            assertTrue(listener.result.await(30, TimeUnit.SECONDS));
            // The service reports no owned products, so the array is empty rather than null.
            assertEquals(0, listener.owned.length());
        } finally {
            APGServiceManagerGetFeedTask.RemoveRefreshOwnedSkusListner(listener);
        }
    }

    @Test
    public void noAnswerTellsTheListenersNothingReturned() throws Exception {
        // With the service stopped the request gets no answer, which should bring
        // onNothingReturned.
        service.stop();
        Listener listener = new Listener();
        try {
            refresh("ownedskus", listener);
            assertTrue(listener.nothing.await(30, TimeUnit.SECONDS));
            assertNull(listener.owned);
            // No answer means no device id was ever stored, so the getter returns null rather than
            // an empty string.
            assertNull(HelperMethods.getAPGDeviceId());
        } finally {
            APGServiceManagerGetFeedTask.RemoveRefreshOwnedSkusListner(listener);
        }
    }

    @Test
    public void logActionSendsALogRequestThatTheServiceAnswers() throws Exception {
        HelperMethods.logAction(app, new APGAppSettings(app), "search", "cats and dogs");
        drainServiceTasks();
        // Only an answered request carries the device id back.
        assertTrue(HelperMethods.stringHasValue(HelperMethods.getAPGDeviceId()));
    }

    @Test
    public void requestParametersSurviveTheirJsonForm() throws Exception {
        APGAppSettings settings = new APGAppSettings(app);
        JSONObject additional = new JSONObject().put("tabcount", 2);
        APGServiceManagerGetFeedTaskParameters p = HelperMethods.getAPGServiceManagerGetFeedTaskParameters(app, settings, "ownedskus", "ownedskus", additional);
        // Purchases are set after the parameters are built, so they have to be written into toJSON
        // as well.
        p.setPurchases(new JSONArray().put(new JSONObject().put("productId", "x")));

        // Rebuilding from the JSON and serializing again must give the same string, a check that
        // covers every field written out.
        APGServiceManagerGetFeedTaskParameters back = new APGServiceManagerGetFeedTaskParameters(app, settings, new JSONObject(p.toJSON()));
        assertEquals(p.toJSON(), back.toJSON());
        assertEquals("ownedskus", back.getAction());
        assertEquals(2, back.getAdditionalData().getInt("tabcount"));
        // Empty strings are left out, so they come back as null.
        assertNull(back.getDeveloperpayload());
    }
}
