/*
 * Builds one form-encoded POST for a server action on an AsyncTask worker thread, sends it, and
 * applies the JSON reply to stored settings and registered listeners. The constructor takes a
 * parameters object whose action string decides which fields doInBackground puts in the body.
 * performPostCall then encodes that body through getPostDataString and returns the response text,
 * or an empty string on any exception or non-200 status. An empty reply fans out
 * onNothingReturned, while a non-empty one is read key by key into saved account, purchase and
 * settings values before the listeners for that action run. The static listener lists are shared
 * by every task and change only through the static add and remove methods; the general and sign-up
 * lists belong to one task and are read during doInBackground, so they need to be set before the
 * task runs.
 */
package com.talbeto.TALBETO0007;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * doInBackground returns null and no progress is published, so results reach callers only through
 * listener callbacks and the values saved through HelperMethods, the user settings object and
 * APGInAppPurchaseManager.
 */
public class APGServiceManagerGetFeedTask extends AsyncTask<Void, Void, Void> {

    /**
     * Source of the action and of every field value sent. Its user settings object is also written
     * by the reply handling, for example the servers hash and the MinUID value.
     */
    private APGServiceManagerGetFeedTaskParameters _Parameters;
    /**
     * Per-task listeners that get onNothingReturned on an empty reply and onException when
     * building the request or parsing the reply throws. AddListeners swaps in the caller's own
     * list object.
     */
    private ArrayList<APGServiceManagerAsyncListner> listeners = new ArrayList<>();
    /**
     * Per-task listeners that are called only for the account actions handled near the end of
     * doInBackground, such as signup, signin and resetpasswordemail.
     */
    private ArrayList<APGServiceManagerSignUpAsyncListner> listenersSignUp = new ArrayList<>();
    /**
     * The static lists are shared by every task instance. They are assigned once and never
     * reassigned, so the null checks on them always pass. Screens add and remove listeners on the
     * main thread while tasks iterate on a worker thread, so the lists copy on write.
     */
    private static CopyOnWriteArrayList<APGServiceManagerSignInTokenAsyncListner> listenersSignInTokens = new CopyOnWriteArrayList<>();
    /**
     * Every task notifies these listeners, whatever its action. They get onResulReturned with the
     * "os" array when a reply carries one, and onNothingReturned when a reply is empty.
     */
    private static CopyOnWriteArrayList<RefreshOwnedSkusListner> listenersRefreshOwnedSkus = new CopyOnWriteArrayList<>();
    /**
     * Called by tasks whose action is "sync" (onSyncCompleted) or "requestdata"
     * (onRequestDataActionCompleted), with the parsed reply and the parameters' context.
     */
    private static CopyOnWriteArrayList<DataSyncListener> listenersDataSyncListener = new CopyOnWriteArrayList<>();
    /**
     * doInBackground never reads this list; its listeners are called only through
     * NotifyDataSyncCompletedListenersOnSyncCompleted.
     */
    private static CopyOnWriteArrayList<DataSyncCompletedListener> listenersDataSyncCompletedListener = new CopyOnWriteArrayList<>();
    static final String TAG = "APGServiceManagerGetFeedTask";

    /**
     * Calls onSyncCompleted with no arguments on each registered completed listener. The for-each
     * loop walks a snapshot of the copy-on-write list, so a listener that removes itself during
     * its callback does not disturb the loop.
     */
    public static void NotifyDataSyncCompletedListenersOnSyncCompleted()
    {
        FirebaseCrashlytics.getInstance().log("Begin APGServiceManagerGetFeedTask.NotifyDataSyncCompletedListenersOnSyncCompleted()");
        if(listenersDataSyncCompletedListener != null)
        {
            for (final DataSyncCompletedListener itemListener : listenersDataSyncCompletedListener)
            {
                // Each listener gets its own try, so one that throws is recorded and the remaining
                // listeners are still called.
                try{
                    itemListener.onSyncCompleted();
                }catch (Exception ex)
                {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    ex.printStackTrace();
                }
            }
        }
        FirebaseCrashlytics.getInstance().log("End APGServiceManagerGetFeedTask.NotifyDataSyncCompletedListenersOnSyncCompleted()");
    }

    /**
     * Ignores null and adds the listener only when no equal entry exists, with equality decided by
     * equals. For example, a screen that registers twice is stored once and notified once.
     */
    public static void AddDataSyncCompletedListener(final DataSyncCompletedListener listener)
    {
        FirebaseCrashlytics.getInstance().log("Begin APGServiceManagerGetFeedTask.AddDataSyncCompletedListener(DataSyncCompletedListener listener)");
        if(listener != null)
        {
            boolean contains = false;
            int mCount = listenersDataSyncCompletedListener.size();
            // Walks the indexes from size-1 down to 0 and keeps going after a match; the flag only
            // records whether any match was found.
            while (mCount-- > 0) {
                if (listenersDataSyncCompletedListener.get(mCount).equals(listener)) {
                    contains = true;
                }
            }
            if (!contains)
            {
                listenersDataSyncCompletedListener.add(listener);
            }
        }
        FirebaseCrashlytics.getInstance().log("End APGServiceManagerGetFeedTask.AddDataSyncCompletedListener(DataSyncCompletedListener listener)");
    }

