/*
 * Carries the values for one service request: device and app details, session data, account
 * fields, episode data, logging details, purchases, downloads and a free-form JSON object. Each
 * constructor fills only the subset that one kind of request needs and leaves every other field
 * null, and the getters and setters let callers change fields afterwards. toJSONObject writes the
 * filled fields under underscore-prefixed keys, and the JSONObject constructor reads the same keys
 * back, so an instance can be turned into text and rebuilt. The Context and APGAppSettings never
 * go into the JSON, so they must be passed again when rebuilding.
 */
package com.talbeto.TALBETO0007;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields have default access, so any class in this package can read or overwrite them
 * directly, bypassing the setters; the setters add no checks anyway.
 */
public class APGServiceManagerGetFeedTaskParameters {

    /**
     * Most constructors read the target_language string resource through this Context. It is never
     * serialized, and the instance holds the reference for as long as the instance itself is kept.
     */
    Context _Contenxt;
    String _Action;
    String _EpisodeId;
    String _APGDeviceId;
    String _EpisodePosition;
    /**
     * Stored by most constructors and exposed through getUserSettings; toJSONObject does not write
     * it, so a JSON round trip keeps only the settings passed to the JSON constructor.
     */
    APGAppSettings _UserSettings;
    /**
     * Each of these strings stays null until a constructor, a setter or a JSON key sets it.
     * toJSONObject writes one only when HelperMethods.stringHasValue accepts it. _Lanugage comes
     * from the target_language resource in the constructors that read the Context, and from the
     * JSON in the JSON constructor.
     */
    String _Packagename, _Hardwareid, _Developerpayload, _Model, _DeviceToken, _SyncData, _DeleteData, _Lanugage, _AppVersion, _Release, _API, _ScreenWidth, _ScreenHeight, _SessionId, _SessionStart, _UserDateTime, _ActionToLog, _ActionToLogAdditionalDetails, _ActionId;
    String _DeviceName, _AppName, _AllOwnedSkus;
    /**
     * The caller's array is stored as is, not copied, so later changes the caller makes to it show
     * up in the next toJSONObject call.
     */
    JSONArray _Purchases;
    /**
     * Account fields. Only the constructors that take names, an email, a password or a username
     * fill some of them, and the JSON constructor and the setters can fill any of them.
     */
    String _Username, _Email, _Password, _Firstname, _Lastname, _EmailConfirm, _PasswordConfirm, _RequestType;

    /**
     * Only the first long constructor, the JSON constructor and the setters fill _Downloads.
     * _AdditionalData is also filled by the three-argument constructor. Both are kept by
     * reference.
     */
    JSONArray _Downloads;
    JSONObject _AdditionalData;



    /**
     * Leaves every field null, including the Context, so values must come from the setters or the
     * package-level fields; each getter returns null until its field is set.
     */
    public APGServiceManagerGetFeedTaskParameters() {

    }

    /**
     * Fullest device and app constructor. It takes purchases, downloads, additional data and a
     * request type, but no account, episode or logging values. Most parameters are Strings, so
     * swapping two of them (for example appname and appversion) still compiles and silently files
     * the values under the wrong keys.
     */
    public APGServiceManagerGetFeedTaskParameters(Context contenxt, APGAppSettings appSettings, String developerPayload, String packagename, String hardwareid, String appname, String appversion, String release, String api, String deviceName, String model, String appSkusThatThisDeviceOwns, String action, String requestType, JSONArray purchases, JSONArray downloads, JSONObject additionalData, String _ScreenWidth, String _ScreenHeight, String _SessionId, String _SessionStart, String _UserDateTime, String apgDeviceId) {

        this._Contenxt =  contenxt;
        this._UserSettings =  appSettings;
        this._Developerpayload = developerPayload;
        this._Packagename = packagename;
        // Reads the language from the target_language resource of the Context stored at the first
        // line. contenxt must therefore be non-null, or getString throws a NullPointerException
        // before the remaining fields are set.
        this._Lanugage = this._Contenxt.getString(R.string.target_language);
        this._Hardwareid = hardwareid;
        this._AppName = appname;
        this._AppVersion = appversion;
        this._Release = release;
        this._API= api;
        this._DeviceName = deviceName;
        this._Model = model;
        this._AllOwnedSkus = appSkusThatThisDeviceOwns;
        this._RequestType = requestType;
        this._Action = action;
        this._Purchases = purchases;
        this._Downloads = downloads;
        this._AdditionalData = additionalData;
        // The parameters _ScreenWidth through _UserDateTime share their names with the fields, so
        // the this. prefix is what makes these lines write the fields. Without it each line would
        // assign a parameter to itself and leave the field null.
        this._ScreenWidth = _ScreenWidth;
        this._ScreenHeight = _ScreenHeight;
        this._SessionId = _SessionId;
        this._SessionStart = _SessionStart;
        this._UserDateTime = _UserDateTime;
        this._APGDeviceId = apgDeviceId;
    }


