/*
 * Stores and reads the app's user settings in one private SharedPreferences file. The settings
 * cover home and last page, date and time formats, focus-outline styling, the search engine,
 * billing response codes, timing checks, a host block list and ad-block exemptions. Each getter
 * reads one key with a fixed default on every call, and the setters write through the typed
 * shortcut methods. Dates are formatted by turning the stored display patterns into
 * SimpleDateFormat patterns with dateFormatForCode, then joining date and time through the "d"/"t"
 * template. The block list and the website and url exemptions are kept as JSON strings and parsed
 * on demand into JSONObject fields that act as sets, and later lookups reuse them.
 */
package com.talbeto.TALBETO0007;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds a Context, the preferences handle and three lazily built JSON caches. The
 * caches belong to the instance, so edits made through one instance do not reach another
 * instance's cached lists until that instance reloads them.
 */
public class APGAppSettings {

    // Locally persisted user settings, kept in the "UserSettings" shared preferences
    static final String TAG = "APGAppSettings";
    public static final String USER_SETTINGS = "UserSettings";
    public static final String USER_SETTINGS_Home_Page = "HomePage";
    public static final String USER_SETTINGS_Last_Page = "Last_Page";
    public static final String USER_SETTINGS_SearchEngine = "SearchEngine";
    public static final String USER_SETTINGS_DATEFORMAT = "DateFormat";
    public static final String USER_SETTINGS_TIMEFORMAT = "TimeFormat";
    public static final String USER_SETTINGS_FocusEnabled = "FocusEnabled";
    public static final String USER_SETTINGS_FocusCSS = "FocusCSS";
    public static final String USER_SETTINGS_OutlineStyle = "OutlineStyle";
    public static final String USER_SETTINGS_OutlineColor = "OutlineColor";
    public static final String USER_SETTINGS_OutlineWeight = "OutlineWeight";
    public static final String USER_SETTINGS_MinUID = "MinUID";
    public static final String USER_SETTINGS_MinPWD = "MinPWD";
    public static final String USER_SETTINGS_UpgradeNotificationFreq = "UpgradeNotificationFreq";
    public static final String USER_SETTINGS_LastUpgradeNotificationFreq = "LastUpgradeNotification";
    public static final String USER_SETTINGS_SyncFreq = "SyncFreq";
    public static final String USER_BillingResponseCode = "BillingResponseCode";
    public static final String USER_BillingResponseCodeProductDetails = "BillingResponseCodeProductDetails";
    public static final String USER_BillingResponseCodeSubscritionDetails = "BillingResponseCodeSubscritionDetails";
    public static final String USER_PurchasesUpdatedBillingResponseCode = "PurchasesUpdatedBillingResponseCode";
    public static final String USER_RequestDesktopSite = "RequestDesktopSite";
    public static final String USER_InitialScale = "InitialScale";
    public static final String USER_DEShowTJ = "DEShowTJ";
    public static final String USER_RecommendationReceiver = "RecommendationReceiver";
    public static final String USER_RecommendationReceiverDate = "RecommendationReceiverDate";
    public static final String USER_ShowAddressBarAtBotton = "ShowAddressBarAtBotton";
    public static final String USER_AutoHideAddressBar = "AutoHideAddressBar";
    public static final String USER_SelectedTab = "SelectedTab";
    public static final String USER_SETTINGS_Servers = "Servers";
    public static final String USER_SETTINGS_ServersHash = "ServersHash";
    public static final String USER_AdBlockEnabled = "AdBlockEnabled ";
    public static final String USER_SETTINGS_disableAdBlockForWebsite = "disableAdBlockForWebsite";
    public static final String USER_SETTINGS_disableAdBlockForUrl = "disableAdBlockForUrl";
    public static final String USER_SETTINGS_LastIntroOfferCall = "LastIntroOfferCall";
    public static final String USER_SETTINGS_LastIntroOfferCallFreq = "LastIntroOfferCallFreq";
    public static final String setting_name_CombinedDateTimeFormat = "CombinedDateTimeFormat";
    /**
     * Templates for joining date and time: getCombinedDateTimeFormatForCode replaces "d" with the
     * date pattern and "t" with the time pattern. The spaced forms put a space between the two
     * parts, and "td" puts the time directly before the date with no separator.
     */
    public final static String CombinedDateTimeFormat_date_space_time = "d t";
    public final static String CombinedDateTimeFormat_time_space_date = "t d";
    public final static String CombinedDateTimeFormat_time_nospace_date = "td";
    public final static String CombinedDateTimeFormat_date_nospace_time = "dt";
    /**
     * Time formats are SimpleDateFormat patterns used as stored. "h" is the 1-12 hour without
     * padding, "hh" pads it to two digits, "HH" is the 0-23 hour and "aaa" is the AM/PM marker.
     */
    public final static String timeformat_HMM = "h:mm aaa";
    public final static String timeformat_HHMM = "hh:mm aaa";
    public final static String timeformat_24Hour = "HH:mm";
    /**
     * Date formats are upper-case display patterns. They pass through dateFormatForCode before
     * reaching SimpleDateFormat, because there "DD" would mean day of year and "YY" week year.
     */
    public final static String dateformat_mmddyyyy_forwardslaash = "MM/DD/YYYY";
    public final static String dateformat_mmddyy_forwardslaash = "MM/DD/YY";
    public final static String dateformat_ddmmyyyy_forwardslash = "DD/MM/YYYY";
    public final static String dateformat_ddmmyy_forwardslash = "DD/MM/YY";
    public final static String dateformat_yyyymmdd_forwardslaash = "YYYY/MM/DD";
    public final static String dateformat_yymmdd_forwardslaash = "YY/MM/DD";
    public final static String dateformat_mmddyyyy_hyphen = "MM-DD-YYYY";
    public final static String dateformat_mmddyy_hyphen = "MM-DD-YY";
    public final static String dateformat_ddmmyyyy_hyphen = "DD-MM-YYYY";
    public final static String dateformat_ddmmyy_hyphen = "DD-MM-YY";
    public final static String dateformat_yyyymmdd_hyphen = "YYYY-MM-DD";
    public final static String dateformat_yymmdd_hyphen = "YY-MM-DD";
    public final static String dateformat_mmddyyyy_space = "MM DD YYYY";
    public final static String dateformat_mmddyy_space = "MM DD YY";
    public final static String dateformat_ddmmyyyy_space = "DD MM YYYY";
    public final static String dateformat_ddmmyy_space = "DD MM YY";
    public final static String dateformat_yyyymmdd_space = "YYYY MM DD";
    public final static String dateformat_yymmdd_space = "YY MM DD";
    /**
     * Values of the FocusEnabled setting: "both" turns on navigation and online focus,
     * "navigation" or "online" turns on only that one, and "disabled" turns on neither.
     */
    public final static String FocusEnabled_both = "both";
    public final static String FocusEnabled_navigation = "navigation";
    public final static String FocusEnabled_online = "online";
    public final static String FocusEnabled_disabled = "disabled";
    /**
     * Outline style and weight values are CSS outline keywords. They are the value halves of the
     * name/value lists built in the Focus CSS region.
     */
    public final static String OutlineStyle_dotted = "dotted";
    public final static String OutlineStyle_dashed = "dashed";
    public final static String OutlineStyle_solid = "solid";
    public final static String OutlineStyle_double = "double";
    public final static String OutlineStyle_groove = "groove";
    public final static String OutlineStyle_ridge = "ridge";
    public final static String OutlineStyle_inset = "inset";
    public final static String OutlineStyle_outset = "outset";
    /**
     * Colors are stored as these hex strings. The two Android color mappers match them by exact
     * string, so any other spelling or case falls through to gray.
     */
    public final static String OutlineColor_aqua = "#00FFFF";
    public final static String OutlineColor_black = "#000000";
    public final static String OutlineColor_blue = "#0000FF";
    public final static String OutlineColor_green = "#7FFF00";
    public final static String OutlineColor_orange = "#FFA50A";
    public final static String OutlineColor_pink = "#FFC0CB";
    public final static String OutlineColor_purple = "#800080";
    public final static String OutlineColor_red = "#FF0000";
    public final static String OutlineColor_yellow = "#FFFF00";
    public final static String OutlineWeight_thin = "thin";
    public final static String OutlineWeight_medium = "medium";
    public final static String OutlineWeight_thick = "thick";
    /**
     * Stored search engine names; searchUrl compares the stored setting against them with equals.
     */
    public static final String SearchEngine_google = "google";
    public static final String SearchEngine_bing = "bing";
    public static final String SearchEngine_ecosia = "ecosia";
    public static final String SearchEngine_duckduckgo = "duckduckgo";
    public static final String SearchEngine_yahoo = "yahoo";
    /**
     * Each prefix ends with its query parameter, so the search text is appended straight after it.
     */
    static final String google_search_url = "https://www.google.com/search?q=";
    static final String bing_search_url = "https://www.bing.com/search?q=";
    static final String ecosia_search_url = "https://www.google.com/search?q=";
    static final String duckduckgo_search_url = "https://duckduckgo.com/?q=";
    static final String yahoosearch_url = "https://search.yahoo.com/search?p=";
    /**
     * Host set built by initBlockAds from the Servers setting: the keys are hosts and each value
     * is the placeholder "1". Null means it has not been built yet, the stored text is empty, or
     * parsing failed before the object was created.
     */
    JSONObject blockList;
    /**
     * Parsed copies of the persisted exemption objects, keyed by host for websites and by the full
     * string for urls. Null means not loaded, and ResetSettings sets both back to null.
     */
    JSONObject disabledWebsiteList;
    JSONObject disabledUrlList;
    private Context mContext;
    /**
     * Opened once in the constructor and read by every getter. A value written with apply is
     * visible to the next read straight away, because apply updates the in-memory map before
     * writing to disk.
     */
    private SharedPreferences mUserSettings;