    /**
     * Removes every entry equal to the listener. Walking from the last index down means a removal
     * at index i does not shift the lower indexes still to visit: [A,B,A] with A removes index 2
     * to give [A,B], keeps B at 1, then removes index 0 to leave [B].
     */
    public static void RemoveDataSyncCompletedListener(final DataSyncCompletedListener listener)
    {
        FirebaseCrashlytics.getInstance().log("Begin APGServiceManagerGetFeedTask.RemoveDataSyncCompletedListener(DataSyncCompletedListener listener)");
        if(listener != null)
        {
            int mCount = listenersDataSyncCompletedListener.size();
            while (mCount-- > 0) {
                if (listenersDataSyncCompletedListener.get(mCount).equals(listener)) {
                    listenersDataSyncCompletedListener.remove(mCount);
                }
            }
        }
        FirebaseCrashlytics.getInstance().log("End APGServiceManagerGetFeedTask.RemoveDataSyncCompletedListener(DataSyncCompletedListener listener)");
    }

    /**
     * Registers a receiver of sync and requestdata replies from any task, using the same null and
     * duplicate checks as AddDataSyncCompletedListener.
     */
    public static void AddDataSyncListener(final DataSyncListener listener)
    {
        FirebaseCrashlytics.getInstance().log("Begin APGServiceManagerGetFeedTask.AddDataSyncListener(DataSyncListener listener)");
        if(listener != null)
        {
            boolean contains = false;
            int mCount = listenersDataSyncListener.size();
            while (mCount-- > 0) {
                if (listenersDataSyncListener.get(mCount).equals(listener)) {
                    contains = true;
                }
            }
            if (!contains)
            {
                listenersDataSyncListener.add(listener);
            }
        }
        FirebaseCrashlytics.getInstance().log("End APGServiceManagerGetFeedTask.AddDataSyncListener(DataSyncListener listener)");
    }

    /**
     * Removes every entry equal to the listener, walking backwards for the same reason as
     * RemoveDataSyncCompletedListener; a null argument does nothing.
     */
    public static void RemoveDataSyncListener(final DataSyncListener listener)
    {
        FirebaseCrashlytics.getInstance().log("Begin APGServiceManagerGetFeedTask.RemoveDataSyncListener(DataSyncListener listener)");
        if(listener != null)
        {
            int mCount = listenersDataSyncListener.size();
            while (mCount-- > 0) {
                if (listenersDataSyncListener.get(mCount).equals(listener)) {
                    listenersDataSyncListener.remove(mCount);
                }
            }
        }
        FirebaseCrashlytics.getInstance().log("End APGServiceManagerGetFeedTask.RemoveDataSyncListener(DataSyncListener listener)");
    }

    /**
     * Registers a listener that gets the whole parsed reply whenever any task's reply contains
     * "signintoken", and onNothingReturned on empty replies. Duplicates and null are skipped.
     */
    public static void AddSignInTokensListner(final APGServiceManagerSignInTokenAsyncListner listner)
    {
        FirebaseCrashlytics.getInstance().log("Begin APGServiceManagerGetFeedTask.AddSignInTokensListner(APGServiceManagerSignInTokenAsyncListner listener)");
        if(listner != null)
        {
            boolean contains = false;
            int mCount = listenersSignInTokens.size();
            while (mCount-- > 0) {
                if (listenersSignInTokens.get(mCount).equals(listner)) {
                    contains = true;
                }
            }
            if (!contains)
            {
                listenersSignInTokens.add(listner);
            }
        }
        FirebaseCrashlytics.getInstance().log("End APGServiceManagerGetFeedTask.AddSignInTokensListner(APGServiceManagerSignInTokenAsyncListner listener)");
    }

    /**
     * Removes all equal sign-in token listeners; after this, replies from tasks still running no
     * longer reach it once their loops take a new snapshot.
     */
    public static void RemoveSignInTokensListner(final APGServiceManagerSignInTokenAsyncListner listner)
    {
        FirebaseCrashlytics.getInstance().log("Begin APGServiceManagerGetFeedTask.RemoveSignInTokensListner(APGServiceManagerSignInTokenAsyncListner listener)");
        if(listner != null)
        {
            int mCount = listenersSignInTokens.size();
            while (mCount-- > 0) {
                if (listenersSignInTokens.get(mCount).equals(listner)) {
                    listenersSignInTokens.remove(mCount);
                }
            }
        }
        FirebaseCrashlytics.getInstance().log("End APGServiceManagerGetFeedTask.RemoveSignInTokensListner(APGServiceManagerSignInTokenAsyncListner listener)");
    }

    /**
     * Registers a listener for owned-sku refreshes coming from any task; equal entries are not
     * added twice.
     */
    public static void AddRefreshOwnedSkusListner(final RefreshOwnedSkusListner listner)
    {
        FirebaseCrashlytics.getInstance().log("Begin APGServiceManagerGetFeedTask.AddRefreshOwnedSkusListner(RefreshOwnedSkusListner listener)");
        if(listner != null)
        {
            boolean contains = false;
            int mCount = listenersRefreshOwnedSkus.size();
            while (mCount-- > 0) {
                if (listenersRefreshOwnedSkus.get(mCount).equals(listner)) {
                    contains = true;
                }
            }
            if (!contains)
            {
                listenersRefreshOwnedSkus.add(listner);
            }
        }
        FirebaseCrashlytics.getInstance().log("End APGServiceManagerGetFeedTask.AddRefreshOwnedSkusListner(RefreshOwnedSkusListner listener)");
    }