    /**
     * Logging constructor. It fills the device and session values plus _ActionToLog,
     * _ActionToLogAdditionalDetails and _ActionId. It takes no app name, SKUs or purchases, so
     * those fields stay null.
     */
    public APGServiceManagerGetFeedTaskParameters(Context contenxt, APGAppSettings appSettings, String developerPayload, String packagename, String hardwareid, String appversion, String release, String api, String deviceName, String model,String  action, String _ScreenWidth, String _ScreenHeight, String _SessionId, String _SessionStart, String _UserDateTime, String apgDeviceId, String actionToLog, String actionToLogAdditionalDetails, String actionId) {
        this._Contenxt =  contenxt;
        this._UserSettings =  appSettings;
        this._Developerpayload = developerPayload;
        this._Packagename = packagename;
        // Same non-null Context requirement as in the constructor above, because the language
        // again comes from the resource.
        this._Lanugage = this._Contenxt.getString(R.string.target_language);
        this._Hardwareid = hardwareid;
        this._AppVersion = appversion;
        this._Release = release;
        this._API= api;
        this._DeviceName = deviceName;
        this._Model = model;
        this._Action = action;
        this._ScreenWidth = _ScreenWidth;
        this._ScreenHeight = _ScreenHeight;
        this._SessionId = _SessionId;
        this._SessionStart = _SessionStart;
        this._UserDateTime = _UserDateTime;
        this._APGDeviceId = apgDeviceId;
        this._ActionToLog = actionToLog;
        this._ActionToLogAdditionalDetails = actionToLogAdditionalDetails;
        this._ActionId = actionId;
    }

    /**
     * Stores only the Context, action, episode id, playback position and device id, and every
     * other field stays null. The Context is not read here, so _Lanugage stays null and this
     * constructor does not fail on a null Context.
     */
    public APGServiceManagerGetFeedTaskParameters(Context contenxt, APGAppSettings appSettings, String apgDeviceId, String action,  String episodeId, String episodePosition) {
        this._Contenxt =  contenxt;
        this._Action = action;
        this._EpisodeId = episodeId;
        this._EpisodePosition = episodePosition;
        this._APGDeviceId = apgDeviceId;
    }

    /**
     * Same as the episode constructor above but without a position, so _EpisodePosition stays
     * null.
     */
    public APGServiceManagerGetFeedTaskParameters(Context contenxt, APGAppSettings appSettings, String apgDeviceId, String action,  String episodeId) {
        this._Contenxt =  contenxt;
        this._Action = action;
        this._EpisodeId = episodeId;
        this._APGDeviceId = apgDeviceId;
    }