    public APGAppSettings(Context context) {
        mContext = context;
        // MODE_PRIVATE keeps the file to this app. Any other instance created with the same file
        // name reads and writes the same preferences.
        mUserSettings = context.getSharedPreferences(USER_SETTINGS, Context.MODE_PRIVATE);
    }

    public Context context() {
        return mContext;
    }

    public void ResetSettings() {
        SharedPreferences.Editor editor = mUserSettings.edit();
        editor.clear();
        // commit writes synchronously on the calling thread, unlike the apply used by the shortcut
        // setters, so the emptied file is on disk when this returns; its boolean result is not
        // checked.
        editor.commit();
        // The cached ad-block lists were read from the cleared settings.
        disabledWebsiteList = null;
        disabledUrlList = null;
    }

    // region <HomePage>
    public String getHomePage() {
        return mUserSettings.getString(USER_SETTINGS_Home_Page, "https://www.google.com");
    }

    public void setHomePage(String homePage) {
        setStringSetting(USER_SETTINGS_Home_Page, homePage);
    }
    // endregion </HomePage>

    // region <LastPage>
    public String getLastPage() {
        // The fallback is evaluated on every call, so while no last page is saved this returns
        // whatever the home page currently is, which itself defaults to Google.
        return mUserSettings.getString(USER_SETTINGS_Last_Page, getHomePage());
    }