    /**
     * Removes every equal owned-sku listener, scanning from the end so index removals stay valid.
     */
    public static void RemoveRefreshOwnedSkusListner(final RefreshOwnedSkusListner listner)
    {
        FirebaseCrashlytics.getInstance().log("Begin APGServiceManagerGetFeedTask.RemoveRefreshOwnedSkusListner(RefreshOwnedSkusListner listener)");
        if(listner != null)
        {
            int mCount = listenersRefreshOwnedSkus.size();
            while (mCount-- > 0) {
                if (listenersRefreshOwnedSkus.get(mCount).equals(listner)) {
                    listenersRefreshOwnedSkus.remove(mCount);
                }
            }
        }
        FirebaseCrashlytics.getInstance().log("End APGServiceManagerGetFeedTask.RemoveRefreshOwnedSkusListner(RefreshOwnedSkusListner listener)");
    }

    /**
     * Appends with no null or duplicate check, so a listener added twice receives each account
     * reply twice.
     */
    public void AddSignUpListener(APGServiceManagerSignUpAsyncListner listner) {
        FirebaseCrashlytics.getInstance().log("Begin APGServiceManagerGetFeedTask.AddSignUpListener(APGServiceManagerSignUpAsyncListner listener)");
        this.listenersSignUp.add(listner);
        FirebaseCrashlytics.getInstance().log("End APGServiceManagerGetFeedTask.AddSignUpListener(APGServiceManagerSignUpAsyncListner listener)");
    }

    /**
     * Replaces this task's sign-up list with the given list object itself, dropping anything added
     * through AddSignUpListener before. Later changes the caller makes to that list are seen by
     * this task.
     */
    public void AddSignUpListeners(ArrayList<APGServiceManagerSignUpAsyncListner> listeners) {
        FirebaseCrashlytics.getInstance().log("Begin APGServiceManagerGetFeedTask.AddSignUpListeners(ArrayList<APGServiceManagerSignUpAsyncListner> listeners)");
        this.listenersSignUp = listeners;
        FirebaseCrashlytics.getInstance().log("End APGServiceManagerGetFeedTask.AddSignUpListeners(ArrayList<APGServiceManagerSignUpAsyncListner> listeners)");
    }

    /**
     * Appends to this task's list with no duplicate check; the list is read on the worker thread.
     */
    public void AddListener(APGServiceManagerAsyncListner listner) {
        FirebaseCrashlytics.getInstance().log("Begin APGServiceManagerGetFeedTask.AddListener(APGServiceManagerAsyncListner listener)");
        this.listeners.add(listner);
        FirebaseCrashlytics.getInstance().log("End APGServiceManagerGetFeedTask.AddListener(APGServiceManagerAsyncListner listener)");
    }

    /**
     * Replaces this task's general list with the caller's list object, discarding earlier
     * AddListener entries.
     */
    public void AddListeners(ArrayList<APGServiceManagerAsyncListner> listeners) {
        FirebaseCrashlytics.getInstance().log("Begin APGServiceManagerGetFeedTask.AddListeners(ArrayList<APGServiceManagerAsyncListner> listeners)");
        this.listeners = listeners;
        FirebaseCrashlytics.getInstance().log("End APGServiceManagerGetFeedTask.AddListeners(ArrayList<APGServiceManagerAsyncListner> listeners)");
    }

    /**
     * Only stores the parameters. Nothing in them is read until doInBackground runs.
     */
    public APGServiceManagerGetFeedTask(APGServiceManagerGetFeedTaskParameters parameters) {
        _Parameters = parameters;
    }