    /**
     * Constructor with names and email and password pairs on top of the device, session, SKU and
     * purchase values. The parameter _FirstName differs from the field _Firstname only in case, so
     * the two do not collide.
     */
    public APGServiceManagerGetFeedTaskParameters(Context contenxt, APGAppSettings appSettings, String appName, String developerPayload, String packagename, String hardwareid, String appversion, String release, String api, String deviceName, String model,String  action, String _ScreenWidth, String _ScreenHeight, String _SessionId, String _SessionStart, String _UserDateTime, String apgDeviceId, String appSkusThatThisDeviceOwns, JSONArray purchases, String _FirstName, String _LastName, String _Email, String _EmailConfirm, String _Password, String _PasswordConfirm) {
        this._Contenxt =  contenxt;
        this._UserSettings =  appSettings;
        this._AppName = appName;
        this._AllOwnedSkus = appSkusThatThisDeviceOwns;
        this._Purchases = purchases;
        this._Developerpayload = developerPayload;
        this._Packagename = packagename;
        this._Lanugage = this._Contenxt.getString(R.string.target_language);
        this._Hardwareid = hardwareid;
        this._AppVersion = appversion;
        this._Release = release;
        this._API= api;
        this._DeviceName = deviceName;
        this._Model = model;
        this._Action = action;
        this._ScreenWidth = _ScreenWidth;
        this._ScreenHeight = _ScreenHeight;
        this._SessionId = _SessionId;
        this._SessionStart = _SessionStart;
        this._UserDateTime = _UserDateTime;
        this._APGDeviceId = apgDeviceId;
        this._Firstname = _FirstName;
        this._Lastname = _LastName;
        // The email argument is stored twice, as username and as email, so toJSONObject writes the
        // same value under both _Username and _Email.
        this._Username = _Email;
        this._Email = _Email;
        this._EmailConfirm = _EmailConfirm;
        this._Password = _Password;
        this._PasswordConfirm = _PasswordConfirm;
    }

    /**
     * Email-only variant of the account constructor: _Email is set, while names, username and
     * passwords stay null.
     */
    public APGServiceManagerGetFeedTaskParameters(Context contenxt, APGAppSettings appSettings, String appName, String developerPayload, String packagename, String hardwareid, String appversion, String release, String api, String deviceName, String model,String  action, String _ScreenWidth, String _ScreenHeight, String _SessionId, String _SessionStart, String _UserDateTime, String apgDeviceId, String appSkusThatThisDeviceOwns, JSONArray purchases, String email) {
        this._Contenxt =  contenxt;
        this._UserSettings =  appSettings;
        this._AppName = appName;
        this._AllOwnedSkus = appSkusThatThisDeviceOwns;
        this._Purchases = purchases;
        this._Developerpayload = developerPayload;
        this._Packagename = packagename;
        this._Lanugage = this._Contenxt.getString(R.string.target_language);
        this._Hardwareid = hardwareid;
        this._AppVersion = appversion;
        this._Release = release;
        this._API= api;
        this._DeviceName = deviceName;
        this._Model = model;
        this._Action = action;
        this._ScreenWidth = _ScreenWidth;
        this._ScreenHeight = _ScreenHeight;
        this._SessionId = _SessionId;
        this._SessionStart = _SessionStart;
        this._UserDateTime = _UserDateTime;
        this._APGDeviceId = apgDeviceId;
        this._Email = email;
    }

    /**
     * Adds a password to the email variant. Confirmations, names and username stay null.
     */
    public APGServiceManagerGetFeedTaskParameters(Context contenxt, APGAppSettings appSettings, String appName, String developerPayload, String packagename, String hardwareid, String appversion, String release, String api, String deviceName, String model,String  action, String _ScreenWidth, String _ScreenHeight, String _SessionId, String _SessionStart, String _UserDateTime, String apgDeviceId, String appSkusThatThisDeviceOwns, JSONArray purchases, String email, String password ) {
        this._Contenxt =  contenxt;
        this._UserSettings =  appSettings;
        this._AppName = appName;
        this._AllOwnedSkus = appSkusThatThisDeviceOwns;
        this._Purchases = purchases;
        this._Developerpayload = developerPayload;
        this._Packagename = packagename;
        this._Lanugage = this._Contenxt.getString(R.string.target_language);
        this._Hardwareid = hardwareid;
        this._AppVersion = appversion;
        this._Release = release;
        this._API= api;
        this._DeviceName = deviceName;
        this._Model = model;
        this._Action = action;
        this._ScreenWidth = _ScreenWidth;
        this._ScreenHeight = _ScreenHeight;
        this._SessionId = _SessionId;
        this._SessionStart = _SessionStart;
        this._UserDateTime = _UserDateTime;
        this._APGDeviceId = apgDeviceId;
        this._Email = email;
        this._Password = password;
    }