    public void setLastPage(String lastPage) {
        setStringSetting(USER_SETTINGS_Last_Page, lastPage);
    }
    // endregion </LastPage>

    // region <USER_RecommendationReceiver>
    public Boolean getRecommendationReceiverCalled() {
        return mUserSettings.getBoolean(USER_RecommendationReceiver, false);
    }

    public void setRecommendationReceiverCalled(Boolean called) {
        setBooleanSetting(USER_RecommendationReceiver, called);
    }

    public String getRecommendationReceiverCalledDate() {
        // Returns an empty string until a date string is stored; the value is free text and is
        // never parsed here.
        return mUserSettings.getString(USER_RecommendationReceiverDate, "");
    }

    public void setRecommendationReceiverCalledDate(String date) {
        setStringSetting(USER_RecommendationReceiverDate, date);
    }// endregion </USER_RecommendationReceiver>

    // region <DateTimeFormat>
    public String dateFormatForCode(String dateFormat) {
        // Lowers only the day and year letters so SimpleDateFormat reads day of month and calendar
        // year. "YYYY-MM-DD" becomes "yyyy-MM-dd", because replace handles every non-overlapping
        // match, and "MM/DD/YY" becomes "MM/dd/yy". "MM" is already correct as month.
        return dateFormat.replace("DD", "dd").replace("YY", "yy");
    }

    public String getCombinedDateTimeFormat() {
        return mUserSettings.getString(setting_name_CombinedDateTimeFormat, CombinedDateTimeFormat_date_space_time);
    }

    public String getCombinedDateTimeFormatForCode(String combinedDateTimeFormat) {
        String result;

        // "d" stands for the date pattern and "t" for the time pattern, so with the defaults "d t"
        // yields "MM/dd/yy h:mm aaa". No date pattern holds a "t" and no time pattern a "d".
        result = combinedDateTimeFormat.replace("d", getDateFormatForCode()).replace("t", getTimeFormat());
        return result;
    }

    public String toTimeStringFormat(long timeStamp) {
        // Formats only the time part. For example, a timestamp at 14:05 local time gives "2:05 PM"
        // with the default "h:mm aaa" in an English locale.
        return toDateTimeStringFormat(timeStamp, getTimeFormat());
    }

    public String toDateAndTimeStringFormat(long timeStamp) {
        // Rebuilds the full pattern from both stored settings on every call, so a changed format
        // takes effect on the next call.
        return toDateTimeStringFormat(timeStamp, getCombinedDateTimeFormatForCode(getCombinedDateTimeFormat()));
    }

    public String getDateFormatForCode() {
        return dateFormatForCode(getDateFormat());
    }

    public String getDateFormat() {
        // The default "MM/DD/YY" reaches SimpleDateFormat as "MM/dd/yy" through
        // getDateFormatForCode.
        return mUserSettings.getString(USER_SETTINGS_DATEFORMAT, dateformat_mmddyy_forwardslaash);
    }

    public String getTimeFormat() {
        return mUserSettings.getString(USER_SETTINGS_TIMEFORMAT, timeformat_HMM);
    }

    public String toDateTimeStringFormat(long timeStamp, String dateTimeFormat) {
        String result;
        // DateTimeFormat example => dd-MM-yyyy HH:mm.ss
        SimpleDateFormat Formatter = new SimpleDateFormat(dateTimeFormat);
        // Format.format(Object) takes the boxed long as epoch milliseconds and renders it in the
        // default locale and time zone.
        result = Formatter.format(timeStamp);
        return result;
    }
    // endregion </DateTimeFormat>

    // region <ShortCuts>
    public void setStringSetting(String name, String value) {
        // Each shortcut opens its own editor and applies one value. apply returns before the disk
        // write finishes and reports no failure; ResetSettings uses commit instead.
        SharedPreferences.Editor editor = mUserSettings.edit();
        editor.putString(name, value);
        editor.apply();
    }

    public void setIntSetting(String name, int value) {
        SharedPreferences.Editor editor = mUserSettings.edit();
        editor.putInt(name, value);
        editor.apply();
    }

