/*
 * Sells and tracks tip products and two subscriptions through either the Amazon Appstore SDK or
 * Google Play Billing, choosing between them with Constants.isAmazon() at each entry point.
 * initProducts builds the APGProduct objects, registers them in AllProducts and the SKUS and SUBS
 * id collections, then either loads the encrypted Amazon receipt store and registers the Amazon
 * listener, or builds a BillingClient, connects it and attaches store product details to the
 * matching products. Purchases reported by either store are acknowledged or recorded locally and
 * then sent to a server through HelperMethods.sendRefreshPurhcasesServiceRequest. updateOwnedSkus
 * reconciles every product against a server-provided owned list and notifies the registered
 * listeners. All state is static, so initProducts, directly or through onResume, must run before
 * purchases, lookups or any method that reads mContext.
 */
package com.talbeto.TALBETO0007;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.device.drm.LicensingService;
import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APGInAppPurchaseManager {
    final static int RC_REQUEST = 10001;
    private static final String TAG = "APGInAppPurchaseManager";
    /**
     * Filled by setupAmazonIAPOne from LicensingService.getAppstoreSDKMode(); any value other than
     * PRODUCTION makes mIsSandboxMode true, so the two fields are always set together there.
     */
    private static String mSDKMode = "";
    /**
     * Current Amazon user and the key into mAmazonReceipts. initProducts resets it to null on
     * Amazon builds, and user-data, purchase and purchase-updates responses set it again; while it
     * is null, purchaseHistory returns an empty array on Amazon and ReSyncAllAmazonPurchases
     * removes nothing locally.
     */
    private static String mAmazonUserId = null;
    private static String mAmazonMarketPlace;
    /**
     * Observers of purchase changes, called by notifyListners and by the non-successful Amazon
     * purchase outcomes. The add method checks equals() so a listener is kept once, and the remove
     * method deletes every equal entry.
     */
    private static ArrayList<APGInAppPurchaseManagerPurchasesUpdatedListener> listeners = new ArrayList<>();
    private static APGAppSettings mAppSettings;
    private static Context mContext;
    private static boolean mGoogleInAppSetup;
    private static boolean mAmazonInAppSetup;
    /**
     * Becomes true once cacheIntrodutoryOffers stores a message for either subscription; no method
     * shown sets it back to false.
     */
    private static boolean mIntroductoryOfferAvailable = false;
    APGVerifyPurchaseTokensListner mMyVerifyPurchaseTokensListener = new APGVerifyPurchaseTokensListner() {
        @Override
        public void onBeforeRequestStarts() {

        }

        @Override
        public void onException(Exception e) {

        }

        @Override
        public void onRequestCompleted(String s, JSONObject data) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                }
            });

        }
    };
    /**
     * Prefix of every product id. InitPackageName fills it when it is empty, and initProducts
     * calls that before building any product, so an id read before initProducts starts with a bare
     * dot, for example ".tip1".
     */
    public static String PACKAGE_NAME = "";
    // Product SKU's
    // These SKU's need to match your Play Console SKU's
    // If your using Amazon, they must match your Amazon SKU's

    private static BillingClient mBillingClient;
    /**
     * Last array built by purchaseHistory. querySkuDetails compares freshly owned purchases
     * against it to decide whether the server must be told, and skips that comparison entirely
     * while it is still null.
     */
    static JSONArray _PurchaseHistory;
    /**
     * Kept for Amazon builds so the asynchronous onUserDataResponse callback can attach it to the
     * feed task it starts long after initProducts has returned.
     */
    private static RefreshOwnedSkusListner _MySyncListener;
    /**
     * Listeners handed to every server refresh that the purchase callbacks start, and the ones
     * told about DEVELOPER_ERROR results. Adding does not filter duplicates, so the same listener
     * can appear more than once.
     */
    private static ArrayList<RefreshOwnedSkusListner> listenersRefreshOwnedSkus = new ArrayList<>();
    /**
     * Stored for Amazon so onUserDataResponse can fill in purchases and the developer payload
     * later. That callback reads it without a null check, so on Amazon initProducts needs non-null
     * parameters before a user change arrives.
     */
    private static APGServiceManagerGetFeedTaskParameters _APGServiceManagerGetFeedTaskParameters;
    /**
     * Maps each Amazon user id to a JSON array of receipt JSON objects; loaded and decrypted in
     * initProducts and encrypted and written back as a whole by saveReceiptHistory.
     */
    private static JSONObject mAmazonReceipts; //Keep track of receipt ID's so we know if we already granted an entitlement
    /**
     * Used both for the read in initProducts and for Context.getFileStreamPath in
     * saveReceiptHistory, so the store lives in the app's private files directory under this one
     * name.
     */
    private static final String RecieptsFile = "80d6181e-9caa-4744-b98f-b4b22c5353a8"; //File name of the encrypted receipt store
    /**
     * True whenever the Appstore SDK mode is anything other than PRODUCTION; only meaningful after
     * setupAmazonIAPOne has run.
     */
    private static boolean mIsSandboxMode;

    // ***** IMPLEMENT YOUR PRODUCT IDS *****
    // These need to match your product id's in Amazon's Appstore and Google Play.
    // Simply create constants and append your package name and the following suffixes
    // to that string.
    public static String ProductId_Tip1() {
        // Built on every call rather than cached, so the id follows PACKAGE_NAME; with a
        // PACKAGE_NAME of "a.b" this returns "a.b.tip1". The same string is sent to both stores
        // and compared against their responses, so it must match the store listing exactly.
        return PACKAGE_NAME + ".tip1";
    }

    public static String ProductId_Tip2() {
        return PACKAGE_NAME + ".tip2";
    }

    public static String ProductId_Tip3() {
        return PACKAGE_NAME + ".tip3";
    }

    public static String ProductId_Tip4() {
        return PACKAGE_NAME + ".tip4";
    }

    public static String ProductId_Tip5() {
        return PACKAGE_NAME + ".tip5";
    }


    public static String ProductId_Tip10() {
        return PACKAGE_NAME + ".tip10";
    }


    public static String ProductId_Tip20() {
        return PACKAGE_NAME + ".tip20";
    }


    public static String ProductId_Tip40() {
        return PACKAGE_NAME + ".tip40";
    }


    public static String ProductId_Tip50() {
        return PACKAGE_NAME + ".tip50";
    }


    public static String ProductId_Tip100() {
        return PACKAGE_NAME + ".tip100";
    }


    /**
     * These ids are wrapped in APGProducts by initProducts but never added to AllProducts, so
     * getProductById, the detail queries and updateOwnedSkus do not see them.
     */
    public static final String ProductId_android_test_purchased = "android.test.purchased";
    public static final String ProductId_android_test_canceled = "android.test.canceled";
    public static final String ProductId_android_test_refunded = "android.test.refunded";
    public static final String ProductId_android_test_unavailable = "android.test.item_unavailable";
    public static APGProduct ProductTip1;

    public static APGProduct ProductTip2;

    public static APGProduct ProductTip3;

    public static APGProduct ProductTip4;

    public static APGProduct ProductTip5;

    public static APGProduct ProductTip10;

    public static APGProduct ProductTip20;

    public static APGProduct ProductTip40;

    public static APGProduct ProductTip50;

    public static APGProduct ProductTip100;

    public static APGProduct android_test_purchased;
    public static APGProduct android_test_canceled;
    public static APGProduct android_test_refunded;
    public static APGProduct android_test_unavailable;
    /**
     * Recreated empty by each full initProducts run. When it holds anything, FilterProductList
     * keeps only available products that match it by id or, for bundles, by a component id.
     */
    public static ArrayList<APGProduct> SelectedProducts;

    public static String ProductId_BundleAllSubscription1Month() {
        // Subscription ids use the same PACKAGE_NAME prefix with a ".sub." infix;
        // cacheIntrodutoryOffers looks these exact strings up as JSON keys.
        return PACKAGE_NAME + ".sub.1month";
    }

    public static String ProductId_BundleAllSubscription1Year() {
        return PACKAGE_NAME + ".sub.1year";
    }

    /**
     * Built in initProducts with the subscription constructor overload; ActiveSubscription,
     * SubscriptionSummary and getSubscriptionPrices read these two directly.
     */
    public static APGProduct Subscription1Month;
    public static APGProduct Subscription1Year;
    public static Boolean IntroductoryOfferAvailable() {
        // Reports whether any introductory offer message has been cached; false until
        // cacheIntrodutoryOffers finds a matching key.
        return mIntroductoryOfferAvailable;
    }

    public static Boolean IsSandboxMode() {
        return mIsSandboxMode;
    }
    public static String SDKMode() {
        return mSDKMode;
    }

    public static String getAmazonUserId() {
        return mAmazonUserId;
    }

    public static String getAmazonMarketPlace() {
        return mAmazonMarketPlace;
    }

    /**
     * Null is ignored. No duplicate check is made, so RemoveRefreshOwnedSkusListner has to remove
     * every equal entry.
     */
    public static void AddRefreshOwnedSkusListner(RefreshOwnedSkusListner l) {
        if (l != null) {
            listenersRefreshOwnedSkus.add(l);
        }
    }

    public static void RemoveRefreshOwnedSkusListner(RefreshOwnedSkusListner l) {
        if (l != null) {
            // Walks from the end so that removing index i does not shift entries that are still to
            // be visited; every entry equal to l is removed, not only the first.
            for (int i = listenersRefreshOwnedSkus.size() - 1; i >= 0; i--) {
                if (listenersRefreshOwnedSkus.get(i).equals(l)) {
                    listenersRefreshOwnedSkus.remove(i);
                }
            }
        }
    }

    public static void removeAPGInAppPurchaseManagerPurchasesUpdatedListener(APGInAppPurchaseManagerPurchasesUpdatedListener l) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.removeAPGInAppPurchaseManagerPurchasesUpdatedListener(APGInAppPurchaseManagerPurchasesUpdatedListener listener)");
        if (l != null) {
            // Iterates backwards and removes every equal entry, which also clears duplicates.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i).equals(l)) {
                    listeners.remove(i);
                }
            }
        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.removeAPGInAppPurchaseManagerPurchasesUpdatedListener(APGInAppPurchaseManagerPurchasesUpdatedListener listener)");
    }

    public static void addAPGInAppPurchaseManagerPurchasesUpdatedListener(APGInAppPurchaseManagerPurchasesUpdatedListener l) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.addAPGInAppPurchaseManagerPurchasesUpdatedListener(APGInAppPurchaseManagerPurchasesUpdatedListener listener)");
        boolean conatinsListener = false;
        if (l != null) {
            // Scans the whole list for an equal listener so each one is registered at most once
            // and is therefore notified once per change.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i).equals(l)) {
                    conatinsListener = true;
                }
            }
        }
        if (conatinsListener == false) {
            listeners.add(l);
        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.addAPGInAppPurchaseManagerPurchasesUpdatedListener(APGInAppPurchaseManagerPurchasesUpdatedListener listener)");

    }

    static void notifyListners() {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.notifyListners()");
        // Each listener runs inside its own try, so one that throws is recorded to Crashlytics and
        // the others are still called. The list is walked with an iterator, so a listener must not
        // add or remove listeners from inside onPurchasesUpdated.
        for (APGInAppPurchaseManagerPurchasesUpdatedListener l : listeners) {
            try {
                l.onPurchasesUpdated();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.notifyListners()");

    }

    // Listener
    private static PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)");
            // The response code is stored in APGAppSettings before any branch runs, so the last
            // purchase-flow result is kept even when the server calls below fail.
            int myRCASE = billingResult.getResponseCode();

            mAppSettings.setPurchasesUpdatedBillingResponseCode(myRCASE);

            // Only OK with a non-null list verifies receipts with the server (verifyreceipt) after
            // each purchase goes through handlePurchase; every other case, including USER_CANCELED
            // and OK with a null list, asks the server for owned skus instead.
            if (myRCASE == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    // mark purchase as paid in the user datastore
                    handlePurchase(purchase);
                }

                JSONObject additionData = HelperMethods.getAdditionalDetails(mContext, mAppSettings);
                refreshPurhcases(additionData, listenersRefreshOwnedSkus);

            } else if (myRCASE == BillingClient.BillingResponseCode.USER_CANCELED) {
                JSONObject additionData = HelperMethods.getAdditionalDetails(mContext, mAppSettings);
                refreshOwnedKkus(additionData, listenersRefreshOwnedSkus);
            } else {
                JSONObject additionData = HelperMethods.getAdditionalDetails(mContext, mAppSettings);
                refreshOwnedKkus(additionData, listenersRefreshOwnedSkus);
            }

            // DEVELOPER_ERROR is reported in addition to the owned-skus refresh already sent by
            // the else branch above; each listener is called in its own try so one failure does
            // not stop the rest.
            if (myRCASE == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                if (listenersRefreshOwnedSkus != null) {
                    for (RefreshOwnedSkusListner l : listenersRefreshOwnedSkus) {
                        try {
                            l.onDeveloperErrorReturned();
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                }
            }

            FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)");
        }
    };

    // All SKU's
    private static Set<String> SKUS = new HashSet<String>();
    /**
     * SKUS holds one-time product ids and SUBS subscription ids, both filled by initProducts. SKUS
     * drives Amazon product-data requests and the legacy in-app query; SUBS drives the legacy
     * subscription query and the Amazon subscription request.
     */
    private static List<String> SUBS = new ArrayList<String>();
    /**
     * Registry searched by getProductById, the detail callbacks, updateOwnedSkus and
     * ActiveSubscription; its order is the insertion order from initProducts.
     */
    public static List<APGProduct> AllProducts = new ArrayList<>();

    /**
     * This will initialize all your information to include product descriptions, ID's ect...
     *
     * @params The context object (your activity)
     */
    public static void initProducts(final Context context, final APGServiceManagerGetFeedTaskParameters p, final RefreshOwnedSkusListner mMySyncListener) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.initProducts(Context context, final APGServiceManagerGetFeedTaskParameters p, final RefreshOwnedSkusListner mMySyncListener)");
        // Returns early when there is nothing to sync and products already exist, which is the
        // path onResume takes after the first full run; ProductTip5 being non-null serves as the
        // marker that products were built.
        if (p == null && mMySyncListener == null && ProductTip5 != null) {
            FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager (p == null && mMySyncListener == null && ProductTip5 != null)");
            return;
        }


        // Replaced on every full run and later used for strings, the receipt file and
        // BillingClient construction, so the context passed last is the one all of these use.
        mContext = context;

            // Must run before any product is built, because every product id reads PACKAGE_NAME at
            // construction time.
            APGInAppPurchaseManager.InitPackageName();
        mAppSettings = new APGAppSettings(mContext);

        // Reset on each full run, which drops any earlier selection and makes FilterProductList
        // pass every product through until something is added again.
        SelectedProducts = new ArrayList<APGProduct>();
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.initProducts - p = new APGProduct");
        // The reserved test ids are passed as id, title and description alike, with a null product
        // list; they are kept only as fields and are not registered in AllProducts.
        android_test_purchased = new APGProduct(APGInAppPurchaseManager.ProductId_android_test_purchased, APGInAppPurchaseManager.ProductId_android_test_purchased, APGInAppPurchaseManager.ProductId_android_test_purchased, false, null, "Reserved Product ID's", "", "7bba4179-efea-4d2e-8fc3-83c44f94f93f", mContext);
        android_test_canceled = new APGProduct(APGInAppPurchaseManager.ProductId_android_test_canceled, APGInAppPurchaseManager.ProductId_android_test_canceled, APGInAppPurchaseManager.ProductId_android_test_canceled, false, null, "Reserved Product ID's", "", "cab6c47b-a7bb-489b-a14c-d41e91c6622d", mContext);
        android_test_refunded = new APGProduct(APGInAppPurchaseManager.ProductId_android_test_refunded, APGInAppPurchaseManager.ProductId_android_test_refunded, APGInAppPurchaseManager.ProductId_android_test_refunded, false, null, "Reserved Product ID's", "", "c7ca53c8-517b-4216-82c7-0109f9b92ab0", mContext);
        android_test_unavailable = new APGProduct(APGInAppPurchaseManager.ProductId_android_test_unavailable, APGInAppPurchaseManager.ProductId_android_test_unavailable, APGInAppPurchaseManager.ProductId_android_test_unavailable, false, null, "Reserved Product ID's", "2023b1bc-f7fa-4f22-9680-7a3be45158bd", "", mContext);

        // A fresh empty list is created before each tip so no two tip products share one list
        // instance.
        ArrayList<String> ProductList = new ArrayList<>();
        ProductTip1 = new APGProduct(ProductId_Tip1(), context.getString(R.string.tip_title) + "(1)", context.getString(R.string.tip_message), false, ProductList, context.getString(R.string.TMMStore_Individual_Group_Label), context.getString(R.string.tip_title), "dcc30fd4-b0c6-4d6f-ad35-f16061410e06", mContext);
        ProductList = new ArrayList<>();
        ProductTip2 = new APGProduct(ProductId_Tip2(), context.getString(R.string.tip_title) + "(2)", context.getString(R.string.tip_message), false, ProductList, context.getString(R.string.TMMStore_Individual_Group_Label), context.getString(R.string.tip_title), "7c0f22a8-2c89-4294-8ea7-c2f365e2bc4b", mContext);
        ProductList = new ArrayList<>();
        ProductTip3 = new APGProduct(ProductId_Tip3(), context.getString(R.string.tip_title) + "(3)", context.getString(R.string.tip_message), false, ProductList, context.getString(R.string.TMMStore_Individual_Group_Label), context.getString(R.string.tip_title), "a3cd6d04-c08b-43a3-9455-66aed57a6434", mContext);
        ProductList = new ArrayList<>();
        ProductTip4 = new APGProduct(ProductId_Tip4(), context.getString(R.string.tip_title) + "(4)", context.getString(R.string.tip_message), false, ProductList, context.getString(R.string.TMMStore_Individual_Group_Label), context.getString(R.string.tip_title), "0113aa61-b51d-464c-a14e-fbe5e3f987aa", mContext);
        ProductList = new ArrayList<>();
        ProductTip5 = new APGProduct(ProductId_Tip5(), context.getString(R.string.tip_title) + "(5)", context.getString(R.string.tip_message), false, ProductList, context.getString(R.string.TMMStore_Individual_Group_Label), context.getString(R.string.tip_title), "d0380c13-0d56-46ac-a2fd-cebba745557d", mContext);

        ProductList = new ArrayList<>();
        ProductTip10 = new APGProduct(ProductId_Tip10(), context.getString(R.string.tip_title) + "(10)", context.getString(R.string.tip_message), false, ProductList, context.getString(R.string.TMMStore_Individual_Group_Label), context.getString(R.string.tip_title), "4084c013-0864-4138-a329-09ae616aeb69", mContext);
        ProductList = new ArrayList<>();
        ProductTip20 = new APGProduct(ProductId_Tip20(), context.getString(R.string.tip_title) + "(20)", context.getString(R.string.tip_message), false, ProductList, context.getString(R.string.TMMStore_Individual_Group_Label), context.getString(R.string.tip_title), "57fff864-c573-40b7-bdfd-41d6df3db5a0", mContext);
        ProductList = new ArrayList<>();
        ProductTip40 = new APGProduct(ProductId_Tip40(), context.getString(R.string.tip_title) + "(40)", context.getString(R.string.tip_message), false, ProductList, context.getString(R.string.TMMStore_Individual_Group_Label), context.getString(R.string.tip_title), "6fd4b664-d3e8-441f-8bce-9ad8fa8d7e1c", mContext);
        ProductList = new ArrayList<>();
        ProductTip50 = new APGProduct(ProductId_Tip50(), context.getString(R.string.tip_title) + "(50)", context.getString(R.string.tip_message), false, ProductList, context.getString(R.string.TMMStore_Individual_Group_Label), context.getString(R.string.tip_title), "eec02df5-f990-45c1-af71-bfdc695ed668", mContext);
        ProductList = new ArrayList<>();
        ProductTip100 = new APGProduct(ProductId_Tip100(), context.getString(R.string.tip_title) + "(100)", context.getString(R.string.tip_message), false, ProductList, context.getString(R.string.TMMStore_Individual_Group_Label), context.getString(R.string.tip_title), "d840af0b-1edd-447a-9ebd-e1c821b880ea", mContext);

        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.initProducts - p = new APGProduct");
        //Subscriptions

        ProductList = new ArrayList<>();

        // This overload takes the group label before the product list and adds period and
        // renewal-message strings, unlike the tip constructor above, so the two overloads cannot
        // be swapped without reordering arguments.
        Subscription1Month = new APGProduct(ProductId_BundleAllSubscription1Month(), context.getString(R.string.tip_title) + "(Monthly)", context.getString(R.string.tip_message), false, context.getString(R.string.TMMStore_Subscriptions_Group_Label), ProductList, context.getString(R.string.monthly), context.getString(R.string.onemonthsubscriptionrenewmessage), "9ff541af-591b-4c74-8e89-626e41df7b49", mContext);
        Subscription1Year = new APGProduct(ProductId_BundleAllSubscription1Year(), context.getString(R.string.tip_title) + "(Yearly)", context.getString(R.string.tip_message), false, context.getString(R.string.TMMStore_Subscriptions_Group_Label), ProductList, context.getString(R.string.yearly), context.getString(R.string.oneyearsubscriptionrenewmessage), "35832044-e8f1-41c9-931b-1f63e956e8b2", mContext);


        // Products are appended to the shared registry in tip-then-subscription order;
        // ActiveSubscription and getProductList depend on this registry being filled.
        AllProducts.add(ProductTip1);
        AllProducts.add(ProductTip2);
        AllProducts.add(ProductTip3);
        AllProducts.add(ProductTip4);
        AllProducts.add(ProductTip5);
        AllProducts.add(ProductTip10);
        AllProducts.add(ProductTip20);
        AllProducts.add(ProductTip40);
        AllProducts.add(ProductTip50);
        AllProducts.add(ProductTip100);

        AllProducts.add(Subscription1Month);
        AllProducts.add(Subscription1Year);


        List<String> skuList = new ArrayList<> ();
        List<QueryProductDetailsParams.Product> prodsList = new ArrayList<> ();
        List<QueryProductDetailsParams.Product> prodsListSubs = new ArrayList<> ();

        // Splits products by isSubscription(): subscriptions go to SUBS and the SUBS
        // product-details list, all others to SKUS, skuList and the INAPP product-details list.
        // These lists are captured by the billing setup callback below, so they must be complete
        // before startConnection is called.
        for (APGProduct p1 : AllProducts) {
            if(p1.isSubscription()){
                p1.hasPurchasedSubscription();
                APGInAppPurchaseManager.SUBS.add(p1.ProductId());

                // add SKUs
                prodsListSubs.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(p1.ProductId())
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build());
            }else{
                p1.HasPurchasedProduct();
                APGInAppPurchaseManager.SKUS.add(p1.ProductId());

                // add SKUs
                skuList.add(p1.ProductId());
                prodsList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(p1.ProductId())
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());
            }


        }

        // Amazon path: load the local receipt store, remember the sync inputs for the later
        // user-data callback, register the listener, then report to the caller straight away.
        if (Constants.isAmazon()) {
            // Clearing the user id here means the first user-data response after initialisation
            // counts as a user change and starts a feed task.
            mAmazonUserId = null;
            //Build up a hash map from the receipts we have filed away
            try {
                // Any failure reading, decrypting or parsing the store is caught below and
                // replaced with an empty store, so a missing or corrupt file loses the local
                // receipts instead of stopping initialisation.
                String STR = HelperMethods.readFromFile(mContext, (RecieptsFile));

                String receipts_str = HelperMethods.decryptText(STR, mContext);

                // An empty decrypted text means no receipts were saved yet; parsing it as JSON
                // would throw, so a fresh object is created directly.
                if (receipts_str.length() == 0) {
                    //initialize the store
                    mAmazonReceipts = new JSONObject();
                } else {
                    mAmazonReceipts = new JSONObject(receipts_str);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mAmazonReceipts = new JSONObject();
            }


            // Both values are stored before setupAmazonIAPOne, since the listener it registers can
            // call back into onUserDataResponse, which reads them.
            APGInAppPurchaseManager._APGServiceManagerGetFeedTaskParameters = p;
            APGInAppPurchaseManager._MySyncListener = mMySyncListener;
            APGInAppPurchaseManager.setupAmazonIAPOne();
            try {
                // On Amazon the sync listener is told nothing came back right away, before any
                // Amazon response has arrived; later data reaches it only through the feed task
                // started in onUserDataResponse.
                if (APGInAppPurchaseManager._MySyncListener != null) {
                    APGInAppPurchaseManager._MySyncListener.onNothingReturned();
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            // Google path: the sync listener is told nothing came back before the connection
            // starts; a second call can follow in UI testing once setup finishes.
            if (mMySyncListener != null) {
                try {
                    FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.mMySyncListener.onNothingReturned();");
                    mMySyncListener.onNothingReturned();
                    FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.mMySyncListener.onNothingReturned();");
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
            FirebaseCrashlytics.getInstance().log("Begin mBillingClient = BillingClient.newBuilder(mContext)");
            // The client routes every purchase-flow result to purchasesUpdatedListener, and
            // pending purchases are enabled, which is why handlePurchase has a PENDING branch.
            mBillingClient = BillingClient.newBuilder(mContext).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
            FirebaseCrashlytics.getInstance().log("End mBillingClient = BillingClient.newBuilder(mContext)");
            FirebaseCrashlytics.getInstance().log("Begin mBillingClient.startConnection(new BillingClientStateListener() {");
            // Connection is asynchronous; queries below run only once onBillingSetupFinished
            // reports OK. A disconnect is only logged and no reconnection is attempted here.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    FirebaseCrashlytics.getInstance().log("Begin mBillingClient.onBillingServiceDisconnected()");
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    FirebaseCrashlytics.getInstance().log("Begin mBillingClient.onBillingSetupFinished(BillingResult billingResult)");
                    // The setup code is saved before branching, so it is recorded even when setup
                    // fails.
                    mAppSettings.setBillingResponseCode(billingResult.getResponseCode());
                    FirebaseCrashlytics.getInstance().log("BillingResponseCode: " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        FirebaseCrashlytics.getInstance().log("Begin mBillingClient.onBillingSetupFinished(BillingResult billingResult) - (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)");
                        // The BillingClient is ready. You can query purchases here.

                        if(HelperMethods.isUITesting && !HelperMethods.allowServiceCalls){
                            // In UI testing without service calls the listener is told nothing
                            // came back and no feed task runs; the product-details queries after
                            // this block still run.
                            try {
                                if (mMySyncListener != null) {
                                    FirebaseCrashlytics.getInstance().log("Begin mBillingClient.onBillingSetupFinished(BillingResult billingResult) - mMySyncListener.onNothingReturned();");
                                    mMySyncListener.onNothingReturned();
                                    FirebaseCrashlytics.getInstance().log("End mBillingClient.onBillingSetupFinished(BillingResult billingResult) - mMySyncListener.onNothingReturned();");
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                        }else {
                            // With feed parameters, purchaseHistory() is called here and blocks
                            // until both purchase queries answer, then the purchases and
                            // additional details are set on p before the feed task executes.
                            if (p != null) {
                                FirebaseCrashlytics.getInstance().log("Begin mBillingClient.onBillingSetupFinished(BillingResult billingResult) - mAPGServiceManagerGetFeedTask.execute();");
                                // Fetch the latest feed (puchases notes, screenshots ect...)
                                p.setPurchases(purchaseHistory());
                                JSONObject additionData = HelperMethods.getAdditionalDetails(mContext, mAppSettings);
                                p.setAdditionalData(additionData);
                                APGServiceManagerGetFeedTask mAPGServiceManagerGetFeedTask = new APGServiceManagerGetFeedTask(p);
                                mAPGServiceManagerGetFeedTask.AddRefreshOwnedSkusListner(mMySyncListener);
                                mAPGServiceManagerGetFeedTask.execute();
                                FirebaseCrashlytics.getInstance().log("End mBillingClient.onBillingSetupFinished(BillingResult billingResult) - mAPGServiceManagerGetFeedTask.execute();");
                            }
                        }


                        // Subscriptions
                        FirebaseCrashlytics.getInstance().log("Begin mBillingClient.onBillingSetupFinished(BillingResult billingResult) - QueryProductDetailsParams params3 = QueryProductDetailsParams.newBuilder()");
                        // Requests subscription product details; each ProductDetails returned is
                        // attached to every AllProducts entry with the same id, and
                        // purchaseProduct later prefers these over SkuDetails.
                        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                                .setProductList(prodsListSubs)
                                .build();
                        FirebaseCrashlytics.getInstance().log("End mBillingClient.onBillingSetupFinished(BillingResult billingResult) - QueryProductDetailsParams params3 = QueryProductDetailsParams.newBuilder()");
                        mBillingClient.queryProductDetailsAsync(
                                queryProductDetailsParams,
                                new ProductDetailsResponseListener() {
                                    @Override
                                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                        FirebaseCrashlytics.getInstance().log("Begin mBillingClient.onBillingSetupFinished(BillingResult bill ingResult) - mBillingClient.queryProductDetailsAsync.onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) (Subs)");
                                        // The subscription and in-app detail query codes are
                                        // stored in separate settings, so each failure can be told
                                        // apart afterwards.
                                        mAppSettings.setBillingResponseCodeSubscritionDetails(billingResult.getResponseCode());
                                        FirebaseCrashlytics.getInstance().log("BillingResponseCodeSubscriptionDetails: " + billingResult.getResponseCode());
                                        if (productDetailsList != null) {
                                            for (ProductDetails s : productDetailsList) {

                                                for (APGProduct p1 : APGInAppPurchaseManager.AllProducts) {
                                                    if (p1.ProductId().equals(s.getProductId())) {
                                                        p1.setProductDetails(s);
                                                    }
                                                }

                                            }
                                        }
                                        FirebaseCrashlytics.getInstance().log("End mBillingClient.onBillingSetupFinished(BillingResult billingResult) - mBillingClient.queryProductDetailsAsync.onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) (Subs)");
                                    }
                                }
                        );

                        // Non SUBS
                        FirebaseCrashlytics.getInstance().log("Begin mBillingClient.onBillingSetupFinished(BillingResult billingResult) - QueryProductDetailsParams params4 = QueryProductDetailsParams.newBuilder()");
                        // Same matching for one-time products; an id the store does not return
                        // keeps null ProductDetails, and purchaseProduct then falls back to
                        // SkuDetails or returns -1.
                        QueryProductDetailsParams queryProductDetailsParams2 = QueryProductDetailsParams.newBuilder()
                                .setProductList(prodsList)
                                .build();
                        FirebaseCrashlytics.getInstance().log("End mBillingClient.onBillingSetupFinished(BillingResult billingResult) - QueryProductDetailsParams params4 = QueryProductDetailsParams.newBuilder()");

                        mBillingClient.queryProductDetailsAsync(
                                queryProductDetailsParams2,
                                new ProductDetailsResponseListener() {
                                    @Override
                                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, List<ProductDetails> productDetailsList
                                    ) {
                                        FirebaseCrashlytics.getInstance().log("Begin mBillingClient.onBillingSetupFinished(BillingResult billingResult) - mBillingClient.queryProductDetailsAsync.onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) (Prods)");
                                        mAppSettings.setBillingResponseCodeProductDetails(billingResult.getResponseCode());
                                        FirebaseCrashlytics.getInstance().log("BillingResponseCodeProductDetails: " + billingResult.getResponseCode());
                                        if (productDetailsList != null) {
                                            for (ProductDetails s : productDetailsList) {

                                                for (APGProduct p1 : APGInAppPurchaseManager.AllProducts) {
                                                    if (p1.ProductId().equals(s.getProductId())) {
                                                        p1.setProductDetails(s);
                                                    }
                                                }

                                            }
                                        }
                                        FirebaseCrashlytics.getInstance().log("End mBillingClient.onBillingSetupFinished(BillingResult billingResult) - mBillingClient.queryProductDetailsAsync.onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) (Prods)");
                                    }
                                }
                        );

                        // Also fetch the old sku details when product details are not supported
                        BillingResult responseCodeRes = mBillingClient.isFeatureSupported ("fff");
                        // When this feature check does not report OK, the legacy SkuDetails API is
                        // also queried: in-app ids from a list copy of SKUS and subscription ids
                        // from SUBS, each match stored with setSkuDetails.
                        if(responseCodeRes.getResponseCode() != BillingClient.BillingResponseCode.OK){
                            // query sku details
                            SkuDetailsParams.Builder params =  SkuDetailsParams.newBuilder();
                            params.setSkusList(APGInAppPurchaseManager.getAllSkusList()).setType(BillingClient.SkuType.INAPP);
                            mBillingClient.querySkuDetailsAsync(params.build(),
                                    new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                                         List<SkuDetails> skuDetailsList) {
                                            FirebaseCrashlytics.getInstance().log("Begin mBillingClient.onBillingSetupFinished(BillingResult billingResult) - mBillingClient.querySkuDetailsAsync.onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) (Prods)");
                                            // Process the result.
                                            if (skuDetailsList != null) {
                                                for (SkuDetails s : skuDetailsList) {
                                                    // The inner loop variable p shadows the feed
                                                    // parameters p of initProducts inside this callback
                                                    // only.
                                                    for (APGProduct p : APGInAppPurchaseManager.AllProducts) {
                                                        if (p.ProductId().equals(s.getSku())) {
                                                            p.setSkuDetails(s);
                                                        }
                                                    }
                                                }
                                            }
                                            FirebaseCrashlytics.getInstance().log("End mBillingClient.onBillingSetupFinished(BillingResult billingResult) - mBillingClient.querySkuDetailsAsync.onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) (Prods)");
                                        }
                                    });

                            SkuDetailsParams.Builder params2 =  SkuDetailsParams.newBuilder();
                            params2.setSkusList(APGInAppPurchaseManager.SUBS).setType(BillingClient.SkuType.SUBS);
                            mBillingClient.querySkuDetailsAsync(params2.build(),
                                    new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                                         List<SkuDetails> skuDetailsList) {
                                            FirebaseCrashlytics.getInstance().log("Begin mBillingClient.onBillingSetupFinished(BillingResult billingResult) - mBillingClient.querySkuDetailsAsync.onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) (Subs)");
                                            // Process the result.
                                            if (skuDetailsList != null) {
                                                for (SkuDetails s : skuDetailsList) {
                                                    for (APGProduct p : APGInAppPurchaseManager.AllProducts) {
                                                        if (p.ProductId().equals(s.getSku())) {
                                                            p.setSkuDetails(s);
                                                        }
                                                    }
                                                }
                                            }
                                            FirebaseCrashlytics.getInstance().log("End mBillingClient.onBillingSetupFinished(BillingResult billingResult) - mBillingClient.querySkuDetailsAsync.onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) (Subs)");
                                        }
                                    });
                        }
                    }else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.USER_CANCELED) {
                        // A USER_CANCELED setup result asks the server for owned skus, as the
                        // purchase listener does for the same code.
                        FirebaseCrashlytics.getInstance().log("Begin mBillingClient.onBillingSetupFinished(BillingResult billingResult) - (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.USER_CANCELED)");
                        // Handle an error caused by a user cancelling the purchase flow.

                        JSONObject additionData = HelperMethods.getAdditionalDetails(mContext, mAppSettings);
                        refreshOwnedKkus(additionData, listenersRefreshOwnedSkus);

                    } else {
                        // Any other setup code is only logged and stored; no queries run and no
                        // reconnection is attempted.
                        FirebaseCrashlytics.getInstance().log("Begin mBillingClient.onBillingSetupFinished(BillingResult billingResult) - Not sure what to do");
                        billingResult.getResponseCode();
                        // Handle any other error codes.
                    }
                    FirebaseCrashlytics.getInstance().log("End mBillingClient.onBillingSetupFinished(BillingResult billingResult)");
                }
            });
        }


    }

    public static APGProduct getProductById(String productId) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.getProductById(String productid)");
        // Linear search by exact id; returns the first match, or null when no product has that id,
        // which callers such as provideContent and the Amazon detail handlers check.
        for (APGProduct p : APGInAppPurchaseManager.AllProducts) {
            if (p.ProductId().equals(productId)) {
                return p;
            }
        }
        return null;
    }

    public static void updatePorductMetaData(JSONArray products) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.updatePorductMetaData(JSONArray products)");
        // Each element needs an "id" string; a malformed element is skipped by the per-item catch
        // and the rest are still applied. Elements whose id matches no product are ignored, and a
        // null array does nothing.
        if (products != null) {
            for (int i = 0; i < products.length(); i++) {
                try {
                    JSONObject productMetaData = products.getJSONObject(i);
                    String productId = productMetaData.getString("id");
                    for (APGProduct p : APGInAppPurchaseManager.AllProducts) {
                        if (p.ProductId().equals(productId)) {
                            p.updateMetaData(productMetaData);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String amazonParentSubscriptionSku() {
        // The sku comes from HelperMethods rather than from any APGProduct, so it need not be in
        // SKUS or SUBS.
        return HelperMethods.getParentSubSku();
    }

    public static void purchaseAmazonParenSubscription(APGProduct p) {
        // Does nothing on non-Amazon builds. The purchase is for the parent subscription sku, not
        // p.ProductId(), and its outcome arrives later in mPurchasingListener.onPurchaseResponse.
        if (Constants.isAmazon()) {
            FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.purchaseAmazonParenSubscription(APGProduct p)");
            p.AmazonProductDetails();
            String requestId = PurchasingService.purchase(APGInAppPurchaseManager.amazonParentSubscriptionSku());
            Log.d(TAG, "onBuyOrangeClick: requestId (" + requestId + ")");
            FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.purchaseAmazonParenSubscription(APGProduct p)");
        }

    }

    public static int purchaseProduct(APGProduct p, Activity activity) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.purchaseProduct(APGProduct p, Activity activity)");
        // Stays -1 on Amazon, where the outcome arrives later through mPurchasingListener, and
        // whenever no Google flow is launched; otherwise it holds the launchBillingFlow response
        // code.
        int responseCode = -1;

        if (Constants.isAmazon()) {
            // In UI testing without service calls a dialog titled with the id without package
            // prefix is shown instead of starting a purchase.
            if (HelperMethods.isUITesting && !HelperMethods.allowServiceCalls) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(p.ProductIdWithOutBundleId());
                // create and show the alert dialog
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                String requestId = PurchasingService.purchase(p.ProductId());
                Log.d(TAG, "onBuyOrangeClick: requestId (" + requestId + ")");
            }

        } else {
            // Details arrive asynchronously after billing setup, so a purchase attempted before
            // either kind is loaded returns -1 without launching anything.
            if (p.ProductDetails() == null && p.SkuDetails() == null) {
                FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.purchaseProduct(APGProduct p, Activity activity) - (p.ProductDetails() == null) and (p.SkuDetails() == null)");
                return -1;
            }
            // The id without package prefix of the product about to be bought is recorded on
            // HelperMethods before the flow starts; it is cleared first so a stale target is never
            // left behind.
            HelperMethods.targetSku = null;
            if (p != null) {
                HelperMethods.targetSku = p.ProductIdWithOutBundleId();
            }
            // Subscriptions need an offer token, one-time products don't
            if (p.isSubscription()) {

                // ProductDetails is preferred over legacy SkuDetails. The first subscription offer
                // is used, so the product must have at least one offer or get(0) throws.
                if(p.ProductDetails() != null) {
                    FirebaseCrashlytics.getInstance().log("Begin p.ProductDetails() != null");
                    ImmutableList productDetailsParamsList =
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                            .setProductDetails(p.ProductDetails())
                                            // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                            // for a list of offers that are available to the user
                                            .setOfferToken(p.ProductDetails().getSubscriptionOfferDetails().get(0).getOfferToken())
                                            .build()
                            );

                    FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.purchaseProduct(APGProduct p, Activity activity) - BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder() (Sub) - " + p.ProductIdWithOutBundleId());
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
                    FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.purchaseProduct(APGProduct p, Activity activity) - BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder() (Sub) - " + p.ProductIdWithOutBundleId());

                    FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.purchaseProduct(APGProduct p, Activity activity) - responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode(); (Sub) - " + p.ProductIdWithOutBundleId());
                    // Only whether the flow launched is known here; the actual purchase result
                    // arrives in purchasesUpdatedListener.
                    responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
                    FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.purchaseProduct(APGProduct p, Activity activity) - responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode(); (Sub) - " + p.ProductIdWithOutBundleId() + " - responseCode = " + responseCode);
                    FirebaseCrashlytics.getInstance().log("End p.ProductDetails() != null");
                }else if(p.SkuDetails() != null){
                    FirebaseCrashlytics.getInstance().log("Begin p.SkuDetails() != null");
                    FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.purchaseProduct(APGProduct p, Activity activity) - BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder() (Sub) - " + p.ProductIdWithOutBundleId());
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(p.SkuDetails())
                            .build();
                    FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.purchaseProduct(APGProduct p, Activity activity) - BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder() (Sub) - " + p.ProductIdWithOutBundleId());

                    FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.purchaseProduct(APGProduct p, Activity activity) - responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode(); (Sub) - " + p.ProductIdWithOutBundleId());
                    responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
                    FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.purchaseProduct(APGProduct p, Activity activity) - responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode(); (Sub) - " + p.ProductIdWithOutBundleId()  + " - responseCode = " + responseCode);
                    FirebaseCrashlytics.getInstance().log("End p.ProductDetails() != null");
                }
            } else {
                // One-time products are launched without an offer token; the same
                // ProductDetails-then-SkuDetails order applies.
                if(p.ProductDetails() != null) {
                    FirebaseCrashlytics.getInstance().log("Begin p.ProductDetails() != null");
                    ImmutableList productDetailsParamsList =
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                            .setProductDetails(p.ProductDetails())

                                            .build()
                            );

                    FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.purchaseProduct(APGProduct p, Activity activity) - BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder() (Prod) - " + p.ProductIdWithOutBundleId());
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
                    FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.purchaseProduct(APGProduct p, Activity activity) - BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder() (Prod) - " + p.ProductIdWithOutBundleId());

                    FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.purchaseProduct(APGProduct p, Activity activity) - responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode(); (Prod) - " + p.ProductIdWithOutBundleId());
                    responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
                    FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.purchaseProduct(APGProduct p, Activity activity) - responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode(); (Prod) - " + p.ProductIdWithOutBundleId()  + " - responseCode = " + responseCode);
                    FirebaseCrashlytics.getInstance().log("End p.ProductDetails() != null");
                }else if(p.SkuDetails() != null) {
                    FirebaseCrashlytics.getInstance().log("Begin p.SkuDetails() != null");
                    FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.purchaseProduct(APGProduct p, Activity activity) - BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder() (Prod) - " + p.ProductIdWithOutBundleId());
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(p.SkuDetails())

                            .build();
                    FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.purchaseProduct(APGProduct p, Activity activity) - BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder() (Prod) - " + p.ProductIdWithOutBundleId());

                    FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.purchaseProduct(APGProduct p, Activity activity) - responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode(); (Prod) - " + p.ProductIdWithOutBundleId());
                    responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
                    FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.purchaseProduct(APGProduct p, Activity activity) - responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode(); (Prod) - " + p.ProductIdWithOutBundleId()  + " - responseCode = " + responseCode);
                    FirebaseCrashlytics.getInstance().log("End p.SkuDetails() != null");
                }

                // Logged after either one-time branch, so it also appears when neither branch
                // launched and responseCode is still -1.
                FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.purchaseProduct(APGProduct p, Activity activity) - responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode(); (Prod) - " + p.ProductIdWithOutBundleId()  + " - responseCode = " + responseCode);
            }
        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.purchaseProduct(APGProduct p, Activity activity)");
        return responseCode;
    }

    static void handlePurchase(Purchase purchase) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.handlePurchase(Purchase purchase)");
        // Purchase retrieved from BillingClient#queryPurchases or your PurchasesUpdatedListener.

        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                billingResult.getDebugMessage();
            }
        };

        // Only PURCHASED purchases that are not yet acknowledged are acknowledged; Play refunds
        // purchases left unacknowledged, so this must run for every new purchase. PENDING and
        // UNSPECIFIED states are only logged and acknowledged on a later pass once they become
        // PURCHASED.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.handlePurchase(Purchase purchase) - (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)");
            // Acknowledge the purchase if not done yet
            if(!purchase.isAcknowledged()){
                FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.handlePurchase(Purchase purchase) - (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) - (!purchase.isAcknowledged())");
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The acknowledgement result is not inspected, so a failed acknowledgement is not
                // retried here.
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
            FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.handlePurchase(Purchase purchase) - (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)");
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.handlePurchase(Purchase purchase) - (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)");
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.handlePurchase(Purchase purchase) - (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE)");
        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.handlePurchase(Purchase purchase)");
    }

    /**
     * Returns a json array of all the users past purchases.
     * You can use this on device to keep track of your orders if your not relaying on
     * server side tracking or your not using a server side feed.
     *
     * @return JSONArray - all users purchases, if none returns an empty JSONArray
     */
    public static JSONArray purchaseHistory() {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.purchaseHistory()");
        // Amazon: returns the receipt array stored for the current user from the local store, with
        // no network call.
        if (Constants.isAmazon()) {
        // Amazon
        _PurchaseHistory = new JSONArray();
        // With no known user id, or no entry for that user, the fresh empty array is returned.
        if (getAmazonUserId() != null) {
            if (mAmazonReceipts != null && mAmazonReceipts.has(getAmazonUserId())) {
                try {
                    _PurchaseHistory = mAmazonReceipts.getJSONArray(getAmazonUserId());
                }catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.purchaseHistory()");
        return _PurchaseHistory;
    } else {
        // Google
        _PurchaseHistory = new JSONArray();
        // Google: two asynchronous purchase queries write into the same _PurchaseHistory array and
        // each sets its own flag when done; the order of entries depends on which answers first.
        final boolean[] mAllResoponsesReturned = {false, false};

        // With no BillingClient yet the empty array is returned immediately without waiting.
        if (mBillingClient != null) {
            FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.purchaseHistory() - QueryPurchasesParams params = QueryPurchasesParams.newBuilder() (INAPP)");
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.purchaseHistory() - QueryPurchasesParams params = QueryPurchasesParams.newBuilder() (INAPP)");
            mBillingClient.queryPurchasesAsync(
                    params,
                    new PurchasesResponseListener() {
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                            FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.purchaseHistory() - QueryPurchasesParams params = QueryPurchasesParams.newBuilder() (INAPP) - mBillingClient.queryPurchasesAsync.onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list)");
                            // process returned purchase list, e.g. display the plans user owns
                            if (purchases != null) {
                                for (Purchase s : purchases) {
                                    try {
                                        // Every returned purchase also goes through
                                        // handlePurchase, so reading history acknowledges
                                        // outstanding purchases as a side effect. In UI testing
                                        // purchases are handled but not added to the history.
                                        handlePurchase(s);
                                        if (!HelperMethods.isUITesting) {
                                            JSONObject mRecpt = new JSONObject(s.getOriginalJson());
                                            _PurchaseHistory.put(mRecpt);
                                        }
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        e.printStackTrace();
                                    }
                                }
                            }
                            FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.purchaseHistory() - QueryPurchasesParams params = QueryPurchasesParams.newBuilder() (INAPP) - mBillingClient.queryPurchasesAsync.onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list)");
                            mAllResoponsesReturned[0] = true;
                        }
                    }
            );

            FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.purchaseHistory() - QueryPurchasesParams params = QueryPurchasesParams.newBuilder() (SUBS)");
            QueryPurchasesParams params2 = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();
            FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.purchaseHistory() - QueryPurchasesParams params = QueryPurchasesParams.newBuilder() (SUBS)");
            mBillingClient.queryPurchasesAsync(
                    params2,
                    new PurchasesResponseListener() {
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                            FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.purchaseHistory() - QueryPurchasesParams params = QueryPurchasesParams.newBuilder() (SUBS) - mBillingClient.queryPurchasesAsync.onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list)");
                            // process returned purchase list, e.g. display the plans user owns
                            if (purchases != null) {
                                for (Purchase s : purchases) {
                                    try {
                                        handlePurchase(s);
                                        if (!HelperMethods.isUITesting) {
                                            JSONObject mRecpt = new JSONObject(s.getOriginalJson());
                                            _PurchaseHistory.put(mRecpt);
                                        }
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        e.printStackTrace();
                                    }
                                }
                            }
                            FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.purchaseHistory() - QueryPurchasesParams params = QueryPurchasesParams.newBuilder() (SUBS) - mBillingClient.queryPurchasesAsync.onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list)");
                            mAllResoponsesReturned[1] = true;
                        }
                    }
            );
            // Polls every 50 ms until both callbacks have set their flags, blocking the calling
            // thread; it must therefore not run on the thread that delivers the billing callbacks,
            // or the flags are never set.
            while (!mAllResoponsesReturned[0] || !mAllResoponsesReturned[1]) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //wait until we have all the data
            }

        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.purchaseHistory()");
        return _PurchaseHistory;
        }
    }

    /**
     * Queries the owned purchases and refreshes the owned skus with the server when they changed
     *
     */
    public static void querySkuDetails() {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.querySkuDetails()");
        // Delegates with no listener, so any owned-skus refresh that follows is sent with an empty
        // listener list.
        querySkuDetails(null);
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.querySkuDetails()");
    }

    /**
     * Queries the owned purchases and refreshes the owned skus with the server when they changed
     *
     * @param listner - Will be passed on to the owned skus refresh
     */
    public static void querySkuDetails(final RefreshOwnedSkusListner listner) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.querySkuDetails(RefreshOwnedSkusListner listner)");
        // Without a BillingClient (Amazon builds, or before initProducts) this only logs and does
        // nothing.
        if (mBillingClient != null) {
                FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.querySkuDetails(RefreshOwnedSkusListner listner) - (mBillingClient != null)");
                // Collects the original JSON of only PURCHASED purchases from both the INAPP and
                // SUBS queries, to compare with the last purchaseHistory result.
                final JSONArray mNewOwnedSKus = new JSONArray();
                final boolean[] mAllResoponsesReturned = {false, false};
                FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.querySkuDetails(RefreshOwnedSkusListner listner) - mBillingClient.queryPurchasesAsync (INAPP)");
            mBillingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.querySkuDetails(RefreshOwnedSkusListner listner) - mBillingClient.queryPurchasesAsync (INAPP) - onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)");
                            if (purchases != null) {
                                for (Purchase purchase : purchases) {
                                    // Unacknowledged purchases are passed to handlePurchase, which
                                    // acknowledges only those already PURCHASED.
                                    if (!purchase.isAcknowledged()) {
                                        handlePurchase(purchase);
                                    }
                                    // only purchased items are collected
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.querySkuDetails(RefreshOwnedSkusListner listner) - mBillingClient.queryPurchasesAsync (INAPP) - onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) - (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)");
                                        try {
                                            JSONObject mRecpt = new JSONObject(purchase.getOriginalJson());
                                            mNewOwnedSKus.put(mRecpt);
                                        } catch (Exception e) {
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                            e.printStackTrace();
                                        }
                                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.querySkuDetails(RefreshOwnedSkusListner listner) - mBillingClient.queryPurchasesAsync (INAPP) - onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) - (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)");
                                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                                        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.querySkuDetails(RefreshOwnedSkusListner listner) - mBillingClient.queryPurchasesAsync (INAPP) - onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) - (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE)");
                                    }
                                }
                            }
                            FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.querySkuDetails(RefreshOwnedSkusListner listner) - mBillingClient.queryPurchasesAsync (INAPP) - onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)");
                            mAllResoponsesReturned[0] = true;
                        }
                    }
            );

                FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.querySkuDetails(RefreshOwnedSkusListner listner) - mBillingClient.queryPurchasesAsync (SUBS)");
                mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.querySkuDetails(RefreshOwnedSkusListner listner) - mBillingClient.queryPurchasesAsync (SUBS) - onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)");
                                if (purchases != null) {
                                    for (Purchase purchase : purchases) {
                                        if (!purchase.isAcknowledged()) {
                                            handlePurchase(purchase);
                                        }
                                        // only purchased items are collected
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.querySkuDetails(RefreshOwnedSkusListner listner) - mBillingClient.queryPurchasesAsync (SUBS) - onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) - (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)");
                                            try {
                                                JSONObject mRecpt = new JSONObject(purchase.getOriginalJson());
                                                mNewOwnedSKus.put(mRecpt);
                                            } catch (Exception e) {
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                                e.printStackTrace();
                                            }
                                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                            FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.querySkuDetails(RefreshOwnedSkusListner listner) - mBillingClient.queryPurchasesAsync (SUBS) - onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) - (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)");
                                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                                            FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.querySkuDetails(RefreshOwnedSkusListner listner) - mBillingClient.queryPurchasesAsync (SUBS) - onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) - (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE)");
                                        }
                                    }
                                }
                                FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.querySkuDetails(RefreshOwnedSkusListner listner) - mBillingClient.queryPurchasesAsync (SUBS) - onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)");
                                mAllResoponsesReturned[1] = true;
                            }

                        }
                );

            // Same 50 ms polling wait as purchaseHistory, with the same rule about the calling
            // thread.
            while (!mAllResoponsesReturned[0] || !mAllResoponsesReturned[1]) {
                    //wait until we get data back
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if(mNewOwnedSKus.length() == 0) {
                    Log.e("APGInAppPurchaseManager", "No purchases, were is the love :(");
                }else{
                    Log.e("APGInAppPurchaseManager", mNewOwnedSKus.length() + " purchase(s), you da person :)");
                }
                //Lets check if we need to sync the new purchases with our server
                //We need to sync if we have a different number of purchases
                //We need to sync if we have the same number of purchases, but have a diff SKU in the history

                if (_PurchaseHistory != null) {

                    // A refresh is needed when counts differ, or, with equal counts, when a new
                    // productId is missing from the cached history. Example: cached [tip1, tip2]
                    // and new [tip1, tip5] have equal length 2, but tip5 is not found, so
                    // needsRefresh becomes true.
                    boolean needsRefresh = false;
                    if (mNewOwnedSKus.length() != _PurchaseHistory.length()) {
                        needsRefresh = true; //we have more or less purchases so definitely need to refresh
                    } else {
                        needsRefresh = false; //assume dont need refresh unless proven to overwise
                        for (int i = 0; i < mNewOwnedSKus.length(); i++) {
                            try {
                                JSONObject mRecpt = mNewOwnedSKus.getJSONObject(i);
                                boolean mFoundCachedOwnedSKu = false;
                                for (int ii = 0; ii < _PurchaseHistory.length(); ii++) {
                                    JSONObject mOldRecpt = _PurchaseHistory.getJSONObject(ii);
                                    if (mOldRecpt.getString("productId").equals(mRecpt.getString("productId"))) {
                                        mFoundCachedOwnedSKu = true;
                                    }
                                }
                                if (!mFoundCachedOwnedSKu) {
                                    needsRefresh = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Refreshes only when something changed and at least one purchase is owned, so
                    // an owned list that became empty sends nothing. _PurchaseHistory is not
                    // updated here, so it stays the baseline until purchaseHistory runs again.
                    if (needsRefresh && mNewOwnedSKus.length() > 0) {
                        JSONObject additionData = HelperMethods.getAdditionalDetails(mContext, mAppSettings);
                        refreshOwnedKkus(additionData, listner);
                    }
                }
                FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.querySkuDetails(RefreshOwnedSkusListner listner) - (mBillingClient != null)");
        }else{
            FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.querySkuDetails(RefreshOwnedSkusListner listner) - (mBillingClient == null)");
        }
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.querySkuDetails(RefreshOwnedSkusListner listner)");
    }

    /**
     * This can be used to proivde the user their subscription once a confirmation has been received from
     * local server-side validation that the subscription is active
     *
     * @param sku - The product sku
     */
    public static void provideContent(String sku, JSONObject p) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.provideContent(String productid, JSONObject json)");
        // An unknown sku is ignored; otherwise the JSON is handed to that product's
        // provideContent.
        APGProduct mP = APGInAppPurchaseManager.getProductById(sku);
        if (mP != null) {
            mP.provideContent(p);
        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.provideContent(String productid, JSONObject json)");
    }

    public static void refreshPurhcases(JSONObject productPurchase, ArrayList<RefreshOwnedSkusListner> listner) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.refreshPurhcases(JSONObject additionaldata, ArrayList<RefreshOwnedSkusListner> listeners)");
        // Method and action are both verifyreceipt. Callers pass the object from
        // HelperMethods.getAdditionalDetails, not a receipt, as productPurchase.
        String action = "verifyreceipt";
        String method = "verifyreceipt";
        HelperMethods.sendRefreshPurhcasesServiceRequest(mContext, mAppSettings, method, action, productPurchase, listner);
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.refreshPurhcases(JSONObject additionaldata, ArrayList<RefreshOwnedSkusListner> listeners)");
    }

    public static void refreshOwnedKkus(JSONObject productPurchase, ArrayList<RefreshOwnedSkusListner> listner) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.refreshOwnedKkus(JSONObject additionaldata, ArrayList<RefreshOwnedSkusListner> listeners)");
        // Asks the server for the owned skus rather than verifying a receipt; method and action
        // are the same string.
        String action = "ownedskus";
        String method = action;
        HelperMethods.sendRefreshPurhcasesServiceRequest(mContext, mAppSettings, method, action, productPurchase, listner);
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.refreshOwnedKkus(JSONObject additionaldata, ArrayList<RefreshOwnedSkusListner> listeners)");

    }

    public static void refreshOwnedKkus(JSONObject productPurchase, RefreshOwnedSkusListner listner) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.refreshOwnedKkus(JSONObject additionaldata, RefreshOwnedSkusListner listener)");
        // Wraps a single listener in a new list; a null listener gives an empty list, so the
        // request still goes out with no one to notify.
        ArrayList<RefreshOwnedSkusListner> listeners = new ArrayList<>();
        if (listner != null) {
            listeners.add(listner);
        }
        refreshOwnedKkus(productPurchase, listeners);
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.refreshOwnedKkus(JSONObject additionaldata, RefreshOwnedSkusListner listener)");
    }


    private static void verifyPurchaseTokens(List<Purchase> purchases) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.verifyPurchaseTokens(List<Purchase> purchases)");
        JSONArray productPurchase = new JSONArray();
        for (Purchase mP : purchases) {
            productPurchase.put(mP);
        }
        purchases.size();
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.verifyPurchaseTokens(List<Purchase> purchases)");
    }

    /**
     * Caches the introductory offers information so its available anywhere.
     * This should not have to scale either since we cant currently only sell
     * certian introductory offers, if the user qualifies
     *
     * @param p
     */
    public static void cacheIntrodutoryOffers(JSONObject p) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.cacheIntrodutoryOffers(JSONObject offers)");
        // Keys are full subscription ids including PACKAGE_NAME. Only JSONException is caught, so
        // the subscriptions must already be built by initProducts and p must be non-null.
        if (p.has(APGInAppPurchaseManager.ProductId_BundleAllSubscription1Month())) {
            try {
                APGInAppPurchaseManager.Subscription1Month.setIntroductoryOfferMessage(p.getString(APGInAppPurchaseManager.ProductId_BundleAllSubscription1Month()));
                APGInAppPurchaseManager.mIntroductoryOfferAvailable = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (p.has(APGInAppPurchaseManager.ProductId_BundleAllSubscription1Year())) {
            try {
                APGInAppPurchaseManager.Subscription1Year.setIntroductoryOfferMessage(p.getString(APGInAppPurchaseManager.ProductId_BundleAllSubscription1Year()));
                APGInAppPurchaseManager.mIntroductoryOfferAvailable = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.cacheIntrodutoryOffers(JSONObject offers)");
    }

    /**
     * This is the one source of truth for all products that a user owns,
     * Used only by the server side response with all their owned products
     *
     * @param ownedProducts - Owns products server side, which is all the sku's
     */
    public static void updateOwnedSkus(JSONArray ownedProducts) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.updateOwnedSkus(JSONArray skus)");
        // For each product the whole server list is scanned and matched on "epid". A match grants
        // content: subscriptions on every match, one-time products only while not yet marked
        // purchased. A product with no match has its local purchase deleted, so an empty array
        // clears every product.
        for (APGProduct p : APGInAppPurchaseManager.AllProducts) {
            boolean foundProduct = false;
            for (int i = 0; i < ownedProducts.length(); i++) {
                try {
                    // A malformed element is recorded and skipped, and the scan continues.
                    // Example: [{"epid": PACKAGE_NAME + ".tip3"}] provides tip3 if it is not
                    // already owned and deletes the purchase of every other product, subscriptions
                    // included.
                    JSONObject obect = ownedProducts.getJSONObject(i);
                    String productId = obect.getString("epid");
                    APGInAppPurchaseManager.getProductById(productId);
                    if (p.ProductId().equals(productId)) {
                        foundProduct = true;
                        if (p.isSubscription()) {
                            p.provideContent(obect);
                        } else {
                            if (!p.isSubscription() && !p.HasPurchasedProduct()) {
                                p.provideContent(obect);
                            }
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
            if (foundProduct == false) {
                p.deletePurchase();
            }
        }
        // Listeners are notified once, after every product has been reconciled.
        notifyListners();
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.updateOwnedSkus(JSONArray skus)");
    }

    /**
     * Returns true if any product has an active subscription that was purchased on a different platform.
     *
     * @return
     */
    public static Boolean hasActiveSubscriptionOnDifferentPlatform() {
        // False when no subscription is active; otherwise it reports on the subscription that
        // ActiveSubscription picks.
        APGProduct sub = ActiveSubscription();
        if (sub == null) {
            return false;
        } else {
            return sub.PurchaseOnDifferentPlatform();
        }
    }

    /**
     * Returns true if the user has any active subscription
     *
     * @return
     */
    public static Boolean hasActiveSubscription() {
        APGProduct activeSub = ActiveSubscription();
        return activeSub != null;
    }

    /**
     * Adds the Active subscription status to the end of the label
     * @return
     */
    public static String ActiveSubscriptionStatus() {
        // Empty when no subscription is active. Otherwise the R.string.active text, or
        // R.string.billingissue while the active subscription is in its grace period, is wrapped
        // as " [ * state * ]" for appending to a label.
        String status = "";

        if (hasActiveSubscription() == true) {
            String state = mContext.getString(R.string.active);

            if (APGInAppPurchaseManager.ActiveSubscription().isInGracePeriod()) {
                state = mContext.getString(R.string.billingissue);
            }

            status = " [ * " + state + " * ]";
        }

        return status;
    }

    /**
     * Returns the active subscription if the user has an active subscription
     *
     * @return
     */
    public static APGProduct ActiveSubscription() {
        // Collects active subscriptions from AllProducts and returns the first after sorting by
        // APGProduct's natural ordering, which APGProduct must provide for Collections.sort; null
        // when none is active.
        ArrayList<APGProduct> activeSubs = new ArrayList<>();
        //loop over all subscription products and see if they have any active subscriptions
        // could have more than one active subscription, the first after sorting is returned
        for (APGProduct p : APGInAppPurchaseManager.AllProducts) {
            if (p.isSubscription()) {
                if (p.isSubscriptionActive()) {
                    activeSubs.add(p);
                }
            }
        }

        APGProduct bestSub = null;

        if (activeSubs.size() > 0) {
            Collections.sort(activeSubs);
            bestSub = activeSubs.get(0);
        }

        return bestSub;
    }

    /**
     * Upgrades a subscription
     * @param activity
     * @param oldSub
     * @param newSub
     */
    public static void upgradeSubscriptionTo(Activity activity, APGProduct oldSub, APGProduct newSub) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.upgradeSubscriptionTo(Activity activity, APGProduct oldProduct, APGProduct newProduct)");
        if (Constants.isAmazon()) {
            // On Amazon the new subscription is simply purchased; the old one is not referenced.
            String requestId = PurchasingService.purchase(newSub.ProductId());
            Log.d(TAG, "onBuyOrangeClick: requestId (" + requestId + ")");
        } else {
            // when upgrading or downgrading the purchase token of the old sub is passed
            // together with the product details of the new sub
            try {

                // purchaseHistory blocks until both Google purchase queries answer. When several
                // entries match the old product, the last one's purchaseToken wins; with no match
                // the token stays null.
                JSONArray history = purchaseHistory();
                String purchaseToken = null;
                for (int i = 0; i < history.length(); i++) {
                    JSONObject jsonObj = history.getJSONObject(i);
                    if (jsonObj.getString("productId").equals(oldSub.ProductId())) {
                        purchaseToken = jsonObj.getString("purchaseToken");
                    }
                }

                // No flow starts when the new subscription has neither kind of details loaded yet.
                if (newSub.ProductDetails() == null && newSub.SkuDetails() == null) {
                    FirebaseCrashlytics.getInstance().log("APGInAppPurchaseManager.upgradeSubscriptionTo(Activity activity, APGProduct oldProduct, APGProduct newProduct) - (newProduct.ProductDetails() == null && newProduct.SkuDetails() == null)");
                    return;
                }

                if(newSub.ProductDetails() != null) {
                    FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.upgradeSubscriptionTo(Activity activity, APGProduct oldProduct, APGProduct newProduct) - BillingFlowParams.SubscriptionUpdateParams upgradeParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()");
                    // The old purchase token is what ties the new purchase to the subscription
                    // being replaced; this method and downgradeSubscriptionTo pass the same
                    // replacement mode.
                    BillingFlowParams.SubscriptionUpdateParams upgradeParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(purchaseToken)
                            .setReplaceProrationMode(1)
                            .build();
                    FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.upgradeSubscriptionTo(Activity activity, APGProduct oldProduct, APGProduct newProduct) - BillingFlowParams.SubscriptionUpdateParams upgradeParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()");
                    ImmutableList productDetailsParamsList =
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                            .setProductDetails(newSub.ProductDetails())
                                            // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                            // for a list of offers that are available to the user
                                            .setOfferToken(newSub.ProductDetails().getSubscriptionOfferDetails().get(0).getOfferToken())
                                            .build()
                            );

                    FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.upgradeSubscriptionTo(Activity activity, APGProduct oldProduct, APGProduct newProduct) - BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()");
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSubscriptionUpdateParams(upgradeParams)
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
                    FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.upgradeSubscriptionTo(Activity activity, APGProduct oldProduct, APGProduct newProduct) - BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()");


                    FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.upgradeSubscriptionTo(Activity activity, APGProduct oldProduct, APGProduct newProduct) - int responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();" );
                    // The launch code is only logged; the caller gets no return value, and the
                    // outcome arrives in purchasesUpdatedListener.
                    int responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
                    FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.upgradeSubscriptionTo(Activity activity, APGProduct oldProduct, APGProduct newProduct) - int responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode(); - " + responseCode);
                }else if (newSub.SkuDetails() != null) {


                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.upgradeSubscriptionTo(Activity activity, APGProduct oldProduct, APGProduct newProduct)");
    }

    /**
     * Downgrades a subscription
     * @param activity
     * @param oldSub
     * @param newSub
     */
    public static void downgradeSubscriptionTo(Activity activity, APGProduct oldSub, APGProduct newSub) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.downgradeSubscriptionTo(Activity activity, APGProduct oldProduct, APGProduct newProduct)");
        if (Constants.isAmazon()) {
            // Follows the same steps as upgradeSubscriptionTo, including the same replacement
            // mode, so the two methods differ only in their log text.
            String requestId = PurchasingService.purchase(newSub.ProductId());
            Log.d(TAG, "onBuyOrangeClick: requestId (" + requestId + ")");
        } else {
            // when upgrading or downgrading the purchase token of the old sub is passed
            // together with the product details of the new sub

            try {

                // Blocks on purchaseHistory; the last history entry for the old product supplies
                // the purchase token.
                JSONArray history = purchaseHistory();
                String purchaseToken = null;
                for (int i = 0; i < history.length(); i++) {
                    JSONObject jsonObj = history.getJSONObject(i);

                    if (jsonObj.getString("productId").equals(oldSub.ProductId())) {
                        purchaseToken = jsonObj.getString("purchaseToken");
                    }
                }
                if (newSub.ProductDetails() == null && newSub.SkuDetails() == null) {
                    FirebaseCrashlytics.getInstance().log("APGInAppPurchaseManager.downgradeSubscriptionTo(Activity activity, APGProduct oldProduct, APGProduct newProduct) - (newProduct.ProductDetails() == null && newProduct.SkuDetails() == null)");
                    return;
                }

                if(newSub.ProductDetails() != null) {
                    FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.downgradeSubscriptionTo(Activity activity, APGProduct oldProduct, APGProduct newProduct) - BillingFlowParams.SubscriptionUpdateParams upgradeParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()");
                    BillingFlowParams.SubscriptionUpdateParams upgradeParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(purchaseToken)
                            .setReplaceProrationMode(1)
                            .build();
                    FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.downgradeSubscriptionTo(Activity activity, APGProduct oldProduct, APGProduct newProduct) - BillingFlowParams.SubscriptionUpdateParams upgradeParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()");

                    ImmutableList productDetailsParamsList =
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                            .setProductDetails(newSub.ProductDetails())
                                            // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                            // for a list of offers that are available to the user
                                            .setOfferToken(newSub.ProductDetails().getSubscriptionOfferDetails().get(0).getOfferToken())
                                            .build()
                            );
                    FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.downgradeSubscriptionTo(Activity activity, APGProduct oldProduct, APGProduct newProduct) - BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()");
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSubscriptionUpdateParams(upgradeParams)
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
                    FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.downgradeSubscriptionTo(Activity activity, APGProduct oldProduct, APGProduct newProduct) - BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()");

                    FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.downgradeSubscriptionTo(Activity activity, APGProduct oldProduct, APGProduct newProduct) - int responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();" );
                    // The launch code is only logged; the outcome arrives in
                    // purchasesUpdatedListener.
                    int responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
                    FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.downgradeSubscriptionTo(Activity activity, APGProduct oldProduct, APGProduct newProduct) - int responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode(); - " + responseCode);
                }else if (newSub.SkuDetails() != null) {

                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
            }
        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.downgradeSubscriptionTo(Activity activity, APGProduct oldProduct, APGProduct newProduct)");
    }

    /**
     * Sets up our Amazon IAP SDK and our listener
     */
    public static void setupAmazonIAPOne() {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.setupAmazonIAPOne()");
        // Must run before anything reads IsSandboxMode or SDKMode, since both are derived here.
        mSDKMode = LicensingService.getAppstoreSDKMode();
        if (mSDKMode.equals("PRODUCTION")) {
            mIsSandboxMode = false;
        } else {
            mIsSandboxMode = true;
        }
        // In UI testing without service calls, fixed Product objects are built and attached to the
        // matching APGProducts instead of registering with Amazon. Their skus use the same prefix
        // as InitPackageName's fallback, so they match only when PACKAGE_NAME has that value.
        if (HelperMethods.isUITesting && !HelperMethods.allowServiceCalls) {
            List<Product> myProducts = new ArrayList<>();
            myProducts.add(new ProductBuilder()
                    .setSku("com.talbeto.bwb.tip1")
                    .setProductType(ProductType.ENTITLED)
                    .setDescription("If you are enjoying the Basic Web Browser app and would like to help us support it, contribute!")
                    .setPrice("$0.99")
                    .setSmallIconUrl("https:\\/\\/com-amazon-mas-catalog.s3.amazonaws.com\\/amzn1.devportal.assetupload.f2ede6b3ddb243a6803332443ae0ba25_793a2e7f-f55c-49a4-98ac-c3f334405d43_e5b7040a665867cf0fb8d1a6784cf2a6")
                    .setTitle("Support the Basic Web Browser App (1)")
                    .setCoinsRewardAmount(0)
                    .build());
            myProducts.add(new ProductBuilder()
                    .setSku("com.talbeto.bwb.tip2")
                    .setProductType(ProductType.ENTITLED)
                    .setDescription("If you are enjoying the Basic Web Browser app and would like to help us support it, contribute!")
                    .setPrice("$1.99")
                    .setSmallIconUrl("https:\\/\\/com-amazon-mas-catalog.s3.amazonaws.com\\/amzn1.devportal.assetupload.f2ede6b3ddb243a6803332443ae0ba25_793a2e7f-f55c-49a4-98ac-c3f334405d43_e5b7040a665867cf0fb8d1a6784cf2a6")
                    .setTitle("Support the Basic Web Browser App (2)")
                    .setCoinsRewardAmount(0)
                    .build());
            myProducts.add(new ProductBuilder()
                    .setSku("com.talbeto.bwb.tip3")
                    .setProductType(ProductType.ENTITLED)
                    .setDescription("If you are enjoying the Basic Web Browser app and would like to help us support it, contribute!")
                    .setPrice("$2.99")
                    .setSmallIconUrl("https:\\/\\/com-amazon-mas-catalog.s3.amazonaws.com\\/amzn1.devportal.assetupload.f2ede6b3ddb243a6803332443ae0ba25_793a2e7f-f55c-49a4-98ac-c3f334405d43_e5b7040a665867cf0fb8d1a6784cf2a6")
                    .setTitle("Support the Basic Web Browser App (3)")
                    .setCoinsRewardAmount(0)
                    .build());
            myProducts.add(new ProductBuilder()
                    .setSku("com.talbeto.bwb.tip4")
                    .setProductType(ProductType.ENTITLED)
                    .setDescription("If you are enjoying the Basic Web Browser app and would like to help us support it, contribute!")
                    .setPrice("$3.99")
                    .setSmallIconUrl("https:\\/\\/com-amazon-mas-catalog.s3.amazonaws.com\\/amzn1.devportal.assetupload.f2ede6b3ddb243a6803332443ae0ba25_793a2e7f-f55c-49a4-98ac-c3f334405d43_e5b7040a665867cf0fb8d1a6784cf2a6")
                    .setTitle("Support the Basic Web Browser App (4)")
                    .setCoinsRewardAmount(0)
                    .build());
            myProducts.add(new ProductBuilder()
                    .setSku("com.talbeto.bwb.tip5")
                    .setProductType(ProductType.ENTITLED)
                    .setDescription("If you are enjoying the Basic Web Browser app and would like to help us support it, contribute!")
                    .setPrice("$4.99")
                    .setSmallIconUrl("https:\\/\\/com-amazon-mas-catalog.s3.amazonaws.com\\/amzn1.devportal.assetupload.f2ede6b3ddb243a6803332443ae0ba25_793a2e7f-f55c-49a4-98ac-c3f334405d43_e5b7040a665867cf0fb8d1a6784cf2a6")
                    .setTitle("Support the Basic Web Browser App (5)")
                    .setCoinsRewardAmount(0)
                    .build());


            myProducts.add(new ProductBuilder()
                    .setSku("com.talbeto.bwb.tip10")
                    .setProductType(ProductType.ENTITLED)
                    .setDescription("If you are enjoying the Basic Web Browser app and would like to help us support it, contribute!")
                    .setPrice("$9.99")
                    .setSmallIconUrl("https:\\/\\/com-amazon-mas-catalog.s3.amazonaws.com\\/amzn1.devportal.assetupload.f2ede6b3ddb243a6803332443ae0ba25_793a2e7f-f55c-49a4-98ac-c3f334405d43_e5b7040a665867cf0fb8d1a6784cf2a6")
                    .setTitle("Support the Basic Web Browser App (10)")
                    .setCoinsRewardAmount(0)
                    .build());
            myProducts.add(new ProductBuilder()
                    .setSku("com.talbeto.bwb.tip20")
                    .setProductType(ProductType.ENTITLED)
                    .setDescription("If you are enjoying the Basic Web Browser app and would like to help us support it, contribute!")
                    .setPrice("$19.99")
                    .setSmallIconUrl("https:\\/\\/com-amazon-mas-catalog.s3.amazonaws.com\\/amzn1.devportal.assetupload.f2ede6b3ddb243a6803332443ae0ba25_793a2e7f-f55c-49a4-98ac-c3f334405d43_e5b7040a665867cf0fb8d1a6784cf2a6")
                    .setTitle("Support the Basic Web Browser App (20)")
                    .setCoinsRewardAmount(0)
                    .build());
            myProducts.add(new ProductBuilder()
                    .setSku("com.talbeto.bwb.tip40")
                    .setProductType(ProductType.ENTITLED)
                    .setDescription("If you are enjoying the Basic Web Browser app and would like to help us support it, contribute!")
                    .setPrice("$39.99")
                    .setSmallIconUrl("https:\\/\\/com-amazon-mas-catalog.s3.amazonaws.com\\/amzn1.devportal.assetupload.f2ede6b3ddb243a6803332443ae0ba25_793a2e7f-f55c-49a4-98ac-c3f334405d43_e5b7040a665867cf0fb8d1a6784cf2a6")
                    .setTitle("Support the Basic Web Browser App (40)")
                    .setCoinsRewardAmount(0)
                    .build());
            myProducts.add(new ProductBuilder()
                    .setSku("com.talbeto.bwb.tip50")
                    .setProductType(ProductType.ENTITLED)
                    .setDescription("If you are enjoying the Basic Web Browser app and would like to help us support it, contribute!")
                    .setPrice("$49.99")
                    .setSmallIconUrl("https:\\/\\/com-amazon-mas-catalog.s3.amazonaws.com\\/amzn1.devportal.assetupload.f2ede6b3ddb243a6803332443ae0ba25_793a2e7f-f55c-49a4-98ac-c3f334405d43_e5b7040a665867cf0fb8d1a6784cf2a6")
                    .setTitle("Support the Basic Web Browser App (50)")
                    .setCoinsRewardAmount(0)
                    .build());
            myProducts.add(new ProductBuilder()
                    .setSku("com.talbeto.bwb.tip100")
                    .setProductType(ProductType.ENTITLED)
                    .setDescription("If you are enjoying the Basic Web Browser app and would like to help us support it, contribute!")
                    .setPrice("$99.99")
                    .setSmallIconUrl("https:\\/\\/com-amazon-mas-catalog.s3.amazonaws.com\\/amzn1.devportal.assetupload.f2ede6b3ddb243a6803332443ae0ba25_793a2e7f-f55c-49a4-98ac-c3f334405d43_e5b7040a665867cf0fb8d1a6784cf2a6")
                    .setTitle("Support the Basic Web Browser App (100)")
                    .setCoinsRewardAmount(0)
                    .build());

            myProducts.add(new ProductBuilder()
                    .setSku("com.talbeto.bwb.sub.1month")
                    .setProductType(ProductType.SUBSCRIPTION)
                    .setDescription("I hope you enjoying the app, to help the app remain free consider a donation")
                    .setPrice("$0.99")
                    .setSmallIconUrl("https:\\/\\/com-amazon-mas-catalog.s3.amazonaws.com\\/amzn1.devportal.assetupload.f2ede6b3ddb243a6803332443ae0ba25_793a2e7f-f55c-49a4-98ac-c3f334405d43_e5b7040a665867cf0fb8d1a6784cf2a6")
                    .setTitle("Support the Basic Web Browser App")
                    .setCoinsRewardAmount(0)
                    .setSubscriptionPeriod("Monthly")
                    .build());
            myProducts.add(new ProductBuilder()
                    .setSku("com.talbeto.bwb.sub.1year")
                    .setProductType(ProductType.SUBSCRIPTION)
                    .setDescription("I hope you enjoying the app, to help the app remain free consider a donation")
                    .setPrice("$10.99")
                    .setSmallIconUrl("https:\\/\\/com-amazon-mas-catalog.s3.amazonaws.com\\/amzn1.devportal.assetupload.f2ede6b3ddb243a6803332443ae0ba25_793a2e7f-f55c-49a4-98ac-c3f334405d43_e5b7040a665867cf0fb8d1a6784cf2a6")
                    .setTitle("Support the Basic Web Browser App")
                    .setCoinsRewardAmount(0)
                    .setSubscriptionPeriod("Annually")
                    .build());


            // Skus that match no APGProduct are skipped.
            for (Product p : myProducts) {
                APGProduct prod = APGInAppPurchaseManager.getProductById(p.getSku());
                if (prod != null) {
                    prod.setAmazonProductDetails(p);
                }
            }
        } else {
            // Registers the listener with the application context so callbacks do not hold the
            // caller's context; the PurchasingService requests in onResumeAmazonIAPOne produce no
            // callbacks until this has run.
            PurchasingService.registerListener(mContext.getApplicationContext(), mPurchasingListener);
        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.setupAmazonIAPOne()");
    }

    /**
     * This is only for Amazon and will cause the purchases to fire again.
     * Requests the user data, purchase updates and product data from Amazon.
     */
    public static void onResumeAmazonIAPOne() {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.onResumeAmazonIAPOne()");
// Every result arrives asynchronously in mPurchasingListener. In UI testing without service calls
// nothing is requested.
try {
            if (HelperMethods.isUITesting && !HelperMethods.allowServiceCalls) {

            } else {
                PurchasingService.getUserData();
        // false asks only for purchase changes since the last request; ReSyncAllAmazonPurchases
        // passes true for the full history. One-time ids and subscription ids are then requested
        // in two separate product-data calls.
        PurchasingService.getPurchaseUpdates(false);
        // Get product data for the requested SKUs from Amazon
        // Amazon will respond by calling the onProductDataResponse method
        // of your PurchasingListener
        PurchasingService.getProductData(APGInAppPurchaseManager.getAllSkus());
        PurchasingService.getProductData(new HashSet<String>(APGInAppPurchaseManager.getAllSubs()));
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.onResumeAmazonIAPOne()");
    }

    /**
     * Can be used to delete all users purchases from from this app/device. This is for easy testing
     */
    public static void deleteAllPurchases(){
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.deleteAllPurchases()");
        // Deletes the local purchase record of every registered product; the stores themselves are
        // not contacted.
        for (APGProduct p : APGInAppPurchaseManager.AllProducts) {
            p.deletePurchase();
        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.deleteAllPurchases()");

    }
    /**
     * This will clear any existing amazon receipts on the device from this user
     * and ask amazon to resend all the current receipts
     */
    public static void ReSyncAllPurchases() {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.ReSyncAllPurchases()");
        try {

            // On Google the call goes through querySkuDetails, which blocks until both purchase
            // queries answer and tells the server only when the owned list changed.
            if (Constants.isAmazon()) {
                // If amazon clear the local receipt history
                ReSyncAllAmazonPurchases();
            } else {
                // Google does a weak form of this.
                querySkuDetails();
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.ReSyncAllPurchases()");
    }

    public static void onPauseAmazonDeactivate() {

    }

    /**
     * Called from our activity onResume()
     * @param context
     */
    public static void onResume(Context context) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.onResume(Context context)");
        // The stored context is kept when one already exists, so a later activity's context does
        // not replace it here.
        if (APGInAppPurchaseManager.mContext == null) {
            APGInAppPurchaseManager.mContext = context;
        }

        // Init our products
        initProducts(APGInAppPurchaseManager.mContext, null, null);

        // Amazon asks its service for user data, purchase updates and product data; Google
        // re-reads owned purchases and blocks until both queries answer.
        if (Constants.isAmazon()) {
            onResumeAmazonIAPOne();
        } else {
            querySkuDetails();
        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.onResume(Context context)");
    }

    public static void clearReceiptHistory(){

    }

    /**
     *
     * Clears the Amazon IAP receipt storage locally and requests a full Amazon IAP purchase history
     * from the Amazons service
     */
    public static void ReSyncAllAmazonPurchases() {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.ReSyncAllAmazonPurchases()");
        //remove our current receipt history and fire off a reset
        if (getAmazonUserId() != null) {
            if (mAmazonReceipts.has(getAmazonUserId())) {
                mAmazonReceipts.remove(getAmazonUserId());
            }
        }
        // The store is saved before asking Amazon for the full history with true, so receipts
        // re-arrive through onPurchaseUpdatesResponse and are written back one by one.
        saveReceiptHistory();

        PurchasingService.getPurchaseUpdates(true);
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.ReSyncAllAmazonPurchases()");
    }


    /*IAP1 Only*/

    // ***** GET ITEMS FROM AMAZONs APPSTORE *****
    // For each of your product IDs/SKUs, return their price, description, etc.

    /**
     * Together with the methods onProductDataResponse and onPurchaseResponse,
     * this is how we find out about which products can be bought through Amazon's
     * Appstore, how much they cost, and what their title and descriptions are.
     * *
     *
     * @param sku - The product id
     */

    public static void getProductDetailsFromAmazon(String sku) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.getProductDetailsFromAmazon(String productid)");
        // Requests data for one sku; the answer arrives in onProductDataResponse like any other
        // product-data request.
        Set<String> skus = new HashSet<String>();
        skus.add(sku);
        PurchasingService.getProductData(skus);
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.getProductDetailsFromAmazon(String productid)");
    }

    public static Set<String> getAllSkus() {
        // Returns the live set, not a copy, so callers that change it change what later requests
        // use.
        return SKUS;
    }

    public static List<String> getAllSkusList() {
        // Copies the set into a new list for the legacy SkuDetails query, which takes a list.
        List<String> items = new ArrayList<String>();
        for (String sku : SKUS) {
            items.add(sku);
        }
        return items;
    }


    public static List<String> getAllSubs() {
        // Returns the live list that initProducts fills.
        return SUBS;
    }

    public static Set<String> getAllSkusAndSubs() {
        // Builds a new union set, so an id in both collections appears once.
        Set<String> both = new HashSet<String>();
        for (String s : getAllSubs()) {
            both.add(s);
        }
        for (String s : getAllSkus()) {
            both.add(s);
        }
        return both;
    }


    //region Amazon IAP SDK 1 and earlier
    private static PurchasingListener mPurchasingListener = new PurchasingListener() {

        @Override
        public void onUserDataResponse(final UserDataResponse userDataResponse) {
            Log.d(TAG,
                    "onGetUserDataResponse: requestId (" + userDataResponse.getRequestId()
                            + ") userIdRequestStatus: " + userDataResponse.getRequestStatus() + ")");
            FirebaseCrashlytics.getInstance().log("Begin mPurchasingListener.onUserDataResponse(UserDataResponse response)");

            // Switches on the request status; only SUCCESSFUL changes state, and NOT_SUPPORTED
            // clears the user.
            final UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();

            switch (status) {
                case SUCCESSFUL:
                    FirebaseCrashlytics.getInstance().log("Begin mPurchasingListener.onUserDataResponse(UserDataResponse response) - SUCCESSFUL");
                    Log.d(TAG, "onUserDataResponse: get user id (" + userDataResponse.getUserData().getUserId()
                            + ", marketplace (" + userDataResponse.getUserData().getMarketplace() + ") ");
                    // A user counts as changed when none was known or the id differs; the same id
                    // again changes nothing and starts no feed task.
                    boolean userIdChanged = false;
                    if (getAmazonUserId() != null) {
                        if (!getAmazonUserId().equals(userDataResponse.getUserData().getUserId())) {
                            userIdChanged = true;
                            mAmazonUserId = userDataResponse.getUserData().getUserId();
                            mAmazonMarketPlace = userDataResponse.getUserData().getMarketplace();
                        }
                    } else {
                        userIdChanged = true;
                        mAmazonUserId = userDataResponse.getUserData().getUserId();
                        mAmazonMarketPlace = userDataResponse.getUserData().getMarketplace();
                    }
                    if (userIdChanged) {
                        if(HelperMethods.isUITesting && !HelperMethods.allowServiceCalls){

                        }else {
                            // mAmazonUserId was assigned above, so purchaseHistory reads the new
                            // user's receipts. The user id is sent as the developer payload with
                            // the feed request.
                            _APGServiceManagerGetFeedTaskParameters.setPurchases(purchaseHistory());
                            // Pass in the user id as the developer payload
                            _APGServiceManagerGetFeedTaskParameters.setDeveloperpayload(userDataResponse.getUserData().getUserId());
                            APGServiceManagerGetFeedTask mAPGServiceManagerGetFeedTask = new APGServiceManagerGetFeedTask(_APGServiceManagerGetFeedTaskParameters);
                            mAPGServiceManagerGetFeedTask.AddRefreshOwnedSkusListner(_MySyncListener);
                            mAPGServiceManagerGetFeedTask.execute();
                        }
                    }
                    break;
                // FAILED returns early and keeps whatever user was known before.
                case FAILED:
                    FirebaseCrashlytics.getInstance().log("Begin mPurchasingListener.onUserDataResponse(UserDataResponse response) - FAILED");
                    // If for some reason Amazon's Appstore is unavailable, using an invalid
                    // developer key, or cannot find a user, disable purchasing, and
                    // allow the customer to try again later.
                    return;
                case NOT_SUPPORTED:
                    FirebaseCrashlytics.getInstance().log("Begin mPurchasingListener.onUserDataResponse(UserDataResponse response) - NOT_SUPPORTED");
                    // If the current version of Amazon's Appstore does not support in-app Purchasing,
                    // disable purchasing for this user.
                    mAmazonUserId = null;
                    mAmazonMarketPlace = null;
                    break;
            }
            FirebaseCrashlytics.getInstance().log("End mPurchasingListener.onUserDataResponse(UserDataResponse response)");
        }

        @Override
        public void onProductDataResponse(final ProductDataResponse productDataResponse) {
            final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
            Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

            FirebaseCrashlytics.getInstance().log("Begin mPurchasingListener.onProductDataResponse(ProductDataResponse response)");
            switch (status) {
                case SUCCESSFUL:
                    FirebaseCrashlytics.getInstance().log("Begin mPurchasingListener.onProductDataResponse(ProductDataResponse response) - SUCCESSFUL");
                    // Each available product's Amazon details are attached to the APGProduct with
                    // the same sku; unavailable skus are only counted in the log.
                    final Set<String> unavailableSkus = productDataResponse.getUnavailableSkus();
                    final Map<String, Product> products = productDataResponse.getProductData();
                    products.toString();
                    Log.d(TAG, "availableSkus: " + products);

                    if (products != null) {
                        for (Product p : products.values()) {
                            APGProduct mProduct = APGInAppPurchaseManager.getProductById(p.getSku());
                            if (mProduct != null) {
                                mProduct.setAmazonProductDetails(p);
                            }
                        }
                    }

                    Log.d(TAG, "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
                    break;

                case FAILED:
                    FirebaseCrashlytics.getInstance().log("Begin mPurchasingListener.onProductDataResponse(ProductDataResponse response) - FAILED");
                    // This indicates a service outage on Amazon's side.
                    return;
                case NOT_SUPPORTED:
                    FirebaseCrashlytics.getInstance().log("Begin mPurchasingListener.onProductDataResponse(ProductDataResponse response) - NOT_SUPPORTED");
                    break;
            }
            FirebaseCrashlytics.getInstance().log("End mPurchasingListener.onProductDataResponse(ProductDataResponse response)");
        }

        @Override
        public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
            FirebaseCrashlytics.getInstance().log("Begin mPurchasingListener.onPurchaseResponse(PurchaseResponse response)");
            // The request id and user are read before the switch for logging; the user is also
            // taken over as current on success.
            final String requestId = purchaseResponse.getRequestId().toString();
            final String userId = purchaseResponse.getUserData().getUserId();
            final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
            Log.d(TAG,
                    "onPurchaseResponse: requestId (" + requestId
                            + ") userId (" + userId
                            + ") purchaseRequestStatus (" + status + ")");

            switch (status) {
                case SUCCESSFUL:
                    FirebaseCrashlytics.getInstance().log("Begin mPurchasingListener.onPurchaseResponse(PurchaseResponse response) - SUCCESSFUL");
                    // You can unlock the products here.
                    final Receipt receipt = purchaseResponse.getReceipt();
                    mAmazonUserId = purchaseResponse.getUserData().getUserId();
                    mAmazonMarketPlace = purchaseResponse.getUserData().getMarketplace();

                    handlePurchase(purchaseResponse.getRequestId().toString(), receipt, purchaseResponse.getUserData());
                    break;
                case FAILED:
                    FirebaseCrashlytics.getInstance().log("Begin mPurchasingListener.onPurchaseResponse(PurchaseResponse response) - FAILED");
                    // Non-successful outcomes change no local state; listeners are only told to
                    // refresh, each in its own try.
                    for (APGInAppPurchaseManagerPurchasesUpdatedListener l : listeners) {
                        try {
                            l.onPurchasesUpdated();
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                    break;
                case ALREADY_PURCHASED:
                    FirebaseCrashlytics.getInstance().log("Begin mPurchasingListener.onPurchaseResponse(PurchaseResponse response) - ALREADY_PURCHASED");
                    Log.i(TAG, "onPurchaseResponse: already purchased, you should verify the entitlement purchase on your side and make sure the purchase was granted to customer");

                    for (APGInAppPurchaseManagerPurchasesUpdatedListener l : listeners) {
                        try {
                            l.onPurchasesUpdated();
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }

                    break;
                case INVALID_SKU:
                    FirebaseCrashlytics.getInstance().log("Begin mPurchasingListener.onPurchaseResponse(PurchaseResponse response) - INVALID_SKU");
                    Log.d(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
                    final Set<String> unavailableSkus = new HashSet<String>();
                    unavailableSkus.add(purchaseResponse.getReceipt().getSku());

                    for (APGInAppPurchaseManagerPurchasesUpdatedListener l : listeners) {
                        try {
                            l.onPurchasesUpdated();
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }

                    break;
                case NOT_SUPPORTED:
                    FirebaseCrashlytics.getInstance().log("Begin mPurchasingListener.onPurchaseResponse(PurchaseResponse response) - NOT_SUPPORTED");
                    Log.d(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");

                    for (APGInAppPurchaseManagerPurchasesUpdatedListener l : listeners) {
                        try {
                            l.onPurchasesUpdated();
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }

                    break;
            }
            FirebaseCrashlytics.getInstance().log("End mPurchasingListener.onPurchaseResponse(PurchaseResponse response)");

        }

        @Override
        public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
            FirebaseCrashlytics.getInstance().log("Begin mPurchasingListener.onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)");
            Log.d(TAG,
                    "onPurchaseUpdatesResponse: requestId (" + purchaseUpdatesResponse.getRequestId()
                            + ") purchaseUpdatesResponseStatus (" + purchaseUpdatesResponse.getRequestStatus()
                            + ") userId (" + purchaseUpdatesResponse.getUserData().getUserId() + ")");
            final PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();

            switch (status) {
                case SUCCESSFUL:
                    FirebaseCrashlytics.getInstance().log("Begin mPurchasingListener.onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) - SUCCESSFUL");
                    // The user from the response becomes current before its receipts are stored
                    // under that id.
                    mAmazonUserId = purchaseUpdatesResponse.getUserData().getUserId();
                    mAmazonMarketPlace = purchaseUpdatesResponse.getUserData().getMarketplace();

                    // Each receipt is granted or revoked through handlePurchase; Amazon pages
                    // results, so hasMore is followed with another request, which arrives as a
                    // further call to this method.
                    for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                        handlePurchase(purchaseUpdatesResponse.getRequestId().toString(),
                                receipt, purchaseUpdatesResponse.getUserData());
                    }
                    // If there are more pages of receipts to be handled.
                    if (purchaseUpdatesResponse.hasMore()) {
                        // Request the next page of receipts
                        PurchasingService.getPurchaseUpdates(false);
                    }
                    break;
                case FAILED:
                    FirebaseCrashlytics.getInstance().log("Begin mPurchasingListener.onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) - FAILED");
                    // FAILED returns early, skipping the end log; no retry is made.
                    return;
                case NOT_SUPPORTED:
                    FirebaseCrashlytics.getInstance().log("Begin mPurchasingListener.onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) - NOT_SUPPORTED");
                    break;
            }
            FirebaseCrashlytics.getInstance().log("End mPurchasingListener.onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)");
        }
    };

    static void handlePurchase(final String requestId, final Receipt receipt, final UserData userData) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.handlePurchase(final String requestId, final Receipt receipt, final UserData userData)");
        // CONSUMABLE receipts are only logged. ENTITLED and SUBSCRIPTION receipts share
        // handleEntitlementPurchase, which stores or removes them locally.
        switch (receipt.getProductType()) {
            case CONSUMABLE:
                FirebaseCrashlytics.getInstance().log("Begin mPurchasingListener.handlePurchase(final String requestId, final Receipt receipt, final UserData userData) - CONSUMABLE");
                break;
            case ENTITLED:
                FirebaseCrashlytics.getInstance().log("Begin mPurchasingListener.handlePurchase(final String requestId, final Receipt receipt, final UserData userData) - ENTITLED");
                handleEntitlementPurchase(receipt, userData);
                break;
            case SUBSCRIPTION:
                FirebaseCrashlytics.getInstance().log("Begin mPurchasingListener.handlePurchase(final String requestId, final Receipt receipt, final UserData userData) - SUBSCRIPTION");
                handleEntitlementPurchase(receipt, userData);
                break;
        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.handlePurchase(final String requestId, final Receipt receipt, final UserData userData)");
    }


    static void grantEntitlementPurchase(final Receipt receipt, final UserData userData) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.grantEntitlementPurchase(final Receipt receipt, final UserData userData)");
        try {
            // The receipt is stored locally before Amazon is told it was fulfilled.
            // saveEntitlementPurchase catches its own errors, so fulfillment is reported even if
            // storing failed.
            saveEntitlementPurchase(receipt, userData.getUserId());
            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
        } catch (Throwable t) {
            FirebaseCrashlytics.getInstance().recordException(t);
            Log.e(TAG, "Failed to grant entitlement purchase, with error " + t.getMessage());
        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.grantEntitlementPurchase(final Receipt receipt, final UserData userData)");
    }

    static void saveEntitlementPurchase(final Receipt receipt, final String userId) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.saveEntitlementPurchase(final Receipt receipt, final String userId)");
        try {

            // A null store is created on first use, so a purchase before initProducts loaded the
            // file still gets recorded.
            if (mAmazonReceipts == null) {
                mAmazonReceipts = new JSONObject();
            }

            JSONArray mReceipts = null;
            if (mAmazonReceipts.has(userId)) {
                mReceipts = mAmazonReceipts.getJSONArray(userId);
            } else {
                mReceipts = new JSONArray();
            }
            // Receipts are deduplicated by receiptId: an existing one is removed and the new JSON
            // appended, moving it to the end. Example: stored [A, B] and receipt A again gives [B,
            // A]; a new receipt C gives [A, B, C].
            boolean foundReceipt = false;
            for (int i = 0; i < mReceipts.length(); i++) {
                JSONObject obj = mReceipts.getJSONObject(i);
                if (obj.getString("receiptId").equals(receipt.getReceiptId())) {
                    foundReceipt = true;
                    mReceipts.remove(i);
                    mReceipts.put(receipt.toJSON());
                    break;
                }
            }
            // The array fetched from mAmazonReceipts is edited in place, so only a newly created
            // array has to be put back under the user id.
            if (foundReceipt == false) {
                mReceipts.put(receipt.toJSON());
                mAmazonReceipts.put(userId, mReceipts);
            }
            // The whole store is re-encrypted and rewritten after every grant, duplicate or not.
            saveReceiptHistory();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.saveEntitlementPurchase(final Receipt receipt, final String userId)");
    }


    private static void handleEntitlementPurchase(final Receipt receipt, final UserData userData) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.handleEntitlementPurchase(final Receipt receipt, final UserData userData)");
        try {
            // A cancelled receipt is removed from the local store; any other receipt is stored,
            // fulfilled with Amazon and then sent to the server for verification.
            if (receipt.isCanceled()) {
                FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.handleEntitlementPurchase(final Receipt receipt, final UserData userData) - receipt.isCanceled()");
                revokeEntitlement(receipt, userData.getUserId());
            } else {
                grantEntitlementPurchase(receipt, userData);
                JSONObject additionData = HelperMethods.getAdditionalDetails(mContext, mAppSettings);
                refreshPurhcases(additionData, listenersRefreshOwnedSkus);
            }
        } catch (Throwable t) {
            FirebaseCrashlytics.getInstance().recordException(t);
            t.printStackTrace();
            FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.handleEntitlementPurchase(final Receipt receipt, final UserData userData)");
        }
    }

    private static void revokeEntitlement(final Receipt receipt, final String userId) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.revokeEntitlement(final Receipt receipt, final String userId)");
        // Without a loaded store there is nothing to revoke.
        if (mAmazonReceipts == null) {
            return;
        }
        try {
            if (mAmazonReceipts.has(userId)) {
                JSONArray Receipts = mAmazonReceipts.getJSONArray(userId);
                boolean didRemove = false;
                // Removes only the first receipt with the same receiptId, and saves only when
                // something was removed.
                for (int i = 0; i < Receipts.length(); i++) {
                    JSONObject obj = Receipts.getJSONObject(i);
                    if (obj.getString("receiptId").equals(receipt.getReceiptId())) {
                        didRemove = true;
                        Receipts.remove(i);
                        break;
                    }
                }
                if (didRemove) {
                    saveReceiptHistory();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.revokeEntitlement(final Receipt receipt, final String userId)");
    }


    private static void saveReceiptHistory() {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.saveReceiptHistory()");
        try {
            // The entire store is serialised and encrypted, and the file is overwritten. A null
            // store or a failed write is recorded, and the file keeps its previous contents or is
            // left partly written.
            String receipts_str = HelperMethods.encryptText(mAmazonReceipts.toString(), mContext);

            File file = mContext.getFileStreamPath(RecieptsFile);

            OutputStream fOut = new FileOutputStream(file);

            byte[] bytes = receipts_str.getBytes(StandardCharsets.UTF_8);
            fOut.write(bytes);
            fOut.close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.saveReceiptHistory()");

    }
    //endregion

    /*End IAP1 Only*/

    /**
     * Can display a message to the user about upgrading
     * @param activity
     */
    public static void displayUpgradeMessage(Activity activity) {
        if (APGInAppPurchaseManager.hasActiveSubscription()) {

        }
    }

    /**
     * Trims the Package Name from the product id/sku
     *
     * @param productId - product id/sku
     * @return the product id without package name
     */
    public static String TrimPackageName(String productId) {
        // Removes every occurrence of PACKAGE_NAME followed by a dot; with PACKAGE_NAME "a.b",
        // "a.b.tip5" becomes "tip5". An id without that prefix is returned unchanged.
        return productId.replace(APGInAppPurchaseManager.PACKAGE_NAME + ".", "");
    }

    /**
     * Init package name
     */
    public static void InitPackageName() {
        // if for what ever reason the package name is blank try to set it again
        if (PACKAGE_NAME.equals("")) {
                // Only an empty PACKAGE_NAME is replaced, so a value set elsewhere is kept.
                PACKAGE_NAME = "com.talbeto.bwb";
        }
    }

    /**
     * Returns true if the bundle is the bundle all bundle product
     * This is useful to show the correct message when compairing with the bundle all bundle
     *
     * @return
     */
    public static Boolean isBundleAllProduct() {
        // Default Logic
        return false;
    }

    /**
     * Returns the general translated string
     *
     * @return
     */
    static String getBundleSpecificString(int generalTranslatedString, int bundleTranslatedString) {
        // Passes the bundle id again as the development default to the three-argument overload.
        return getBundleSpecificString(generalTranslatedString, bundleTranslatedString, bundleTranslatedString);
    }

    static String getBundleSpecificString(int generalTranslatedString, int bundleTranslatedString, int developmentDefaultString) {
        // Resolves generalTranslatedString through mContext, so it needs initProducts or onResume
        // to have set the context first.
        return mContext.getString(generalTranslatedString);

    }

    /**
     * Returns true if we are running on a amazon build
     *
     * @return
     */
    public static boolean isAmazonBuild() {
        // Same answer as Constants.isAmazon(), which every branch in this class uses to choose the
        // store.
        return Constants.isAmazon();
    }



    /*Store Assistant*/

    /**
     * Returns the list of titles that will show up in the store assistant. Depending on the
     * product it might just display the base version
     *
     * @return
     */
    public static ArrayList<APGProduct> getStoreAssistantList() {

        // Starts from getProductList with every product shown, keeping only the available list.
        APGProductList unfilteredProductList = APGInAppPurchaseManager.getProductList(new TMMStoreLoadSettings(TMMStoreLoadSettings.eShowWhichProducts.ShowAll));

        // Only individual products, with at most one HTML product
        ArrayList<APGProduct> allProductsUnowned = new ArrayList<APGProduct>();

        // Keeps individual-group products and at most one HTML product, the first met in list
        // order. Example: available [A(html), B, C(html)] gives [A, B].
        boolean foundHTMLItem = false;
        for (APGProduct p : unfilteredProductList.getAvailable()) {
            if (p.ProductGroup().equals(mContext.getString(R.string.TMMStore_Individual_Group_Label))) {

                if (p.IsHTMLProduct() == false || (p.IsHTMLProduct() == true && foundHTMLItem == false)) {
                    allProductsUnowned.add(p);
                }
                if (p.IsHTMLProduct() == true && foundHTMLItem == false) {
                    foundHTMLItem = true;
                }
            }
        }

        return allProductsUnowned;
    }

    //region Metadata

    /**
     * This feature is broken out into an series of classes which can be used to bundle off different products.
     * This will filter the product list based on what we want to bundle off.
     *
     * @param list - The products list
     */
    public static APGProductList FilterProductList(APGProductList list) {

        // SelectedProducts must be non-null, so initProducts must have run. With no selection the
        // list is returned untouched.
        if (SelectedProducts.size() > 0) {
            // We have some selected products
            // Only allow these products and not any others
            ArrayList<APGProduct> availableProducts = list.getAvailable();
            for (int i = availableProducts.size() - 1; i >= 0; i--) {
                APGProduct p = availableProducts.get(i);

                boolean foundSelectedProduct = false;
                for (APGProduct selectedProduct : APGInAppPurchaseManager.SelectedProducts) {
                    // A bundle is kept when any of its component ids is selected; a plain product
                    // only when its own id is selected.
                    if (p.IsBundleProduct()) {
                        //this is a bundle product
                        for (String product : p.Products()) {
                            if (selectedProduct.ProductId().equals(product)) {
                                // we found that this product is in the allowed list
                                foundSelectedProduct = true;
                            }
                        }
                    } else if (selectedProduct.ProductId().equals(p.ProductId())) {
                        foundSelectedProduct = true;
                    }
                }

                if (foundSelectedProduct == false) {
                    availableProducts.remove(i);
                }
            }
        }

        return list;
    }

    /**
     * Returns the monthly subscription as available and the purchased tips as purchased,
     * call this elsewhere in the app to get the correct list every time
     *
     * @return
     */
    public static APGProductList getProductList(TMMStoreLoadSettings storeLoadSettings) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.getProductList(TMMStoreLoadSettings storeLoadSettings)");
        // Only the monthly subscription is added as available; tips appear only in the purchased
        // list, in fixed tip order, and only those marked purchased. The yearly subscription is in
        // neither list.
        APGProductList list = new APGProductList();

        if (Subscription1Month != null) {
            list.getAvailable().add(Subscription1Month);
        }

// Each null check lets this run before initProducts, returning an empty purchased list.
if (ProductTip1 != null) {
    if (ProductTip1.HasPurchasedProduct() == true) {
        list.getPurchased().add(ProductTip1);
    }
}
if (ProductTip2 != null) {
    if (ProductTip2.HasPurchasedProduct() == true) {
        list.getPurchased().add(ProductTip2);
    }
}
if (ProductTip3 != null) {
    if (ProductTip3.HasPurchasedProduct() == true) {
        list.getPurchased().add(ProductTip3);
    }
}
if (ProductTip4 != null) {
    if (ProductTip4.HasPurchasedProduct() == true) {
        list.getPurchased().add(ProductTip4);
    }
}
if (ProductTip5 != null) {
    if (ProductTip5.HasPurchasedProduct() == true) {
        list.getPurchased().add(ProductTip5);
    }
}
if (ProductTip10 != null) {
    if (ProductTip10.HasPurchasedProduct() == true) {
        list.getPurchased().add(ProductTip10);
    }
}
if (ProductTip20 != null) {
    if (ProductTip20.HasPurchasedProduct() == true) {
        list.getPurchased().add(ProductTip20);
    }
}
if (ProductTip40 != null) {
    if (ProductTip40.HasPurchasedProduct() == true) {
        list.getPurchased().add(ProductTip40);
    }
}
        if (ProductTip50 != null) {
            if (ProductTip50.HasPurchasedProduct() == true) {
                list.getPurchased().add(ProductTip50);
            }
        }
        if (ProductTip100 != null) {
            if (ProductTip100.HasPurchasedProduct() == true) {
                list.getPurchased().add(ProductTip100);
            }
        }

        //sort the products by group
        Collections.sort(list.getAvailable(), new Comparator<APGProduct>() {
            @Override
            public int compare(APGProduct lhs, APGProduct rhs) {
                String leftValue = updateGroupTitleForSorting(lhs.ProductGroup()) + lhs.ProductTitle();
                String rightValue = updateGroupTitleForSorting(rhs.ProductGroup()) + rhs.ProductTitle();
                return leftValue.compareTo(rightValue);
            }
        });

        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.getProductList(TMMStoreLoadSettings storeLoadSettings)");
        return list;
    }

    public static String updateGroupTitleForSorting(String title) { //Need a way to insert subscription messaging higher than the next group
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.updateGroupTitleForSorting(String title)");
        // Digits sort before letters in String.compareTo, so the "1" prefix moves the subscription
        // group ahead of any group whose title starts with a letter. Example: a subscription group
        // titled "Subs" compares as "1Subs".
        if (title.equals(mContext.getString(R.string.TMMStore_Subscriptions_Group_Label))) {
            title = "1" + title;
        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.updateGroupTitleForSorting(String title)");
        return title;
    }

    public static String MetadataToString() {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.MetadataToString()");
        ArrayList<JSONObject> listAllProducts = new ArrayList<>();

        // Put all our products in an array list in the status we want
        APGProductList plist = APGInAppPurchaseManager.getProductList(new TMMStoreLoadSettings());
        for (APGProduct p : plist.getAvailable()) {
            JSONObject obj = new JSONObject();
            JSONArray mImages = new JSONArray();
            JSONArray mProducts = new JSONArray();
            try {
                // The id is stored without the PACKAGE_NAME prefix; bundle component ids are
                // stripped the same way below.
                obj.put("productid", p.ProductId().replace(APGInAppPurchaseManager.PACKAGE_NAME + ".", ""));
                obj.put("title", p.ProductTitle());
                obj.put("description", p.ProductDescription());
                obj.put("assistanttitle", p.ProductAssistantTitle());

                if (p.IsBundleProduct()) {
                    for (String bundlePackage : p.Products()) {
                        mProducts.put(bundlePackage.replace(APGInAppPurchaseManager.PACKAGE_NAME + ".", ""));
                    }
                }
                // ScreenShots
                for (ScreenShotMetaData s : p.getProductScreenshots()) {
                    // Screenshots are written as resource entry names rather than numeric ids, so
                    // the output does not depend on generated resource numbers.
                    mImages.put(mContext.getResources().getResourceEntryName(s.getResourceId()));
                }

                // HTML Data to know if we have html data
                if (p.IsBundleProduct()) {
                    // bundle products dont have this meta data
                    obj.put("hashtml", "0");
                } else if (p.IsHTMLProduct()) {
                    obj.put("hashtml", "1");
                } else {
                    obj.put("hashtml", "0");
                }


                // Empty images and products arrays are left out of the object instead of being
                // written empty.
                if (mImages.length() > 0) {
                    obj.put("images", mImages);
                }
                if (mProducts.length() > 0) {
                    obj.put("products", mProducts);
                }
                // A product whose fields fail is recorded and left out, so the output can hold
                // fewer entries than the available list.
                listAllProducts.add(obj);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }

        // ArrayList.toString joins the objects as "[{...}, {...}]", giving a JSON-array-shaped
        // string.
        String metaData = listAllProducts.toString();
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.MetadataToString()");
        return metaData;
    }

    public static String AllOwnedSkusDump() {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.AllOwnedSkusDump()");
        String dump = "";
        // On Google this blocks until both purchase queries answer; on Amazon it reads the local
        // receipt store.
        JSONArray jsonarray = APGInAppPurchaseManager.purchaseHistory();

        for (int i = 0; i < jsonarray.length(); i++) {
            try {
                JSONObject jsonObj = jsonarray.getJSONObject(i);

                // Each owned purchase adds one line starting with a newline: the subscription
                // title, the product title, or "Invalid" plus a trimmed id. Example: with
                // PACKAGE_NAME "a.b", unknown "a.b.bundleall.pro" becomes "\n Invalid pro".
                String productID = jsonObj.getString("productId");
                APGProduct product = APGInAppPurchaseManager.getProductById(productID);

                if (product != null) {
                    if (product.isSubscription()) {
                        dump += "\nSubscription: " + product.SubscriptionTitle();
                    } else {
                        dump += "\n" + product.ProductTitle();
                    }
                } else {
                    dump += "\n Invalid " + APGInAppPurchaseManager.TrimPackageName(productID).replace("bundleall", "").replace(".", "");
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.AllOwnedSkusDump()");
        return dump;
    }

    @SuppressLint("HardwareIds")
    public static String AndroidId(Activity activity) {
        // Get Android Device Id
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSubscriptionPrices(Context c) {
        // Both subscriptions must already be built by initProducts; the two titles with prices are
        // joined by a newline, yearly second.
        return Subscription1Month.ProductTitleWithPrice() + "\n" + Subscription1Year.ProductTitleWithPrice();
    }

    public static String SubscriptionSummary() {
        String summary = "";

        // Yearly is listed before monthly, each only when purchased and only when its summary has
        // a value, with a newline before each.
        if (Subscription1Year != null && Subscription1Year.hasPurchasedSubscription()) {
            String mSummary = SubscriptionSummary(Subscription1Year);
            if (HelperMethods.stringHasValue(mSummary) == true) {
                summary += "\n" + mSummary;
            }
        }
        if (Subscription1Month != null && Subscription1Month.hasPurchasedSubscription()) {
            String mSummary = SubscriptionSummary(Subscription1Month);
            if (HelperMethods.stringHasValue(mSummary) == true) {
                summary += "\n" + mSummary;
            }
        }

        return summary;
    }

    public static String SubscriptionSummary(APGProduct p) {
        String summary = "";
        // ActiveSubscription is computed once here and again in the condition below; both calls
        // read the same products.
        APGProduct mActiveSub = ActiveSubscription();

        String activeSub = "";
        String gracePeriod = "";

        // " (Active)" is added only when p is the subscription ActiveSubscription picks.
        if (mActiveSub != null && p.ProductId().equals(APGInAppPurchaseManager.ActiveSubscription().ProductId())) {
            activeSub = " (Active)";
        }

        // Expiry and grace dates are shown only when greater than zero; the grace flag, auto-renew
        // status and platform label are always added.
        if (p.getExpirationDate() > 0) {
            gracePeriod += "\n            - Expires (local): " + p.getExpirationDateForDisplay();
        }
        if (p.getGracePeriodEndDate() > 0) {
            gracePeriod += "\n            - Grace (local): " + p.getGracePeriodEndDateForDisplay();
        }
        gracePeriod += "\n            - In Grace Period: " + p.getIsGoogleInGracePeriod();
        gracePeriod += "\n            - Auto Renew: " + p.getAutoRenewStatus();


        gracePeriod += "\n            - Purchase Platform:";
        if (HelperMethods.stringHasValue(p.getPurchasePlatform()) == true) {
            gracePeriod += " " + p.getPurchasePlatform();
        }

        // Example shape: the subscription title, optionally " (Active)", then indented lines such
        // as "- Expires (local): ..." and "- Auto Renew: ...".
        summary = "        " + p.SubscriptionTitle() + activeSub + gracePeriod;
        return summary;
    }

    public static void cancelPurchases(List<JSONObject> jsonObjectList, ConsumeResponseListener consumeResponseListener) {
        FirebaseCrashlytics.getInstance().log("Begin APGInAppPurchaseManager.cancelPurchases(List<JSONObject> purchases, ConsumeResponseListener consumeResponseListener )");
        // Each object must carry a purchaseToken; one without it is recorded and skipped while the
        // others are still consumed. Consuming lets a one-time product be bought again. Needs
        // mBillingClient, so Google builds after initProducts only.
        for (int i = 0; i < jsonObjectList.size(); i++) {
            try {
                JSONObject jsonObj = jsonObjectList.get(i);

                ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(jsonObj.getString("purchaseToken"))
                            .build();

                mBillingClient.consumeAsync(consumeParams, consumeResponseListener);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        FirebaseCrashlytics.getInstance().log("End APGInAppPurchaseManager.cancelPurchases(List<JSONObject> purchases, ConsumeResponseListener consumeResponseListener )");
    }


    /**
     * Returns true if the user has any purchase, subscription or non subscription
     * @return
     */
    public static Boolean hasAPurchase() {
        // if the tip products are not initialized yet we cannot know whether anything was purchased
        if (APGInAppPurchaseManager.ProductTip1 == null || APGInAppPurchaseManager.ProductTip2 == null || APGInAppPurchaseManager.ProductTip3 == null || APGInAppPurchaseManager.ProductTip4 == null || APGInAppPurchaseManager.ProductTip5 == null || APGInAppPurchaseManager.ProductTip10 == null || APGInAppPurchaseManager.ProductTip20 == null || APGInAppPurchaseManager.ProductTip40 == null || APGInAppPurchaseManager.ProductTip50 == null || APGInAppPurchaseManager.ProductTip100 == null) {
            return false;
        }

        // The log line reports the active-subscription state and each tip's purchase flag side by
        // side.
        boolean hasAPurchase = false;
            Log.e("APGInAppPurchaseManager", "hasAPurchase: " +
                    "Sub: " + APGInAppPurchaseManager.hasActiveSubscription() +
                    " - T1: " + APGInAppPurchaseManager.ProductTip1.HasPurchasedProduct() +
                    " - T2: " + APGInAppPurchaseManager.ProductTip2.HasPurchasedProduct() +
                    " - T3: " + APGInAppPurchaseManager.ProductTip3.HasPurchasedProduct() +
                    " - T4: " + APGInAppPurchaseManager.ProductTip4.HasPurchasedProduct() +
                    " - T5: " + APGInAppPurchaseManager.ProductTip5.HasPurchasedProduct() +
                    " - T10: " + APGInAppPurchaseManager.ProductTip10.HasPurchasedProduct() +
                    " - T20: " + APGInAppPurchaseManager.ProductTip20.HasPurchasedProduct() +
                    " - T40: " + APGInAppPurchaseManager.ProductTip40.HasPurchasedProduct() +
                    " - T50: " + APGInAppPurchaseManager.ProductTip50.HasPurchasedProduct() +
                    " - T100: " + APGInAppPurchaseManager.ProductTip100.HasPurchasedProduct()

            );
            // True when a subscription is active or any tip is marked purchased; a purchased
            // subscription that is no longer active does not count.
            if (APGInAppPurchaseManager.hasActiveSubscription() ||
                    APGInAppPurchaseManager.ProductTip1.HasPurchasedProduct() ||
                    APGInAppPurchaseManager.ProductTip2.HasPurchasedProduct() ||
                    APGInAppPurchaseManager.ProductTip3.HasPurchasedProduct() ||
                    APGInAppPurchaseManager.ProductTip4.HasPurchasedProduct() ||
                    APGInAppPurchaseManager.ProductTip5.HasPurchasedProduct() ||
                    APGInAppPurchaseManager.ProductTip10.HasPurchasedProduct() ||
                    APGInAppPurchaseManager.ProductTip20.HasPurchasedProduct() ||
                    APGInAppPurchaseManager.ProductTip40.HasPurchasedProduct() ||
                    APGInAppPurchaseManager.ProductTip50.HasPurchasedProduct() ||
                    APGInAppPurchaseManager.ProductTip100.HasPurchasedProduct()
            ) {
                hasAPurchase = true;
            }
            return hasAPurchase;

    }
}