    /**
     * Base variant with device, session, SKU and purchase values and no account fields at all.
     */
    public APGServiceManagerGetFeedTaskParameters(Context contenxt, APGAppSettings appSettings, String appName, String developerPayload, String packagename, String hardwareid, String appversion, String release, String api, String deviceName, String model,String  action, String _ScreenWidth, String _ScreenHeight, String _SessionId, String _SessionStart, String _UserDateTime, String apgDeviceId, String appSkusThatThisDeviceOwns, JSONArray purchases ) {
        this._Contenxt =  contenxt;
        this._UserSettings =  appSettings;
        this._AppName = appName;
        this._AllOwnedSkus = appSkusThatThisDeviceOwns;
        this._Purchases = purchases;
        this._Developerpayload = developerPayload;
        this._Packagename = packagename;
        this._Lanugage = this._Contenxt.getString(R.string.target_language);
        this._Hardwareid = hardwareid;
        this._AppVersion = appversion;
        this._Release = release;
        this._API= api;
        this._DeviceName = deviceName;
        this._Model = model;
        this._Action = action;
        this._ScreenWidth = _ScreenWidth;
        this._ScreenHeight = _ScreenHeight;
        this._SessionId = _SessionId;
        this._SessionStart = _SessionStart;
        this._UserDateTime = _UserDateTime;
        this._APGDeviceId = apgDeviceId;
    }

    /**
     * Differs from the email variant only in where its extra String sits. Here the username comes
     * before purchases, while the email variant puts the email after purchases, so the argument
     * order picks the overload. For example, (..., "sku1", array, "a") sets _Email, and (...,
     * "sku1", "a", array) sets _Username.
     */
    public APGServiceManagerGetFeedTaskParameters(Context contenxt, APGAppSettings appSettings, String appName, String developerPayload, String packagename, String hardwareid, String appversion, String release, String api, String deviceName, String model,String  action, String _ScreenWidth, String _ScreenHeight, String _SessionId, String _SessionStart, String _UserDateTime, String apgDeviceId, String appSkusThatThisDeviceOwns, String username, JSONArray purchases ) {
        this._Contenxt =  contenxt;
        this._UserSettings =  appSettings;
        this._AppName = appName;
        this._AllOwnedSkus = appSkusThatThisDeviceOwns;
        this._Purchases = purchases;
        this._Developerpayload = developerPayload;
        this._Packagename = packagename;
        this._Lanugage = this._Contenxt.getString(R.string.target_language);
        this._Hardwareid = hardwareid;
        this._AppVersion = appversion;
        this._Release = release;
        this._API= api;
        this._DeviceName = deviceName;
        this._Model = model;
        this._Action = action;
        this._ScreenWidth = _ScreenWidth;
        this._ScreenHeight = _ScreenHeight;
        this._SessionId = _SessionId;
        this._SessionStart = _SessionStart;
        this._UserDateTime = _UserDateTime;
        this._APGDeviceId = apgDeviceId;
        this._Username = username;
    }

    /**
     * Device-token constructor. It stores the action, package, hardware id, device name, model,
     * token, sync data and delete data. It does not read the Context, so _Lanugage, session values
     * and app values stay null.
     */
    public APGServiceManagerGetFeedTaskParameters(Context contenxt, APGAppSettings appSettings, String action, String packagename, String hardwareid, String deviceName, String model, String devicetToken, String syncData, String deleteData) {
        this._Contenxt =  contenxt;
        this._UserSettings =  appSettings;
        this._Action = action;
        this._Packagename = packagename;
        this._Hardwareid = hardwareid;
        this._DeviceName = deviceName;
        this._Model = model;
        this._DeviceToken = devicetToken;
        this._SyncData = syncData;
        this._DeleteData = deleteData;
    }

    /**
     * Minimal constructor with only a Context, an action and a JSON object. A bare null as the
     * second argument would not compile, because it matches both this constructor and the JSON
     * constructor below.
     */
    public APGServiceManagerGetFeedTaskParameters(Context contenxt, String action, JSONObject additionalData) {
        this._Contenxt =  contenxt;
        this._Action = action;
        this._AdditionalData = additionalData;
    }