    /**
     * putBoolean takes a primitive, so a null Boolean argument throws NullPointerException during
     * unboxing; the Boolean setters that pass their value here share this.
     */
    public void setBooleanSetting(String name, Boolean value) {
        SharedPreferences.Editor editor = mUserSettings.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    public void setFloatSetting(String name, float value) {
        SharedPreferences.Editor editor = mUserSettings.edit();
        editor.putFloat(name, value);
        editor.apply();
    }

    public void setLongSetting(String name, long value) {
        SharedPreferences.Editor editor = mUserSettings.edit();
        editor.putLong(name, value);
        editor.apply();
    }
    // endregion </ShortCuts>

    // region <AddressBar_Settings>
    public Boolean getAutoHideAddressBar() {
        return mUserSettings.getBoolean(USER_AutoHideAddressBar, true);
    }

    public void setAutoHideAddressBar(Boolean value) {
        setBooleanSetting(USER_AutoHideAddressBar, value);
    }

    public Boolean getShowAddressBarAtBotton() {
        return mUserSettings.getBoolean(USER_ShowAddressBarAtBotton, false);
    }

    public void setShowAddressBarAtBotton(Boolean value) {
        setBooleanSetting(USER_ShowAddressBarAtBotton, value);
    }

    // endregion </AddressBar_Settings>

    // region <MinUID & MinPWD>
    public long getMinUID() {
        return mUserSettings.getLong(USER_SETTINGS_MinUID, 8);
    }

    public void setMinUID(long value) {
        setLongSetting(USER_SETTINGS_MinUID, value);
    }

    public long getMinPWD() {
        return mUserSettings.getLong(USER_SETTINGS_MinPWD, 8);
    }

    public void setMinPWD(long value) {
        setLongSetting(USER_SETTINGS_MinPWD, value);
    }
    // endregion </MinUID & MinPWD>

    // region <UpgradeNotificationFreq>
    public long getUpgradeNotificationFreq() {
        // Once every three days => 259,200 seconds
        return mUserSettings.getLong(USER_SETTINGS_UpgradeNotificationFreq, 259200);
    }

    public void setUpgradeNotificationFreq(long value) {
        setLongSetting(USER_SETTINGS_UpgradeNotificationFreq, value);
    }

    public long getLastUpgradeNotification() {
        return mUserSettings.getLong(USER_SETTINGS_LastUpgradeNotificationFreq, 0);
    }

    public void setLastUpgradeNotification() {
        // Stores epoch milliseconds, the same unit that displayUpgradeNotification subtracts from
        // the current time.
        setLongSetting(USER_SETTINGS_LastUpgradeNotificationFreq, System.currentTimeMillis());
    }

    public boolean displayUpgradeNotification() {
        boolean result;
        // Math.abs lets a stored time later than now also count as elapsed time. With nothing
        // stored the last time is 0, so the difference is the whole current epoch time in
        // milliseconds.
        long difference = Math.abs(getLastUpgradeNotification() - System.currentTimeMillis());
        // The frequency is stored as a plain number and handed as a string to
        // HelperMethods.convertToDateTimeLongFromCloudStorage for conversion. The notification is
        // due only when the elapsed milliseconds strictly exceed the result.
        long freqInMilliseconds = HelperMethods.convertToDateTimeLongFromCloudStorage(getUpgradeNotificationFreq() + "");
        result = difference > freqInMilliseconds;
        return result;
    }
    // endregion </UpgradeNotificationFreq>

    // region <SyncFreq>
    public long getSyncFreq() {
        // 300 Hours Default
        return mUserSettings.getLong(USER_SETTINGS_SyncFreq, 300);
    }

    public void setSyncFreq(long value) {
        setLongSetting(USER_SETTINGS_SyncFreq, value);
    }

    public long getSyncFreqToMilliseconds() {
        // Converts hours to milliseconds in long arithmetic, because getSyncFreq returns a long.
        // The default 300 gives 300 * 3600 * 1000 = 1,080,000,000.
        return getSyncFreq() * (60 * 60) * 1000;
    }
    // endregion </SyncFreq>

    // region <Desktop Request And Style Properties>
    public Boolean getRequestDesktopSite() {
        return mUserSettings.getBoolean(USER_RequestDesktopSite, false);
    }

    public void setRequestDesktopSite(Boolean value) {
        setBooleanSetting(USER_RequestDesktopSite, value);
    }

    public int getInitialScale() {
        // On a TV the initial scale defaults to 100
        return mUserSettings.getInt(USER_InitialScale, HelperMethods.isTV(mContext) ? 100 : 0);
    }

    public void setInitialScale(int value) {
        setIntSetting(USER_InitialScale, value);
    }

    // endregion </Desktop Request And Style Properties>

    // region <Purchases>
    public long getBillingResponseCode() {
        // InitialValue = due to no billing has been performed
        return mUserSettings.getLong(USER_BillingResponseCode, -10000);
    }

    public void setBillingResponseCode(long value) {
        setLongSetting(USER_BillingResponseCode, value);
    }

    public long getBillingResponseCodeProductDetails() {
        // InitialValue = due to no billing has been performed
        return mUserSettings.getLong(USER_BillingResponseCodeProductDetails, -10000);
    }

    public void setBillingResponseCodeProductDetails(long value) {
        setLongSetting(USER_BillingResponseCodeProductDetails, value);
    }

    public long getBillingResponseCodeSubscritionDetails() {
        // InitialValue = due to no billing has been performed
        return mUserSettings.getLong(USER_BillingResponseCodeSubscritionDetails, -10000);
    }

    public void setBillingResponseCodeSubscritionDetails(long value) {
        setLongSetting(USER_BillingResponseCodeSubscritionDetails, value);
    }

    public long getPurchasesUpdatedBillingResponseCode() {
        // InitialValue = due to no billing has been performed
        return mUserSettings.getLong(USER_PurchasesUpdatedBillingResponseCode, -10000);
    }

    public void setPurchasesUpdatedBillingResponseCode(long value) {
        setLongSetting(USER_PurchasesUpdatedBillingResponseCode, value);
    }

    // endregion </Purchases>

    // region <Search Engine Related>
    public String getSearchEngine() {
        return mUserSettings.getString(USER_SETTINGS_SearchEngine, SearchEngine_google);
    }

    public void setSearchEngine(String searchEngine) {
        setStringSetting(USER_SETTINGS_SearchEngine, searchEngine);
    }

    public boolean searchEngineIsBing() {
        return getSearchEngine().equals(SearchEngine_bing);
    }

    public boolean searchEngineIsDuckDuckGo() {
        return getSearchEngine().equals(SearchEngine_duckduckgo);
    }

    public boolean searchEngineIsEcosia() {
        return getSearchEngine().equals(SearchEngine_ecosia);
    }

    public boolean searchEngineIsGoogle() {
        return getSearchEngine().equals(SearchEngine_google);
    }

    public boolean searchEngineIsYahoo() {
        return getSearchEngine().equals(SearchEngine_yahoo);
    }

    public String searchUrl() {
        String result;
        // The checks run in the order Bing, DuckDuckGo, Ecosia, Yahoo. Any value that matches none
        // of them, including the default "google", gets the final Google prefix.
        result = searchEngineIsBing() ?
                bing_search_url :
                searchEngineIsDuckDuckGo() ?
                        duckduckgo_search_url :
                        searchEngineIsEcosia() ?
                                google_search_url :
                                searchEngineIsYahoo() ? yahoosearch_url : google_search_url;
        return result;
    }
    // endregion </Search Engine Related>

    // region <DETests>
    public Boolean getDEShowTJ() {
        return mUserSettings.getBoolean(USER_DEShowTJ, false);
    }

    public void setDEShowTJ(Boolean value) {
        setBooleanSetting(USER_DEShowTJ, value);
    }
    // endregion </DETests>

    // region <Focus CSS Related>
    public ArrayList<APGNameValuePair> getFocusedElementOutlineStylesInAPGNameValuePairArrayList() {
        // List order is display order; each pair holds a localized resource string as its name and
        // the constant to store as its value.
        ArrayList<APGNameValuePair> result = new ArrayList<>();
        result.add(new APGNameValuePair(mContext.getString(R.string.dotted), OutlineStyle_dotted));
        result.add(new APGNameValuePair(mContext.getString(R.string.dashed), OutlineStyle_dashed));
        result.add(new APGNameValuePair(mContext.getString(R.string.solid), OutlineStyle_solid));
        result.add(new APGNameValuePair(mContext.getString(R.string.double_), OutlineStyle_double));
        result.add(new APGNameValuePair(mContext.getString(R.string.groove), OutlineStyle_groove));
        result.add(new APGNameValuePair(mContext.getString(R.string.ridge), OutlineStyle_ridge));
        result.add(new APGNameValuePair(mContext.getString(R.string.inset), OutlineStyle_inset));
        result.add(new APGNameValuePair(mContext.getString(R.string.outset), OutlineStyle_outset));
        return result;
    }

    public String getOutlineStyle() {
        return mUserSettings.getString(USER_SETTINGS_OutlineStyle, OutlineStyle_solid);
    }

    public void setOutlineStyle(String outline) {
        setStringSetting(USER_SETTINGS_OutlineStyle, outline);
    }

    public ArrayList<APGNameValuePair> getFocusedElementOutlineColorsInAPGNameValuePairArrayList() {
        ArrayList<APGNameValuePair> result = new ArrayList<>();
        result.add(new APGNameValuePair(mContext.getString(R.string.aqua), OutlineColor_aqua));
        result.add(new APGNameValuePair(mContext.getString(R.string.black), OutlineColor_black));
        result.add(new APGNameValuePair(mContext.getString(R.string.blue), OutlineColor_blue));
        result.add(new APGNameValuePair(mContext.getString(R.string.green), OutlineColor_green));
        result.add(new APGNameValuePair(mContext.getString(R.string.orange), OutlineColor_orange));
        result.add(new APGNameValuePair(mContext.getString(R.string.pink), OutlineColor_pink));
        result.add(new APGNameValuePair(mContext.getString(R.string.purple), OutlineColor_purple));
        result.add(new APGNameValuePair(mContext.getString(R.string.red), OutlineColor_red));
        result.add(new APGNameValuePair(mContext.getString(R.string.yellow), OutlineColor_yellow));
        return result;
    }

    public String getOutlineColor() {
        return mUserSettings.getString(USER_SETTINGS_OutlineColor, OutlineColor_orange);
    }

    public void setOutlineColor(String outline) {
        setStringSetting(USER_SETTINGS_OutlineColor, outline);
    }

    /**
     * getOutlineColor is read again for each comparison. The stored orange "#FFA50A" maps to
     * rgb(255, 165, 0), and any string outside the list, such as "#123456", maps to Color.GRAY.
     */
    public int getOutlineColorAndroid() {
        return getOutlineColor().equals(OutlineColor_aqua) ?
                Color.rgb(0, 255, 255) :
                getOutlineColor().equals(OutlineColor_black) ?
                        Color.BLACK :
                        getOutlineColor().equals(OutlineColor_blue) ?
                                Color.BLUE :
                                getOutlineColor().equals(OutlineColor_green) ?
                                        Color.GREEN :
                                        getOutlineColor().equals(OutlineColor_orange) ?
                                                Color.rgb(255, 165, 0) :
                                                getOutlineColor().equals(OutlineColor_pink) ?
                                                        Color.rgb(255, 192, 203) :
                                                        getOutlineColor().equals(OutlineColor_purple) ?
                                                                Color.MAGENTA :
                                                                getOutlineColor().equals(OutlineColor_red) ?
                                                                        Color.rgb(74, 4, 4) :
                                                                        getOutlineColor().equals(OutlineColor_yellow) ?
                                                                                Color.YELLOW :
                                                                                Color.GRAY;
    }

    public int getOutlineColorAndroidText() {
        // Chooses the text color for the outline color: black on aqua, green, pink and yellow,
        // white on black, blue, orange, purple and red, and gray for anything else.
        return getOutlineColor().equals(OutlineColor_aqua) ?
                Color.BLACK :
                getOutlineColor().equals(OutlineColor_black) ?
                        Color.WHITE :
                        getOutlineColor().equals(OutlineColor_blue) ?
                                Color.WHITE :
                                getOutlineColor().equals(OutlineColor_green) ?
                                        Color.BLACK :
                                        getOutlineColor().equals(OutlineColor_orange) ?
                                                Color.WHITE :
                                                getOutlineColor().equals(OutlineColor_pink) ?
                                                        Color.BLACK :
                                                        getOutlineColor().equals(OutlineColor_purple) ?
                                                                Color.WHITE :
                                                                getOutlineColor().equals(OutlineColor_red) ?
                                                                        Color.WHITE :
                                                                        getOutlineColor().equals(OutlineColor_yellow) ?
                                                                                Color.BLACK :
                                                                                Color.GRAY;
    }

    public String getFocusCSS() {
        // An empty string is returned until CSS has been stored.
        return mUserSettings.getString(USER_SETTINGS_FocusCSS, "");
    }

    public void setFocusCSS(String css) {
        setStringSetting(USER_SETTINGS_FocusCSS, css);
    }

    public ArrayList<APGNameValuePair> getFocusedElementOutlineWeightsInAPGNameValuePairArrayList() {
        ArrayList<APGNameValuePair> result = new ArrayList<>();
        result.add(new APGNameValuePair(mContext.getString(R.string.thin), OutlineWeight_thin));
        result.add(new APGNameValuePair(mContext.getString(R.string.medium), OutlineWeight_medium));
        result.add(new APGNameValuePair(mContext.getString(R.string.thick), OutlineWeight_thick));
        return result;
    }

    public String getOutlineWeight() {
        return mUserSettings.getString(USER_SETTINGS_OutlineWeight, OutlineWeight_medium);
    }

    public void setOutlineWeight(String outlineWeight) {
        setStringSetting(USER_SETTINGS_OutlineWeight, outlineWeight);
    }

    public int getSelectedTab() {
        // Returns tab index 0 until a tab has been stored.
        return mUserSettings.getInt(USER_SelectedTab, 0);
    }

    public void setSelectedTab(int tabIndex) {
        setIntSetting(USER_SelectedTab, tabIndex);
    }

    public String getFocusEnabled() {
        return mUserSettings.getString(USER_SETTINGS_FocusEnabled, FocusEnabled_both);
    }

    public void setFocusEnabled(String value) {
        setStringSetting(USER_SETTINGS_FocusEnabled, value);
    }

    /**
     * Offered in the order both, disabled, online, navigation, which is independent of the
     * constant declaration order.
     */
    public ArrayList<APGNameValuePair> getFocusEnabledInAPGNameValuePairArrayList() {
        ArrayList<APGNameValuePair> result = new ArrayList<>();
        result.add(new APGNameValuePair(mContext.getString(R.string.both), FocusEnabled_both));
        result.add(new APGNameValuePair(mContext.getString(R.string.disabled), FocusEnabled_disabled));
        result.add(new APGNameValuePair(mContext.getString(R.string.online), FocusEnabled_online));
        result.add(new APGNameValuePair(mContext.getString(R.string.navigation), FocusEnabled_navigation));
        return result;
    }

    public boolean focusEnableForNavigation() {
        // With the default "both" this and focusEnableForOnline both return true; "online" makes
        // this false and the other true.
        return getFocusEnabled().equals(FocusEnabled_both) || getFocusEnabled().equals(FocusEnabled_navigation);
    }

    public boolean focusEnableForOnline() {
        return getFocusEnabled().equals(FocusEnabled_both) || getFocusEnabled().equals(FocusEnabled_online);
    }

    // endregion </Focus CSS Related>

    // region <Servers>
    public String getServersHash() {
        // Returns an empty string until a hash is stored; nothing in this class compares the hash
        // with the server list.
        return mUserSettings.getString(USER_SETTINGS_ServersHash, "");
    }

    public void setServersHash(String Hash) {
        setStringSetting(USER_SETTINGS_ServersHash, Hash);
    }

    public String getServers() {
        return mUserSettings.getString(USER_SETTINGS_Servers, "");
    }

    public void setServers(String Servers) {
        setStringSetting(USER_SETTINGS_Servers, Servers);
        // Initialize the Block Ad's List
        initBlockAds();
    }

    public int BlockListCount() {
        // Returns 0 while the set is unbuilt, including when the stored list is empty or did not
        // parse.
        return blockList != null ? blockList.length() : 0;
    }

    public void initBlockAds() {
        JSONArray jsonArray;
        // Clearing first means a missing or unparsable list leaves blockList null, not the
        // previous set.
        blockList = null;

        // Nothing is built when HelperMethods.stringHasValue rejects the stored text, and
        // blockList then stays null.
        if (HelperMethods.stringHasValue(getServers())) {
            try {
                // The stored value must be a JSON array of host strings. For example,
                // ["a.com","b.com","a.com"] builds two keys, and BlockListCount returns 2.
                jsonArray = new JSONArray(getServers());
                blockList = new JSONObject();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String name = jsonArray.getString(i);
                    // blockList.has(name) => prevents duplicates during the loop
                    if (!blockList.has(name)) {
                        blockList.put(name, "1");
                    }
                }
            } catch (JSONException e) {
                // A JSONException from the array parse leaves blockList null; one raised inside
                // the loop leaves the hosts added so far in place.
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            } catch (OutOfMemoryError oom) {
                // An OutOfMemoryError from a very large list is recorded and swallowed, leaving
                // whatever was built so far.
                FirebaseCrashlytics.getInstance().recordException(oom);
                oom.printStackTrace();
            }
        }
    }

