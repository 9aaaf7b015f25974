/*
 * Exercises APGInAppPurchaseManager against the billing library under Robolectric: loading the
 * product catalog, launching purchases, syncing owned products with the service, restoring stored
 * purchases after a restart, subscription expiry and grace-period rules, and acknowledging and
 * consuming receipts. BillingClient.addPurchaseForTest and clearPurchasesForTest set what the
 * store reports. startApp sends the intro-offer service request and waits for it, which leaves the
 * catalog loaded. DAY is in seconds to match the service's date fields, and it is multiplied by
 * 1000 wherever milliseconds are needed.
 */
package com.talbeto.TALBETO0007;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static com.android.billingclient.api.BillingClient.ProductType.INAPP;
import static com.android.billingclient.api.BillingClient.ProductType.SUBS;
import static com.talbeto.TALBETO0007.APGInAppPurchaseManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest extends AppTestSupport {
    /**
     * Seconds in one day: 24 * 3600 = 86400.
     */
    private static final long DAY = 24L * 3600L;

    /** Hears the owned-products syncs; the app keeps such listeners in static lists, so it is removed after each test. */
    private final AtomicReference<JSONArray> lastOwned = new AtomicReference<>();
    /**
     * Keeps only the last owned array it hears; the other two callbacks are ignored.
     */
    private final RefreshOwnedSkusListner sync = new RefreshOwnedSkusListner() {
        public void onResulReturned(JSONArray ownedSkus) { lastOwned.set(ownedSkus); }
        public void onNothingReturned() { }
        public void onDeveloperErrorReturned() { }
    };

    @After
    public void removeListeners() {
        // Both managers keep listeners statically, so the listener is removed from both after
        // every test, even when that test never added it.
        APGInAppPurchaseManager.RemoveRefreshOwnedSkusListner(sync);
        APGServiceManagerGetFeedTask.RemoveRefreshOwnedSkusListner(sync);
    }

    private void startApp() throws Exception {
        APGAppSettings settings = new APGAppSettings(app);
        HelperMethods.sendServiceRequest(app, settings, "introductoryoffer", "introductoryoffer", null, HelperMethods.getAdditionalDetails(app, settings));
        drainServiceTasks();
    }

    private static Purchase purchase(String productId, String token, int state, long timeMillis) throws Exception {
        // Builds a Purchase from the JSON the billing library parses, with a fixed signature; the
        // tests pass state 0 for bought receipts and 4 for one that must stay unacknowledged.
        return new Purchase(new JSONObject().put("productId", productId).put("purchaseToken", token).put("purchaseState", state)
                .put("purchaseTime", timeMillis).put("acknowledged", false).put("autoRenewing", true).toString(), "sig");
    }

    private static JSONObject owned(String productId, long expirationSeconds, long graceEndSeconds) throws Exception {
        // Mirrors an owned-product record as the service sends it, with expiration and
        // grace-period end in seconds.
        return new JSONObject().put("epid", productId).put("platform", "Google").put("autorenew", "1")
                .put("expirationdate", expirationSeconds).put("graceperiodenddate", graceEndSeconds);
    }

    private static Set<String> withProductDetails() {
        // A TreeSet keeps the ids sorted, so snapshots compare equal whatever order the catalog
        // has.
        Set<String> ids = new TreeSet<>();
        for (APGProduct p : AllProducts) {
            if (p.ProductDetails() != null) ids.add(p.ProductIdWithOutBundleId());
        }
        return ids;
    }

    @Test
    public void initProductsLoadsTheCatalogAndRecordsEachDetailsQueryCodeUnderItsOwnName() throws Exception {
        // The stand-in answers both queries OK, so the codes cannot differ by value. Each callback
        // records its code, then applies its details: the products that get details between one
        // code write and the next were loaded by the query that wrote it.
        final List<String> written = new ArrayList<>();
        final List<Set<String>> loaded = new ArrayList<>();
        SharedPreferences prefs = app.getSharedPreferences(APGAppSettings.USER_SETTINGS, Context.MODE_PRIVATE);
        // The listener fires on every preference write but keeps only the billing details codes,
        // taking a snapshot of the loaded products at each one.
        SharedPreferences.OnSharedPreferenceChangeListener spy = (sp, key) -> {
            if (key != null && key.startsWith("BillingResponseCode") && key.endsWith("Details")) {
                written.add(key);
                loaded.add(withProductDetails());
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(spy);
        startApp();
        prefs.unregisterOnSharedPreferenceChangeListener(spy);
        // One last snapshot after start-up gives the second write a later set to be compared
        // against.
        loaded.add(withProductDetails());

        // The catalog holds twelve products: ten tips and two subscriptions.
        assertEquals(12, AllProducts.size());
        assertEquals(2, written.size());
        Set<String> byProductsQuery = null, bySubscriptionsQuery = null;
        for (int i = 0; i < written.size(); i++) {
            // Snapshot i+1 minus snapshot i leaves the products that gained details after write i;
            // with two writes there are three snapshots, so both differences exist.
            Set<String> got = new TreeSet<>(loaded.get(i + 1));
            got.removeAll(loaded.get(i));
            if (written.get(i).equals(APGAppSettings.USER_BillingResponseCodeProductDetails)) byProductsQuery = got;
            if (written.get(i).equals(APGAppSettings.USER_BillingResponseCodeSubscritionDetails)) bySubscriptionsQuery = got;
        }
        // Each query loads only its own type: the subscription query brings the two subscriptions,
        // and the product query brings the ten tips.
        assertEquals(new TreeSet<>(Arrays.asList("sub.1month", "sub.1year")), bySubscriptionsQuery);
        assertEquals(new TreeSet<>(Arrays.asList("tip1", "tip2", "tip3", "tip4", "tip5", "tip10", "tip20", "tip40", "tip50", "tip100")), byProductsQuery);
        APGAppSettings settings = new APGAppSettings(app);
        assertEquals(0, settings.getBillingResponseCodeProductDetails());
        assertEquals(0, settings.getBillingResponseCodeSubscritionDetails());

        // Each product was asked for under its own type, in both the product and the sku queries.
        APGProduct month = Subscription1Month;
        assertNotNull(month.ProductDetails().getSubscriptionOfferDetails());
        assertEquals("subs", month.SkuDetails().getType());
        assertNotNull(ProductTip5.ProductDetails().getOneTimePurchaseOfferDetails());
        assertEquals("inapp", ProductTip5.SkuDetails().getType());
        // The title and price are joined with " - ".
        assertEquals(ProductTip5.ProductTitle() + " - $0.99", ProductTip5.ProductTitleWithPrice());
        // Subscription prices are joined by a newline in catalog order, month before year.
        assertEquals(month.ProductTitle() + " - $0.99\n" + Subscription1Year.ProductTitle() + " - $0.99", getSubscriptionPrices(app));
    }

    @Test
    public void purchaseWithoutDetailsIsRefusedAndACancelledFlowIsRecordedAndSyncedWithNothingBought() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).get();
        // 99 is a marker value, so reading -1 later proves the callback ran and the purchase was
        // refused.
        final AtomicInteger beforeSetup = new AtomicInteger(99);
        // The sync listener hears onNothingReturned before billing is connected: no details yet.
        initProducts(app, null, new RefreshOwnedSkusListner() {
            public void onResulReturned(JSONArray ownedSkus) { }
            public void onNothingReturned() { beforeSetup.set(purchaseProduct(ProductTip5, activity)); }
            public void onDeveloperErrorReturned() { }
        });
        assertEquals(-1, beforeSetup.get());

        APGInAppPurchaseManager.AddRefreshOwnedSkusListner(sync);
        // OK means only that the purchase flow was launched; the cancelled outcome arrives later
        // through the purchases-updated result.
        assertEquals(BillingResponseCode.OK, purchaseProduct(Subscription1Month, activity));
        assertEquals(BillingResponseCode.OK, purchaseProduct(ProductTip5, activity));
        drainServiceTasks();

        assertEquals(BillingResponseCode.USER_CANCELED, new APGAppSettings(app).getPurchasesUpdatedBillingResponseCode());
        // The sync after the cancelled flow reports an empty owned list, so nothing is marked
        // bought.
        assertEquals(0, lastOwned.get().length());
        assertFalse(hasAPurchase());
        assertFalse(Subscription1Month.HasPurchasedProduct());
    }

    @Test
    public void ownedProductsSyncMakesTheSubscriptionActiveAndALaterSyncWithoutItRemovesIt() throws Exception {
        startApp();
        // The purchase is dated one day back, in milliseconds.
        long bought = System.currentTimeMillis() - DAY * 1000;
        BillingClient.addPurchaseForTest(SUBS, purchase(ProductId_BundleAllSubscription1Month(), "tok-month", 0, bought));
        BillingClient.addPurchaseForTest(INAPP, purchase(ProductId_Tip5(), "tok-tip5", 0, bought));
        // Back in the app: the owned purchases differ from the last history, so it asks the service.
        APGInAppPurchaseManager.onResume(app);
        drainServiceTasks();

        APGProduct month = Subscription1Month;
        Calendar expires = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        expires.setTimeInMillis(bought);
        expires.add(Calendar.MONTH, 1);
        // The expected expiry is the purchase time plus one calendar month in UTC, cut to whole
        // seconds with / 1000 * 1000 because the service sends dates in seconds.
        assertEquals(expires.getTimeInMillis() / 1000 * 1000, month.getExpirationDate());
        assertTrue(month.isSubscriptionActive());
        assertSame(month, ActiveSubscription());
        assertEquals(" [ * " + app.getString(R.string.active) + " * ]", ActiveSubscriptionStatus());
        String summary = SubscriptionSummary();
        assertTrue(summary, summary.contains(month.SubscriptionTitle() + " (Active)"));
        assertTrue(summary, summary.contains("Auto Renew: true") && summary.contains("Purchase Platform: Google"));
        assertTrue(hasAPurchase());
        // Only the tip is listed as purchased in the store list; the subscription is not.
        assertEquals(Arrays.asList(ProductTip5), getProductList(new TMMStoreLoadSettings()).getPurchased());

        // Refunded: the store no longer reports them, and the service's answer is the authority.
        BillingClient.clearPurchasesForTest();
        APGAppSettings settings = new APGAppSettings(app);
        // This request runs with an empty store, and its empty answer clears every purchase that
        // was marked before.
        refreshOwnedKkus(HelperMethods.getAdditionalDetails(app, settings), sync);
        drainServiceTasks();

        assertEquals(0, lastOwned.get().length());
        assertFalse(month.HasPurchasedProduct());
        assertNull(ActiveSubscription());
        assertEquals("", ActiveSubscriptionStatus());
        assertEquals("", SubscriptionSummary());
        assertFalse(hasAPurchase());
        assertTrue(getProductList(new TMMStoreLoadSettings()).getPurchased().isEmpty());
    }

    @Test
    public void restartReadsTheStoredPurchasesBack() throws Exception {
        initProducts(app, null, null);
        long expiration = System.currentTimeMillis() / 1000 + 40 * DAY;
        APGProduct before = Subscription1Year;
        // provideContent stores each record, so after clearProcessState the onResume call rebuilds
        // the products from storage.
        before.provideContent(owned(ProductId_BundleAllSubscription1Year(), expiration, expiration + 3 * DAY));
        ProductTip10.provideContent(new JSONObject().put("epid", ProductId_Tip10()));

        clearProcessState();
        APGInAppPurchaseManager.onResume(app);

        APGProduct year = Subscription1Year;
        // A new product object proves the catalog was rebuilt and its values were read from
        // storage, not kept in memory.
        assertNotSame(before, year);
        assertTrue(year.isSubscriptionActive());
        // Stored seconds come back as milliseconds: expiration * 1000.
        assertEquals(expiration * 1000, year.getExpirationDate());
        assertEquals((expiration + 3 * DAY) * 1000, year.getGracePeriodEndDate());
        assertTrue(year.getAutoRenewStatus());
        assertSame(year, ActiveSubscription());
        assertTrue(ProductTip10.HasPurchasedProduct());
        assertFalse(Subscription1Month.HasPurchasedProduct());
    }

    @Test
    public void subscriptionRulesExpiryGracePeriodAndLongestRunningFirst() throws Exception {
        initProducts(app, null, null);
        APGProduct month = Subscription1Month, year = Subscription1Year;
        long now = System.currentTimeMillis() / 1000;

        // Expired and out of its grace period: still bought, no longer active.
        year.provideContent(owned(year.ProductId(), now - 10 * DAY, now - 7 * DAY));
        // Expired ten days ago and out of grace three days later: still counted as bought, but not
        // active.
        assertTrue(year.hasPurchasedSubscription());
        assertFalse(year.isSubscriptionActive());
        assertNull(ActiveSubscription());
        assertEquals("", ActiveSubscriptionStatus());
        // hasAPurchase is false while the only subscription is inactive, so an expired
        // subscription does not count.
        assertFalse(hasAPurchase());

        // Expired but inside the grace period: active, shown as a billing issue.
        month.provideContent(owned(month.ProductId(), now - DAY, now + 2 * DAY));
        assertTrue(month.isSubscriptionActive());
        assertTrue(month.isInGracePeriod());
        assertTrue(month.getIsGoogleInGracePeriod());
        assertSame(month, ActiveSubscription());
        assertTrue(hasAPurchase());
        assertEquals(" [ * " + app.getString(R.string.billingissue) + " * ]", ActiveSubscriptionStatus());

        // Two active: the one that runs longest wins, wherever it stands in the catalog.
        month.provideContent(owned(month.ProductId(), now + 10 * DAY, now + 13 * DAY));
        // Month runs 10 more days and year 300, so year wins as the active subscription.
        year.provideContent(owned(year.ProductId(), now + 300 * DAY, now + 303 * DAY));
        assertSame(year, ActiveSubscription());
        assertEquals(" [ * " + app.getString(R.string.active) + " * ]", ActiveSubscriptionStatus());
    }

    @Test
    public void purchaseHistoryReturnsEveryReceiptAndAcknowledgesOnlyPurchasedOnes() throws Exception {
        initProducts(app, null, null);
        long now = System.currentTimeMillis();
        Purchase tip = purchase(ProductId_Tip5(), "tok-tip5", 0, now);
        Purchase sub = purchase(ProductId_BundleAllSubscription1Month(), "tok-month", 0, now);
        Purchase pending = purchase(ProductId_Tip10(), "tok-pending", 4, now);
        BillingClient.addPurchaseForTest(INAPP, tip);
        BillingClient.addPurchaseForTest(SUBS, sub);
        BillingClient.addPurchaseForTest(INAPP, pending);

        // The history returns every receipt, including the pending one, and acknowledges as it
        // goes.
        JSONArray history = purchaseHistory();

        Set<String> tokens = new HashSet<>();
        for (int i = 0; i < history.length(); i++) tokens.add(history.getJSONObject(i).getString("purchaseToken"));
        assertEquals(new HashSet<>(Arrays.asList("tok-tip5", "tok-month", "tok-pending")), tokens);
        assertTrue(tip.isAcknowledged());
        assertTrue(sub.isAcknowledged());
        // Only the receipt with state 4 stays unacknowledged.
        assertFalse(pending.isAcknowledged());
        String dump = AllOwnedSkusDump();
        // Each entry in the dump starts on a new line, and subscriptions are prefixed
        // "Subscription: ".
        assertTrue(dump, dump.contains("\nSubscription: " + Subscription1Month.SubscriptionTitle())
                && dump.contains("\n" + ProductTip5.ProductTitle()));
    }

    @Test
    public void cancelPurchasesConsumesEachReceiptWithAToken() throws Exception {
        initProducts(app, null, null);
        BillingClient.addPurchaseForTest(INAPP, purchase(ProductId_Tip5(), "tok-tip5", 0, System.currentTimeMillis()));
        BillingClient.addPurchaseForTest(INAPP, purchase(ProductId_Tip10(), "tok-tip10", 0, System.currentTimeMillis()));
        final List<String> consumed = new ArrayList<>();

        // The first entry has no purchase token and is skipped; the second is the first history
        // receipt, which the test expects to be tok-tip5, and the callback gets the result and the
        // token.
        cancelPurchases(Arrays.asList(new JSONObject().put("productId", "no token"), purchaseHistory().getJSONObject(0)),
                (result, token) -> consumed.add(result.getResponseCode() + " " + token));

        // One call, with code 0 (OK) for tok-tip5, proves the tokenless entry produced no call.
        assertEquals(Arrays.asList("0 tok-tip5"), consumed);
        JSONArray left = purchaseHistory();
        // The consumed receipt is gone from the history, and only tok-tip10 remains.
        assertEquals(1, left.length());
        assertEquals("tok-tip10", left.getJSONObject(0).getString("purchaseToken"));
    }
}