    /**
     * Builds the request map from the action, posts it, then handles the reply in two stages:
     * generic keys that update stored state, then a dispatch on the action. All of this runs on
     * the worker thread, so every listener callback here also runs off the main thread.
     */
    @Override
    protected Void doInBackground(Void... params) {
        FirebaseCrashlytics.getInstance().log("Begin APGServiceManagerGetFeedTask.doInBackground(Void... params)");
        // HashMap keys are unique, so a later put replaces an earlier value under the same key;
        // the order of puts does not fix the order in the body.
        HashMap<String, String> postDataParams = new HashMap<>();
        // Used only in the start and end debug logs; every other step reads the action from the
        // parameters again.
        String action = "";
        // Time zone and device token are read once here, before the body is built. deviceToken
        // stays null when no token is stored.
        String timeZoneID = HelperMethods.Timezone();
        String deviceToken = null;
        if (HelperMethods.hasDeviceToken()) {
            deviceToken = HelperMethods.getDeviceToken();
        }
        String countryCode = "";
        String defaultLanguage = "";

        // getISO3Country and getISO3Language throw MissingResourceException when no three-letter
        // code is available. Both calls share one try, so if the country lookup throws, the
        // language lookup is skipped too and both stay empty strings.
        try {
            countryCode = Locale.getDefault().getISO3Country();
            defaultLanguage = Locale.getDefault().getISO3Language();
        } catch (MissingResourceException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        try {
            if (_Parameters.getAction() != null) {
                action = _Parameters.getAction();
            }
            Log.d(TAG, "start postData: " + action);
            // Additional data is copied in first. Any fixed field put later with the same name,
            // such as "action" or "platform", overwrites the value that came from it.
            if (_Parameters.getAdditionalData() != null) {
                Iterator<String> iter = _Parameters.getAdditionalData().keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    postDataParams.put(key, _Parameters.getAdditionalData().getString(key));
                }
            }
            // Three request shapes: "apnscompleted" sends almost nothing extra, "sync" and
            // "requestdata" send device identity plus optional payloads, and every other action
            // takes the else branch below.
            if (_Parameters.getAction().equals("apnscompleted") || _Parameters.getAction().equals("sync") || _Parameters.getAction().equals("requestdata")) {
                // For "apnscompleted" the body holds only the additional data, the action and the
                // fields added after these branches, minus the device token.
                if (_Parameters.getAction().equals("apnscompleted")) {
                    postDataParams.put("action", _Parameters.getAction());
                } else {
                    // Shared shape for "sync" and "requestdata": platform, device identity,
                    // package name and action. The sync and delete payloads follow only when they
                    // hold a value.
                    postDataParams.put("platform", Constants.platForm2(_Parameters.getContenxt()));
                    postDataParams.put("hardwareid", _Parameters.getHardwareid());
                    postDataParams.put("name", _Parameters.getDeviceName());
                    postDataParams.put("model", _Parameters.getModel());
                    postDataParams.put("packagename", _Parameters.getContenxt().getPackageName());
                    postDataParams.put("action", _Parameters.getAction());

                    if (HelperMethods.stringHasValue(_Parameters.getSyncData())) {
                        postDataParams.put("syncdata", _Parameters.getSyncData());
                    }

                    if (HelperMethods.stringHasValue(_Parameters.getDeleteData())) {
                        postDataParams.put("deletedata", _Parameters.getDeleteData());
                    }

                }
            } else {
                // platform is worked out once here, because both the logaction branch and the
                // generic branch send it.
                String actionId = "";
                String platform = Constants.platForm2(_Parameters.getContenxt());

                // Analytics-style body for "logaction": the logged action, device and app details,
                // session values and screen size. The action id sent is the one from the
                // parameters.
                if (_Parameters.getAction().equals("logaction")) {
                    actionId = "id" + HelperMethods.geneateGUID();
                    postDataParams.put("action", _Parameters.getAction());
                    postDataParams.put("actiontolog", _Parameters.getActionToLog());
                    postDataParams.put("target_language", _Parameters.getContenxt().getString(R.string.target_language));
                    postDataParams.put("packagename", _Parameters.getContenxt().getPackageName());
                    postDataParams.put("hardwareid", _Parameters.getHardwareid());
                    postDataParams.put("appversion", _Parameters.getAppVersion());
                    postDataParams.put("name", _Parameters.getDeviceName());
                    postDataParams.put("release", _Parameters.getRelease());
                    postDataParams.put("system_version", _Parameters.getAPI());
                    postDataParams.put("timezone", timeZoneID);
                    postDataParams.put("ScreenWidth", _Parameters.getScreenWidth());
                    postDataParams.put("ScreenHeight", _Parameters.getScreenHeight());
                    postDataParams.put("UserDateTime", _Parameters.getUserDateTime());
                    postDataParams.put("actionid", _Parameters.getActionId());
                    postDataParams.put("platform", platform);
                    postDataParams.put("sessionid", _Parameters.getSessionId());
                    postDataParams.put("sessionstart", _Parameters.getSessionStart());
                    postDataParams.put("localized_model", _Parameters.getModel());

                    // The additional details are sent whenever they are non-null, even if empty,
                    // while apgdid needs a non-empty value per stringHasValue.
                    if (_Parameters.getActionToLogAdditionalDetails() != null) {
                        postDataParams.put("actiontologadditionaldetails", _Parameters.getActionToLogAdditionalDetails());
                    }
                    if(HelperMethods.stringHasValue(_Parameters.getAPGDeviceId()))
                    {
                        postDataParams.put("apgdid", _Parameters.getAPGDeviceId());
                    }
                } else {
                    // Generic body used by every remaining action, including the account actions
                    // such as signin and signup. Sign-in fields are added at the end according to
                    // the exact action.
                    postDataParams.put("name", _Parameters.getDeviceName());
                    postDataParams.put("model", _Parameters.getModel());
                    postDataParams.put("system_version", _Parameters.getAPI());
                    postDataParams.put("release", _Parameters.getRelease());
                    postDataParams.put("platform", platform);

                    postDataParams.put("action", _Parameters.getAction());
                    // RequestType is optional and is left out of the body when null.
                    if (_Parameters.getRequestType() != null) {
                        postDataParams.put("RequestType", _Parameters.getRequestType());
                    }
                    postDataParams.put("packagename", _Parameters.getPackagename());
                    postDataParams.put("developerpayload", _Parameters.getDeveloperpayload());
                    postDataParams.put("target_language", _Parameters.getContenxt().getString(R.string.target_language));
                    postDataParams.put("hardwareid", _Parameters.getHardwareid());
                    postDataParams.put("timezone", timeZoneID);
                    postDataParams.put("appname", _Parameters.getAppName());
                    postDataParams.put("appversion", _Parameters.getAppVersion());
                    // These locale values are read from the default locale at this moment.
                    // locale_language_code carries the ISO3 country value computed above, and
                    // iso3language the ISO3 language; both may be empty strings.
                    postDataParams.put("displaylanguage", Locale.getDefault().getDisplayLanguage());
                    postDataParams.put("locale_country_code", Locale.getDefault().getCountry());
                    postDataParams.put("displaycountry", Locale.getDefault().getDisplayCountry());
                    postDataParams.put("displayvariant", Locale.getDefault().getDisplayVariant());
                    postDataParams.put("locale_identifier", Locale.getDefault().getLanguage());
                    postDataParams.put("locale_language_code", countryCode);
                    postDataParams.put("iso3language", defaultLanguage);
                    // Owned skus are sent only when the parameters supply them; when they are null
                    // the key is left out of the body.
                    if (_Parameters.getAllOwnedSkus() != null) {
                        postDataParams.put("AllOwnedSkus", _Parameters.getAllOwnedSkus());
                    }

                    // The purchase history goes under a store-specific key: AmazonPurchaseHistory
                    // on Amazon builds, GooglePurchaseHistory on all others, as the text from the
                    // purchases object's toString.
                    if (Constants.isAmazon()) {
                        if (_Parameters.getPurchases() != null) {
                            postDataParams.put("AmazonPurchaseHistory", _Parameters.getPurchases().toString());
                        }

                    } else {
                        if (_Parameters.getPurchases() != null) {
                            postDataParams.put("GooglePurchaseHistory", _Parameters.getPurchases().toString());
                        }

                    }
                    postDataParams.put("ScreenWidth", _Parameters.getScreenWidth());
                    postDataParams.put("ScreenHeight", _Parameters.getScreenHeight());
                    postDataParams.put("sessionid", _Parameters.getSessionId());
                    postDataParams.put("sessionstart", _Parameters.getSessionStart());
                    postDataParams.put("UserDateTime", _Parameters.getUserDateTime());
                    postDataParams.put("localized_model", _Parameters.getModel());
                    if(HelperMethods.stringHasValue(_Parameters.getAPGDeviceId()))
                    {
                        postDataParams.put("apgdid", _Parameters.getAPGDeviceId());
                    }

                    // Sign-up credentials go under fixed field keys. The email value is put under
                    // two different keys, so both carry the same address.
                    if (_Parameters.getAction().equals("signup")) {
                        postDataParams.put("6e5c1f91", _Parameters.getFirstname());
                        postDataParams.put("85930950", _Parameters.getLastname());
                        postDataParams.put("981cc81b39c7", _Parameters.getEmail());
                        postDataParams.put("ea86ef90004c", _Parameters.getEmail());
                        postDataParams.put("bd2431562f8b", _Parameters.getEmailConfirm());

                        postDataParams.put("b86b9ce3e2c3", _Parameters.getPassword());
                        postDataParams.put("bbc6aeeb57ec", _Parameters.getPasswordConfirm());
                    }



                    // Both email-only actions send the address under the second of the two email
                    // keys used by signup.
                    if (_Parameters.getAction().equals("resetpasswordemail") || _Parameters.getAction().equals("resendverifyemail")) {
                        postDataParams.put("ea86ef90004c", _Parameters.getEmail());
                    }

                    // Sign-in reuses the first email key and the password key from signup, so the
                    // server reads the same names for both actions.
                    if (_Parameters.getAction().equals("signin")) {
                        postDataParams.put("981cc81b39c7", _Parameters.getEmail());
                        postDataParams.put("b86b9ce3e2c3", _Parameters.getPassword());
                    }

                    // Third-party sign-in puts the username, not an email, under the key that
                    // signin uses for the email.
                    if (_Parameters.getAction().equals("signinwithgoogle") || _Parameters.getAction().equals("signinwithamazon")) {
                        postDataParams.put("981cc81b39c7", _Parameters.getUsername());
                    }
                }
            }
            // Parameters sent with every action
            postDataParams.put("servershash", _Parameters.getUserSettings().getServersHash());
            // The push token is sent with every action except "apnscompleted", and only when a
            // non-empty token was found at the start.
            if (HelperMethods.stringHasValue(deviceToken)) {
                if (!_Parameters.getAction().equals("apnscompleted")) {
                    postDataParams.put("devicetoken", deviceToken);
                }
            }
            // Sandbox flags go only on Amazon builds in sandbox mode; sdkmode is also skipped when
            // SDKMode returns null.
            if (Constants.isAmazon()) {
                if (APGInAppPurchaseManager.IsSandboxMode()) {
                    postDataParams.put("issandbox", "true");
                }
            }
            if (Constants.isAmazon()) {
                if (APGInAppPurchaseManager.IsSandboxMode()) {
                    if (APGInAppPurchaseManager.SDKMode() != null) {
                        postDataParams.put("sdkmode", APGInAppPurchaseManager.SDKMode());
                    }
                }
            }
            // The "vat" flag marks that an access token exists; performPostCall also sends that
            // token as a bearer header.
            if (HelperMethods.hasAccessToken()) {
                postDataParams.put("vat", "1");
            }
            // performPostCall returns an empty string both for network failures and for any status
            // other than 200, so the branch below treats both cases the same way.
            String json = performPostCall(postDataParams);
            // An empty reply notifies this task's listeners and both static lists. Because the
            // static lists are shared, a failed logaction still calls onNothingReturned on every
            // registered sign-in token and owned-sku listener.
            if (json.length() <= 0) {
                FirebaseCrashlytics.getInstance().log("Begin (json.length() == 0)");
                if (listeners != null) {
                    for (final APGServiceManagerAsyncListner itemListener : listeners) {
                        try {
                            itemListener.onNothingReturned();
                        } catch (Exception ex) {
                            FirebaseCrashlytics.getInstance().recordException(ex);
                            ex.printStackTrace();
                        }
                    }
                }
                if (listenersRefreshOwnedSkus != null) {
                    for (final RefreshOwnedSkusListner itemListener : listenersRefreshOwnedSkus) {
                        try {
                            itemListener.onNothingReturned();
                        } catch (Exception ex) {
                            FirebaseCrashlytics.getInstance().recordException(ex);
                            ex.printStackTrace();
                        }
                    }
                }
                if (listenersSignInTokens != null) {
                    for (final APGServiceManagerSignInTokenAsyncListner itemListener : listenersSignInTokens) {
                        try {
                            itemListener.onNothingReturned();
                        } catch (Exception ex) {
                            FirebaseCrashlytics.getInstance().recordException(ex);
                            ex.printStackTrace();
                        }
                    }
                }
                FirebaseCrashlytics.getInstance().log("End (json.length() == 0)");
            } else {
                FirebaseCrashlytics.getInstance().log("Begin (json.length() > 0)");
                try {
                    // A body that is not a JSON object, or a missing key read with get, is caught
                    // by the inner catch below, which tells the listeners through onException.
                    JSONObject jObj = new JSONObject(json);

                    // Keys are applied in this fixed order. The first read that throws ends the
                    // whole block, so later keys and the action dispatch below are skipped for
                    // that reply. The sign-in token listeners receive the whole reply, not only
                    // the token string.
                    if (jObj.has("signintoken")) {
                        String signInToken = jObj.getString("signintoken");
                        if (listenersSignInTokens != null) {
                            for (final APGServiceManagerSignInTokenAsyncListner itemListener : listenersSignInTokens) {
                                try {
                                    itemListener.onRequestCompleted(jObj);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }

                    // A new access token also resets the image URL, name and email. Any of those
                    // missing from the reply is saved as an empty string, so details from an
                    // earlier account are not kept.
                    if (jObj.has("t")) {
                        HelperMethods.saveAccessToken(_Parameters.getContenxt(), jObj.getString("t"));
                        if (jObj.has("p"))
                        {
                            HelperMethods.saveAccountImageUrl(_Parameters.getContenxt(), jObj.getString("p"));
                        }else
                        {
                            HelperMethods.saveAccountImageUrl(_Parameters.getContenxt(), "");
                        }
                        if (jObj.has("n"))
                        {
                            HelperMethods.saveAccountName(_Parameters.getContenxt(), jObj.getString("n"));
                        }else
                        {
                            HelperMethods.saveAccountName(_Parameters.getContenxt(), "");
                        }
                        if (jObj.has("e"))
                        {
                            HelperMethods.saveAccountEmail(_Parameters.getContenxt(), jObj.getString("e"));
                        }else
                        {
                            HelperMethods.saveAccountEmail(_Parameters.getContenxt(), "");
                        }
                    }

                    // The flag is written only when it changes. For example, a stored false with
                    // "1" sets true, and a stored true with "0" sets false; in every other case no
                    // setter is called.
                    if (jObj.has("loadstripede")) {
                        if (jObj.getString("loadstripede").equals("1") && !_Parameters.getUserSettings().getDEShowTJ()) {
                            _Parameters.getUserSettings().setDEShowTJ(true);
                        } else if (!jObj.getString("loadstripede").equals("1") && _Parameters.getUserSettings().getDEShowTJ()) {
                            _Parameters.getUserSettings().setDEShowTJ(false);
                        }
                    }

                    // The three sign-in provider markers are saved as the raw strings from the
                    // reply, without turning them into booleans.
                    if (jObj.has("SignedInWithGoogle")) {
                        HelperMethods.saveAccessTokenIsSignInWithGoogle(_Parameters.getContenxt(), jObj.getString("SignedInWithGoogle"));
                    }

                    if (jObj.has("SignedInWithAmazon")) {
                        HelperMethods.saveAccessTokenIsSignInWithAmazon(_Parameters.getContenxt(), jObj.getString("SignedInWithAmazon"));
                    }

                    if (jObj.has("SignedInWithApple")) {
                        HelperMethods.saveAccessTokenIsSignInWithApple(_Parameters.getContenxt(), jObj.getString("SignedInWithApple"));
                    }

                    // Runs after the token block above, so a reply that carries both "t" and
                    // "invalidtoken" saves the new token and then calls the cleanup.
                    if (jObj.has("invalidtoken")) {
                        HelperMethods.cleanUpCachedAccountInfo(_Parameters.getContenxt());
                    }

                    // getLong throws on a non-numeric value, which sends the reply to the inner
                    // catch and skips every later key.
                    if (jObj.has("minuid")) {
                        _Parameters.getUserSettings().setMinUID(jObj.getLong("minuid"));
                    }

                    if (jObj.has("minpwd")) {
                        _Parameters.getUserSettings().setMinPWD(jObj.getLong("minpwd"));
                    }

                    // The stored frequency is written only when the reply's value differs from it.
                    if (jObj.has("upgradenotificationfreq")) {
                        if (_Parameters.getUserSettings().getUpgradeNotificationFreq() != jObj.getLong("upgradenotificationfreq")) {
                            _Parameters.getUserSettings().setUpgradeNotificationFreq(jObj.getLong("upgradenotificationfreq"));
                        }
                    }

                    // The nested "io" object is handed to the purchase manager as it is; a
                    // non-object value throws here.
                    if (jObj.has("io")) {
                        APGInAppPurchaseManager.cacheIntrodutoryOffers(jObj.getJSONObject("io"));
                    }

                    if (jObj.has("parentsubsku")) {
                        HelperMethods.saveParentSubSku(_Parameters.getContenxt(), jObj.getString("parentsubsku"));
                    }

                    // Only the exact string "1" becomes true; any other value, including "true",
                    // is saved as false.
                    if (jObj.has("showparentsub")) {
                        HelperMethods.saveShowParentSub(_Parameters.getContenxt(), jObj.getString("showparentsub").equals("1"));
                    }

                    if (jObj.has("showtermsubs")) {
                        HelperMethods.saveShowTermSubs(_Parameters.getContenxt(), jObj.getString("showtermsubs").equals("1"));
                    }

                    if (jObj.has("siwaurl")) {
                        HelperMethods.saveSIWAURL(_Parameters.getContenxt(), jObj.getString("siwaurl"));
                    }

                    if (jObj.has("siwgurl")) {
                        HelperMethods.saveSIWGURL(_Parameters.getContenxt(), jObj.getString("siwgurl"));
                    }

                    if (jObj.has("showsuboptionsondetails")) {
                        HelperMethods.saveShowSubOptionsOnDetails(_Parameters.getContenxt(), jObj.getString("showsuboptionsondetails"));
                    }

                    if (jObj.has("showads")) {
                        HelperMethods.saveShowAds(_Parameters.getContenxt(), jObj.getString("showads"));
                    }

                    if (jObj.has("mobileua")) {
                        HelperMethods.saveMobileUA(_Parameters.getContenxt(), jObj.getString("mobileua"));
                    }

                    // The value is multiplied by 1000 before storing, so 300 is saved as 300000.
                    if (jObj.has("introofferfreq")) {
                        _Parameters.getUserSettings().setLastIntroOfferCallFreq(jObj.getLong("introofferfreq") * 1000);
                    }

                    if (jObj.has("desktopua")) {
                        HelperMethods.saveDesktopUA(_Parameters.getContenxt(), jObj.getString("desktopua"));
                    }

                    if (jObj.has("focuscss")) {
                        _Parameters.getUserSettings().setFocusCSS(jObj.getString("focuscss"));
                    }
                    // The list and its hash are stored together only when both keys are present,
                    // so they always change as a pair. The stored hash is what goes out as
                    // "servershash" on later requests.
                    if (jObj.has("servers") && jObj.has("servershash"))
                    {
                        Log.e(TAG, "Updated Server List: " + jObj.getString("servershash"));
                        _Parameters.getUserSettings().setServersHash(jObj.getString("servershash"));
                        _Parameters.getUserSettings().setServers(jObj.getString("servers"));
                    }
                    // The new device id is saved first, and pending service calls are processed
                    // only in replies that carry an apgdid.
                    if (jObj.has("apgdid"))
                    {
                        HelperMethods.saveAPGDeviceId(_Parameters.getContenxt(), jObj.getString("apgdid"));
                        HelperMethods.processPendingServiceCalls(_Parameters.getContenxt(), _Parameters.getUserSettings());
                    }
                    // The reply's value is scaled by HelperMethods.milisecondsInASecond before
                    // saving.
                    if (jObj.has("interstitialfreq"))
                    {
                        HelperMethods.saveInterstitialFreq(_Parameters.getContenxt(), (jObj.getLong("interstitialfreq") * HelperMethods.milisecondsInASecond));
                    }
                    // The purchase manager gets the owned skus before any listener is called, and
                    // then each owned-sku listener receives the same array object.
                    if (jObj.has("os"))
                    {
                        JSONArray allOwnedSkus = jObj.getJSONArray("os");
                        Log.e(TAG, "Updated ownedskus: " + allOwnedSkus.toString());
                        APGInAppPurchaseManager.updateOwnedSkus(allOwnedSkus);
                        for(final RefreshOwnedSkusListner itemListener:  listenersRefreshOwnedSkus)
                        {
                            try
                            {
                                itemListener.onResulReturned(allOwnedSkus);
                            }
                            catch (Exception ex)
                            {
                                FirebaseCrashlytics.getInstance().recordException(ex);
                                ex.printStackTrace();
                            }
                        }
                    }

                    // Action-specific handling. For "apnscompleted" the "processed" key must be
                    // present: getString throws when it is missing, so the reply ends in the inner
                    // catch. A value such as "42" is passed on as "id42".
                    if (_Parameters.getAction().equals("apnscompleted")) {
                        String processed = jObj.getString("processed");
                        if (HelperMethods.stringHasValue(processed)) {
                            processed = "id" + processed;
                            HelperMethods.handleProcessedLogAction(_Parameters.getContenxt(), processed);
                        }
                    } else if (_Parameters.getAction().equals("sync")) {
                        // Sync replies go to every registered data sync listener, together with
                        // the parameters' context.
                        if (listenersDataSyncListener != null) {
                            for (final DataSyncListener itemListener : listenersDataSyncListener) {
                                try {
                                    itemListener.onSyncCompleted(jObj, _Parameters.getContenxt());

                                } catch (Exception ex) {
                                    FirebaseCrashlytics.getInstance().recordException(ex);
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } else if (_Parameters.getAction().equals("requestdata")) {
                        // Same fan-out as sync, but each listener's onRequestDataActionCompleted
                        // is called instead.
                        if (listenersDataSyncListener != null) {
                            for (final DataSyncListener itemListener : listenersDataSyncListener) {
                                try {
                                    itemListener.onRequestDataActionCompleted(jObj, _Parameters.getContenxt());

                                } catch (Exception ex) {
                                    FirebaseCrashlytics.getInstance().recordException(ex);
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } else if (_Parameters.getAction().equals("signup") || _Parameters.getAction().equals("resetpasswordemail") || _Parameters.getAction().equals("signin") || _Parameters.getAction().equals("signinwithgoogle") || _Parameters.getAction().equals("signinwithamazon") || _Parameters.getAction().equals("startaccountdelete") || _Parameters.getAction().equals("resendverifyemail")) {

                        // enyv is true whenever the key exists, whatever its value. message and
                        // array stay null when their keys are absent. getJSONArray sits outside
                        // the per-listener try, so a non-array "issues" goes to the inner catch.
                        for (final APGServiceManagerSignUpAsyncListner itemListener : listenersSignUp) {
                            Boolean enyv = jObj.has("enyv");
                            String message = null;
                            JSONArray array = null;

                            if (jObj.has("message")) {
                                message = jObj.getString("message");
                            }

                            if (jObj.has("issues")) {
                                array = jObj.getJSONArray("issues");
                            }
                            try {
                                itemListener.onRequestCompleted(message, array, enyv);
                            } catch (Exception ex) {
                                FirebaseCrashlytics.getInstance().recordException(ex);
                                ex.printStackTrace();
                            }
                        }
                    } else if (_Parameters.getAction().equals("logaction")) {
                        if (jObj.has("processed")) {
                            String processed = "id" + jObj.getString("processed");
                            HelperMethods.handleProcessedLogAction(_Parameters.getContenxt(), processed);
                        }
                    }
                    FirebaseCrashlytics.getInstance().log("End (json.length() > 0)");
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    for (final APGServiceManagerAsyncListner itemListener : listeners) {
                        try {
                            itemListener.onException(e);
                        } catch (Exception ex) {
                            FirebaseCrashlytics.getInstance().recordException(ex);
                            ex.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            for (final APGServiceManagerAsyncListner itemListener : listeners) {
                itemListener.onException(ex);
            }
        }
        Log.d(TAG, "end postData: " + action);
        FirebaseCrashlytics.getInstance().log("End APGServiceManagerGetFeedTask.doInBackground(Void... params)");
        return null;
    }

    /**
     * Sends one POST and returns the whole body when the status is 200. Any exception or any other
     * status gives an empty string, and the error is only recorded, never rethrown.
     */
    public String performPostCall(HashMap<String, String> postDataParams) {
        FirebaseCrashlytics.getInstance().log("Begin APGServiceManagerGetFeedTask.performPostCall(HashMap<String, String> postDataParams)");
        URL url;
        String response = "";
        HttpURLConnection conn = null;

        try {

            // The service URL is looked up again on every call, not cached by the task.
            url = new URL(ConstantValues.service_url());

            conn = (HttpURLConnection) url.openConnection();
            // The bearer header is added only when an access token is stored; without one, the
            // request goes out with no Authorization header.
            if (HelperMethods.hasAccessToken()) {
                conn.setRequestProperty("Authorization", "bearer " + HelperMethods.getAccessToken());
            }
            // Both timeouts are in milliseconds, so connecting and each read may wait up to 15
            // seconds before a SocketTimeoutException, which the catch turns into an empty result.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);


            // The body must be fully written and the stream closed before getResponseCode, because
            // that call finishes sending the request and reads the status line.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(postDataParams));

            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();

            // Only 200 counts as a reply. A 201 or 204 also returns an empty string, just like an
            // error status.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                // readLine strips line endings and the loop appends "\n" after each line, so a
                // one-line body "{}" comes back as "{}\n", three characters long; the JSON parser
                // accepts the trailing newline.
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                response = sb.toString();
                br.close();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } finally {
            // Disconnecting also closes the writer's and reader's streams when a step threw.
            if (conn != null) {
                conn.disconnect();
            }
        }

        FirebaseCrashlytics.getInstance().log("End APGServiceManagerGetFeedTask.performPostCall(HashMap<String, String> postDataParams)");

        return response;
    }




    /**
     * Joins the map into an application/x-www-form-urlencoded body in HashMap iteration order. For
     * example {action=sync, name=a b} can become "action=sync&name=a+b", or the same pairs in the
     * other order.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        FirebaseCrashlytics.getInstance().log("Begin APGServiceManagerGetFeedTask.getPostDataString(HashMap<String, String> params)");
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The flag puts an "&" before every pair except the first, so an empty map gives ""
            // and one entry gives "key=value".
            if (first)
                first = false;
            else
                result.append("&");

            // Keys and values are both UTF-8 percent-encoded, so "a b&c" becomes "a+b%26c" and
            // cannot split into extra pairs.
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        FirebaseCrashlytics.getInstance().log("End APGServiceManagerGetFeedTask.getPostDataString(HashMap<String, String> params)");
        return result.toString();
    }
}