    public boolean hostIsBlocked(String host) {
        // Builds the set on first use. While the stored list has no value this is skipped and the
        // method returns false; if parsing keeps failing, each call tries again.
        if (blockList == null && HelperMethods.stringHasValue(getServers())) {
            initBlockAds();
        }
        // The lookup is an exact key match, so an entry "example.com" does not block
        // "ads.example.com".
        return blockList == null ? false : blockList.has(host);
    }
    // endregion </Servers>

    // region <AdBlockEnabled>
    public Boolean getAdBlockEnabled() {
        // Ad blocking counts as enabled until false has been stored.
        return mUserSettings.getBoolean(USER_AdBlockEnabled, true);
    }

    public void setAdBlockEnabled(Boolean value) {
        setBooleanSetting(USER_AdBlockEnabled, value);
    }
    // endregion </AdBlockEnabled>

    // region <DisableAdBlockFor>
    public String getDisableAdBlockForWebsite() {
        return mUserSettings.getString(USER_SETTINGS_disableAdBlockForWebsite, "");
    }

    /**
     * Private, so only the handle methods write the exemption string, always as the serialized
     * form of the cached object.
     */
    private void setDisableAdBlockForWebsite(String value) {
        setStringSetting(USER_SETTINGS_disableAdBlockForWebsite, value);
    }

