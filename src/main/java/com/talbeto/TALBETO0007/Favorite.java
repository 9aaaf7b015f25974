package com.talbeto.TALBETO0007;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A saved favorite page, kept in favorites.json. The id also names its screenshot and thumbnail
 * files and links it to its TV preview program.
 */
public class Favorite {
    /**
     * Keys are kept short, as in BrowserTabDetails.
     */
    public final static String kJSONId = "id";
    public final static String kJSONUrl = "u";
    public final static String kJSONTitle = "t";

    private String mId;
    private String mUrl;
    private String mTitle;

    public Favorite() {
        this.mId = UUID.randomUUID().toString();
        this.mUrl = "";
        this.mTitle = "";
    }

    public String getId() {
        return this.mId;
    }

    public String getUrl() {
        return this.mUrl;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public String getHost() {
        return HelperMethods.getUrlHost(this.mUrl);
    }

    public String screenShotFilename() {
        return this.getId() + ".jpeg";
    }

    public String thumbnailFilename() {
        return this.getId() + "_thumbnail.jpeg";
    }

    /**
     * Reads the saved JPEG from the internal files dir; null when it is missing.
     */
    public Bitmap getScreenshot(Context context) {
        return BitmapFactory.decodeFile(HelperMethods.AppendToFileDirPath(context, this.screenShotFilename()),
                HelperMethods.getBitmapFactoryOptions());
    }

    public JSONObject toJSonObject() {
        JSONObject rtnMe = new JSONObject();
        try {
            rtnMe.put(kJSONId, this.mId);
            rtnMe.put(kJSONUrl, this.mUrl);
            rtnMe.put(kJSONTitle, this.mTitle);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return rtnMe;
    }

    /**
     * Missing keys get defaults: a new id, an empty URL and title. Returns false when a present
     * value is not a string.
     */
    public boolean UpdateFromJSON(JSONObject pJSONObject) {
        try {
            this.mId = readString(pJSONObject, kJSONId, UUID.randomUUID().toString());
            this.mUrl = readString(pJSONObject, kJSONUrl, "");
            this.mTitle = readString(pJSONObject, kJSONTitle, "");
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static String readString(JSONObject pJSONObject, String key, String fallback) throws JSONException {
        if (!pJSONObject.has(key)) {
            return fallback;
        }
        Object value = pJSONObject.get(key);
        if (!(value instanceof String)) {
            throw new JSONException("Favorite value '" + key + "' is not a string: " + value);
        }
        return (String) value;
    }
}