    /**
     * Rebuilds an instance from the JSON that toJSONObject produces. The Context and settings come
     * from the arguments, and every other field comes only from keys present in json. A null json,
     * or a missing key, leaves the field null. The language is not read from the resource here.
     */
    public APGServiceManagerGetFeedTaskParameters(Context contenxt, APGAppSettings appSettings, JSONObject json) {

        this._Contenxt =  contenxt;
        this._UserSettings =  appSettings;

        if ( json != null) {

            // Each key has its own try block, so one bad value does not stop the rest. For
            // example, with {"_Action":"sync","_Purchases":"x"}, _Action becomes "sync",
            // getJSONArray throws for "x", the stack trace is printed, _Purchases stays null, and
            // reading continues with _Downloads.
            try {
                if (json.has("_Developerpayload")) {
                    this._Developerpayload = json.getString("_Developerpayload");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_Packagename")) {
                    this._Packagename = json.getString("_Packagename");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The language is taken from the JSON rather than from the target_language
                // resource, so a rebuilt instance keeps the language of the instance that was
                // serialized.
                if (json.has("_Lanugage")) {
                    this._Lanugage = json.getString("_Lanugage");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_Hardwareid")) {
                    this._Hardwareid = json.getString("_Hardwareid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_AppName")) {
                    this._AppName = json.getString("_AppName");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_AppVersion")) {
                    this._AppVersion = json.getString("_AppVersion");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_Release")) {
                    this._Release = json.getString("_Release");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_API")) {
                    this._API = json.getString("_API");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_DeviceName")) {
                    this._DeviceName = json.getString("_DeviceName");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_Model")) {
                    this._Model = json.getString("_Model");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_AllOwnedSkus")) {
                    this._AllOwnedSkus = json.getString("_AllOwnedSkus");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_RequestType")) {
                    this._RequestType = json.getString("_RequestType");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_Action")) {
                    this._Action = json.getString("_Action");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_Purchases")) {
                    // getJSONArray throws JSONException when the value under the key is not an
                    // array; the catch below then leaves _Purchases at null.
                    this._Purchases = json.getJSONArray("_Purchases");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_Downloads")) {
                    this._Downloads = json.getJSONArray("_Downloads");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_AdditionalData")) {
                    // getJSONObject likewise throws for a non-object value, which leaves
                    // _AdditionalData null.
                    this._AdditionalData = json.getJSONObject("_AdditionalData");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_ScreenWidth")) {
                    this._ScreenWidth = json.getString("_ScreenWidth");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_ScreenHeight")) {
                    this._ScreenHeight = json.getString("_ScreenHeight");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_SessionId")) {
                    this._SessionId = json.getString("_SessionId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_SessionStart")) {
                    this._SessionStart = json.getString("_SessionStart");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_UserDateTime")) {
                    this._UserDateTime = json.getString("_UserDateTime");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_APGDeviceId")) {
                    this._APGDeviceId = json.getString("_APGDeviceId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_ActionId")) {
                    this._ActionId = json.getString("_ActionId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_ActionToLog")) {
                    this._ActionToLog = json.getString("_ActionToLog");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_ActionToLogAdditionalDetails")) {
                    this._ActionToLogAdditionalDetails = json.getString("_ActionToLogAdditionalDetails");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_EpisodeId")) {
                    this._EpisodeId = json.getString("_EpisodeId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_EpisodePosition")) {
                    this._EpisodePosition = json.getString("_EpisodePosition");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_Firstname")) {
                    this._Firstname = json.getString("_Firstname");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_Lastname")) {
                    this._Lastname = json.getString("_Lastname");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_Username")) {
                    this._Username = json.getString("_Username");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_Password")) {
                    this._Password = json.getString("_Password");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_PasswordConfirm")) {
                    this._PasswordConfirm = json.getString("_PasswordConfirm");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_Email")) {
                    this._Email = json.getString("_Email");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_EmailConfirm")) {
                    this._EmailConfirm = json.getString("_EmailConfirm");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_RendezvouLinkingId")) {
                    // This constructor and setRendezvouLinkingId are the only places in the class
                    // that fill this field.
                    this._RendezvouLinkingId = json.getString("_RendezvouLinkingId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_DeviceToken")) {
                    this._DeviceToken = json.getString("_DeviceToken");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_SyncData")) {
                    this._SyncData = json.getString("_SyncData");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json.has("_DeleteData")) {
                    this._DeleteData = json.getString("_DeleteData");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }



        }
    }

    /**
     * Declared after the constructors but still usable in them, since Java resolves fields
     * regardless of their position in the class. No other constructor sets it, yet toJSONObject
     * still writes it when it has a value.
     */
    String _RendezvouLinkingId;


    /**
     * Returns the stored object itself, so changes made through the result alter what toJSONObject
     * writes next.
     */
    public JSONObject getAdditionalData() {
        return _AdditionalData;
    }

    /**
     * Stores the reference without copying. A null value makes toJSONObject leave out the
     * _AdditionalData key.
     */
    public void setAdditionalData(JSONObject value) {
        this._AdditionalData = value;
    }

    /**
     * Returns the stored array itself, so appending to it changes this instance's serialized
     * _Downloads.
     */
    public JSONArray getDownloads() {
        return _Downloads;
    }

    public void setDownloads(JSONArray value) {
        this._Downloads = value;
    }

    /**
     * Returns the live purchases array, with the same sharing as getDownloads.
     */
    public JSONArray getPurchases() {
        return _Purchases;
    }

    public void setPurchases(JSONArray value) {
        this._Purchases = value;
    }

    public String getRequestType() {
        return _RequestType;
    }

    public void setRequestType(String value) {
        this._RequestType = value;
    }

    public String getAction() {
        return _Action;
    }

    public void setAction(String value) {
        this._Action = value;
    }

    public String getAllOwnedSkus() {
        return _AllOwnedSkus;
    }

    public void setAllOwnedSkus(String value) {
        this._AllOwnedSkus = value;
    }

    public String getModel() {
        return _Model;
    }

    public void setModel(String value) {
        this._Model = value;
    }

    public String getDeviceName() {
        return _DeviceName;
    }

    public void setDeviceName(String value) {
        this._DeviceName = value;
    }

    public String getAPI() {
        return _API;
    }

    public void setAPI(String value) {
        this._API = value;
    }

    public String getRelease() {
        return _Release;
    }

    public void setRelease(String value) {
        this._Release = value;
    }

    public String getAppVersion() {
        return _AppVersion;
    }

    public void setAppVersion(String value) {
        this._AppVersion = value;
    }

    public String getAppName() {
        return _AppName;
    }

    public void setAppName(String value) {
        this._AppName = value;
    }

    public String getHardwareid() {
        return _Hardwareid;
    }

    public void setHardwareid(String value) {
        this._Hardwareid = value;
    }

    /**
     * Holds the resource value from the constructors that read the Context, or the JSON value
     * after a rebuild.
     */
    public String getLanugage() {
        return _Lanugage;
    }

    public void setLanugage(String value) {
        this._Lanugage = value;
    }

    public String getPackagename() {
        return _Packagename;
    }

    public void setPackagename(String value) {
        this._Packagename = value;
    }

    public String getDeveloperpayload() {
        return _Developerpayload;
    }

    public void setDeveloperpayload(String value) {
        this._Developerpayload = value;
    }

    /**
     * The Context is not serialized, so after a rebuild this returns whatever Context was passed
     * to the JSON constructor.
     */
    public Context getContenxt() {
        return _Contenxt;
    }

    public void setContenxt(Context value) {
        this._Contenxt = value;
    }

    /**
     * Returns the settings given to the constructor or the setter; the JSON content never affects
     * them.
     */
    public APGAppSettings getUserSettings() {
        return _UserSettings;
    }

    public void setUserSettings(APGAppSettings value) {
        this._UserSettings = value;
    }

    public String getScreenWidth() {
        return _ScreenWidth;
    }

    public void setScreenWidth(String value) {
        this._ScreenWidth = value;
    }

    public String getScreenHeight() {
        return _ScreenHeight;
    }

    public void setScreenHeight(String value) {
        this._ScreenHeight = value;
    }

    public String getUserDateTime() {
        return _UserDateTime;
    }

    public void setUserDateTime(String value) {
        this._UserDateTime = value;
    }

    public String getActionId() {
        return _ActionId;
    }

    public void setActionId(String value) {
        this._ActionId = value;
    }

    public String getSessionId() {
        return _SessionId;
    }

    public void setSessionId(String value) {
        this._SessionId = value;
    }

    public String getSessionStart() {
        return _SessionStart;
    }

    public void setSessionStart(String value) {
        this._SessionStart = value;
    }

    public String getActionToLog() {
        return _ActionToLog;
    }

    public void setActionToLog(String value) {
        this._ActionToLog = value;
    }

    public String getActionToLogAdditionalDetails() {
        return _ActionToLogAdditionalDetails;
    }

    public void setActionToLogAdditionalDetails(String value) {
        this._ActionToLogAdditionalDetails = value;
    }

    public String getAPGDeviceId() {
        return _APGDeviceId;
    }

    /**
     * The setter for _APGDeviceId is named setAAPGDeviceId, with one more A than the getter, so
     * callers must use that exact name.
     */
    public void setAAPGDeviceId(String value) {
        this._APGDeviceId = value;
    }
    public String getEpisodePosition() {
        return _EpisodePosition;
    }

    public void setEpisodePosition(String value) {
        this._EpisodePosition = value;
    }
    public String getEpisodeId() {
        return _EpisodeId;
    }

    public void setEpisodeId(String value) {
        this._EpisodeId = value;
    }
    public String getFirstname() {
        return _Firstname;
    }

    public void setFirstname(String value) {
        this._Firstname = value;
    }

    public String getLastname() {
        return _Lastname;
    }

    public void setLastname(String value) {
        this._Lastname = value;
    }

    public String getUsername() {
        return _Username;
    }

    public void setUsername(String value) {
        this._Username = value;
    }

    public String getPassword() {
        return _Password;
    }

    /**
     * Any value set here is written by toJSONObject under _Password, as is any confirmation set
     * through setPasswordConfirm.
     */
    public void setPassword(String value) {
        this._Password = value;
    }

    public String getPasswordConfirm() {
        return _PasswordConfirm;
    }

    public void setPasswordConfirm(String value) {
        this._PasswordConfirm = value;
    }

    public String getEmail() {
        return _Email;
    }

    public void setEmail(String value) {
        this._Email = value;
    }

    public String getEmailConfirm() {
        return _EmailConfirm;
    }

    public void setEmailConfirm(String value) {
        this._EmailConfirm = value;
    }

    /**
     * Null unless the JSON constructor found the key or this class's setter was called, since no
     * other constructor sets it.
     */
    public String getRendezvouLinkingId() {
        return _RendezvouLinkingId;
    }

    public void setRendezvouLinkingId(String value) {
        this._RendezvouLinkingId = value;
    }

    public String getDeviceToken() {
        return _DeviceToken;
    }

    public void setDeviceToken(String value) {
        this._DeviceToken = value;
    }

    public String getSyncData() {
        return _SyncData;
    }

    public void setSyncData(String value) {
        this._SyncData = value;
    }

    public String getDeleteData() {
        return _DeleteData;
    }

    public void setDeleteData(String value) {
        this._DeleteData = value;
    }

    /**
     * Builds a new JSONObject on every call and adds fields in a fixed order, skipping unset ones.
     * The keys are exactly those the JSON constructor reads, so passing the result back in
     * restores each written field. The Context and settings are not included.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonI = new JSONObject();
        // serializeProperty returns the same object it receives, so jsonI and json are one
        // instance; reassigning json only chains the calls.
        JSONObject json = this.serializeProperty( jsonI, "_Developerpayload", this._Developerpayload);
        json = this.serializeProperty( json, "_Packagename", this._Packagename);
        json = this.serializeProperty( json, "_Lanugage", this._Lanugage);
        json = this.serializeProperty( json, "_Hardwareid", this._Hardwareid);
        json = this.serializeProperty( json, "_AppName", this._AppName);
        json = this.serializeProperty( json, "_AppVersion", this._AppVersion);
        json = this.serializeProperty( json, "_Release", this._Release);
        json = this.serializeProperty( json, "_API", this._API);
        json = this.serializeProperty( json, "_DeviceName", this._DeviceName);
        json = this.serializeProperty( json, "_Model", this._Model);
        json = this.serializeProperty( json, "_AllOwnedSkus", this._AllOwnedSkus);
        json = this.serializeProperty( json, "_RequestType", this._RequestType);
        json = this.serializeProperty( json, "_Action", this._Action);
        // These three fields pick the JSONArray and JSONObject overloads by their declared types,
        // so only null filters them out. An empty JSONArray is still written, as [].
        json = this.serializeProperty( json, "_Purchases", this._Purchases);
        json = this.serializeProperty( json, "_Downloads", this._Downloads);
        json = this.serializeProperty( json, "_AdditionalData", this._AdditionalData);
        json = this.serializeProperty( json, "_ScreenWidth", this._ScreenWidth);
        json = this.serializeProperty( json, "_ScreenHeight", this._ScreenHeight);
        json = this.serializeProperty( json, "_SessionId", this._SessionId);
        json = this.serializeProperty( json, "_SessionStart", this._SessionStart);
        json = this.serializeProperty( json, "_UserDateTime", this._UserDateTime);
        json = this.serializeProperty( json, "_APGDeviceId", this._APGDeviceId);
        json = this.serializeProperty( json, "_ActionId", this._ActionId);
        json = this.serializeProperty( json, "_ActionToLog", this._ActionToLog);
        json = this.serializeProperty( json, "_ActionToLogAdditionalDetails", this._ActionToLogAdditionalDetails);
        json = this.serializeProperty( json, "_EpisodeId", this._EpisodeId);
        json = this.serializeProperty( json, "_EpisodePosition", this._EpisodePosition);
        json = this.serializeProperty( json, "_Firstname", this._Firstname);
        json = this.serializeProperty( json, "_Lastname", this._Lastname);
        json = this.serializeProperty( json, "_Username", this._Username);
        json = this.serializeProperty( json, "_Password", this._Password);
        json = this.serializeProperty( json, "_PasswordConfirm", this._PasswordConfirm);
        json = this.serializeProperty( json, "_Email", this._Email);
        json = this.serializeProperty( json, "_EmailConfirm", this._EmailConfirm);
        json = this.serializeProperty( json, "_RendezvouLinkingId", this._RendezvouLinkingId);
        json = this.serializeProperty( json, "_DeviceToken", this._DeviceToken);
        json = this.serializeProperty( json, "_SyncData", this._SyncData);
        json = this.serializeProperty( json, "_DeleteData", this._DeleteData);
        return json;
    }


    /**
     * Serializes afresh on each call, so the text reflects the fields and the shared arrays and
     * objects as they are at that moment.
     */
    public String toJSON() {

        return this.toJSONObject().toString();
    }


    /**
     * Puts the string only when HelperMethods.stringHasValue accepts it. A JSONException from put
     * is caught and printed, so that key is simply missing. The object passed in is returned in
     * every case.
     */
    private JSONObject serializeProperty(JSONObject json, String propertyName, String value) {

        if ( HelperMethods.stringHasValue(value) ) {
            try {
                json.put(propertyName, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Filters the array only by null, unlike the String overload, so empty arrays are kept. The
     * array is put by reference.
     */
    private JSONObject serializeProperty(JSONObject json, String propertyName, JSONArray value) {

        if (value != null) {
            try {
                json.put(propertyName, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    /**
     * Stores the nested object by reference, so changes to it before toString is called appear in
     * the text. Only null is filtered.
     */
    private JSONObject serializeProperty(JSONObject json, String propertyName, JSONObject value) {

        if (value != null) {
            try {
                json.put(propertyName, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }


}