    public void disableAdBlockForWebsite(String site_url) {
        handleDisableAdBlockFor("website", site_url);
    }

    public void enableAdBlockForWebsite(String site_url) {
        handleEnableAdBlockFor("website", site_url);
    }

    public int DisabledWebsiteListCount() {
        return disabledWebsiteList != null ? disabledWebsiteList.length() : 0;
    }

    public void initDisableAdBlockForWebsite() {
        handleInitDisableAdBlockFor("website");
    }

    public boolean websiteAdBlockingIsDisabled(String site_url) {
        return handleAdBlockingIsDisabledFor("website", site_url);
    }

    // endregion </DisableAdBlockFor>

    // region <Disable Ad Block For Urls>
    public int DisabledUrlListCount() {
        return disabledUrlList != null ? disabledUrlList.length() : 0;
    }

    public void initDisableAdBlockForUrl() {
        handleInitDisableAdBlockFor("url");
    }

    public String getDisableAdBlockForUrl() {
        return mUserSettings.getString(USER_SETTINGS_disableAdBlockForUrl, "");
    }

    private void setDisableAdBlockForUrl(String value) {
        setStringSetting(USER_SETTINGS_disableAdBlockForUrl, value);
    }

    public void disableAdBlockForUrl(String site_url) {
        handleDisableAdBlockFor("url", site_url);
    }

    public boolean urlAdBlockingIsDisabled(String site_url) {
        return handleAdBlockingIsDisabledFor("url", site_url);
    }

    public void enableAdBlockForUrl(String site_url) {
        handleEnableAdBlockFor("url", site_url);
    }

    // endregion </Disable Ad Block For Urls>

    // region <Helper Methods>
    private void handleDisableAdBlockFor(String type, String site_url) {
        String value = "";

        // Websites are stored by host, urls as given, as keys of a JSON object string
        if (type == "website") {
            // Loads the persisted entries before the change, so they survive when the whole object
            // is rewritten with the new entry added.
            if (disabledWebsiteList == null && HelperMethods.stringHasValue(getDisableAdBlockForWebsite())) {
                initDisableAdBlockForWebsite();
            }
            // Starts from an empty object when nothing is stored or the stored text did not parse.
            if (disabledWebsiteList == null) {
                disabledWebsiteList = new JSONObject();
            }
            // Only the host is kept, so every page under that host shares one entry.
            value = HelperMethods.getUrlHost(site_url);
            // A host that is already present causes no write.
            if (!disabledWebsiteList.has(value)) {
                try {
                    disabledWebsiteList.put(value, "1");
                    // The whole object is stored, for example {"example.com":"1"}, replacing the
                    // previous string.
                    setDisableAdBlockForWebsite(disabledWebsiteList.toString());
                } catch (JSONException e) {
                    // JSONObject.put declares a checked JSONException, which is rethrown unchecked
                    // here.
                    throw new RuntimeException(e);
                }
            }
        } else if (type == "url") {
            if (disabledUrlList == null && HelperMethods.stringHasValue(getDisableAdBlockForUrl())) {
                initDisableAdBlockForUrl();
            }
            if (disabledUrlList == null) {
                disabledUrlList = new JSONObject();
            }
            value = site_url;
            if (!disabledUrlList.has(value)) {
                try {
                    disabledUrlList.put(value, "1");
                    setDisableAdBlockForUrl(disabledUrlList.toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private void handleEnableAdBlockFor(String type, String site_url) {
        // Starts as the raw argument, which the url branch uses unchanged; the website branch
        // replaces it with the host.
        String value = site_url;
        if (type == "website") {
            if (disabledWebsiteList == null && HelperMethods.stringHasValue(getDisableAdBlockForWebsite())) {
                initDisableAdBlockForWebsite();
            }
            if (disabledWebsiteList == null) {
                disabledWebsiteList = new JSONObject();
            }
            value = HelperMethods.getUrlHost(site_url);
            // Writes only when an entry was actually removed; removing an absent key changes
            // nothing and stores nothing.
            if (disabledWebsiteList.has(value)) {
                disabledWebsiteList.remove(value);
                setDisableAdBlockForWebsite(disabledWebsiteList.toString());
            }
        } else if (type == "url") {
            if (disabledUrlList == null && HelperMethods.stringHasValue(getDisableAdBlockForUrl())) {
                initDisableAdBlockForUrl();
            }
            if (disabledUrlList == null) {
                disabledUrlList = new JSONObject();
            }
            if (disabledUrlList.has(value)) {
                disabledUrlList.remove(value);
                setDisableAdBlockForUrl(disabledUrlList.toString());
            }
        }
    }

    private void handleInitDisableAdBlockFor(String type) {
        if (type == "website") {
            // Cleared first, so an empty or unparsable stored string leaves the cache null.
            disabledWebsiteList = null;
            if (HelperMethods.stringHasValue(getDisableAdBlockForWebsite())) {
                try {
                    // The stored text must be a JSON object. Other JSON or malformed text throws,
                    // and the exception is reported to Crashlytics and logged.
                    disabledWebsiteList = new JSONObject(getDisableAdBlockForWebsite());
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        } else if (type == "url") {
            disabledUrlList = null;
            if (HelperMethods.stringHasValue(getDisableAdBlockForUrl())) {
                try {
                    disabledUrlList = new JSONObject(getDisableAdBlockForUrl());
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean handleAdBlockingIsDisabledFor(String type, String site_url) {
        boolean result = false;
        if (type == "website") {
            // With the global switch off, every website counts as exempt, and so does every url,
            // because the url branch calls this check first.
            if (!getAdBlockEnabled()) {
                result = true;
            } else {
                // Loads the cached set on first use, the same way the disable and enable paths do.
                if (disabledWebsiteList == null && HelperMethods.stringHasValue(getDisableAdBlockForWebsite())) {
                    initDisableAdBlockForWebsite();
                }
                if (disabledWebsiteList == null) {
                    result = false;
                } else {
                    String host = HelperMethods.getUrlHost(site_url);
                    Log.e(TAG, "disabledWebsiteList: " + disabledWebsiteList + " (" + disabledWebsiteList.has(site_url) + "), host: " + host);
                    // The lookup uses the host of the given address, so any page whose host
                    // HelperMethods.getUrlHost returns as a stored host matches.
                    result = disabledWebsiteList.has(host);
                }
            }
        } else if (type == "url") {
            // The website check runs first, so the global switch or a host exemption applies
            // before the url list is consulted.
            if (websiteAdBlockingIsDisabled(site_url)) {
                // If the website that this url pertains to has its ad block disabled then this url inherits the same setting
                result = true;
            } else {
                if (disabledUrlList == null && HelperMethods.stringHasValue(getDisableAdBlockForUrl())) {
                    initDisableAdBlockForUrl();
                }
                if (disabledUrlList == null) {
                    result = false;
                } else {
                    Log.e(TAG, "disabledUrlList: " + disabledUrlList + " (" + disabledUrlList.has(site_url) + "), url: " + site_url);
                    result = disabledUrlList.has(site_url);
                }
            }
        }

        return result;
    }
    // endregion </Helper Methods>

    // region <LastIntroOfferCall Methods>
    public long getLastIntroOfferCall() {
        return mUserSettings.getLong(USER_SETTINGS_LastIntroOfferCall, 8);
    }

    public void setLastIntroOfferCall(long value) {
        setLongSetting(USER_SETTINGS_LastIntroOfferCall, value);
    }

    public boolean shouldPerformIntroOfferCall() {
        boolean result;
        // Math.abs also treats a stored time in the future as elapsed. updateLastIntroOfferCall
        // stores epoch milliseconds, so the difference is in milliseconds.
        long difference = Math.abs(getLastIntroOfferCall() - System.currentTimeMillis());
        // The frequency is compared with the millisecond difference directly. With the default
        // 5000, a call stored at T makes the check true at T + 6000 and false at T + 4000.
        result = difference > getLastIntroOfferCallFreq();
        return result;
    }

    public void updateLastIntroOfferCall() {
        setLastIntroOfferCall(System.currentTimeMillis());
    }

    public long getLastIntroOfferCallFreq() {
        return mUserSettings.getLong(USER_SETTINGS_LastIntroOfferCallFreq, 5000);
    }

    public void setLastIntroOfferCallFreq(long value) {
        // Skips the write when the value is unchanged, so repeated calls with the same frequency
        // store nothing.
        if (getLastIntroOfferCallFreq() != value) {
            setLongSetting(USER_SETTINGS_LastIntroOfferCallFreq, value);
        }
    }
    // endregion </LastIntroOfferCall Methods>
}
