/*
 * Holds the metadata of one tab: a random id, its creation time in milliseconds and a history
 * count. The id also names the tab's screenshot file and state file in app-private storage.
 * toJSONObject and UpdateFromJSON round-trip the three fields under short keys. updateScreenshot
 * writes a JPEG that getScreenshot later decodes from disk.
 */
package com.talbeto.TALBETO0007;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.FileOutputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserTabDetails {
    public final static String kJSONId = "id";
    public final static String kJSONCreated = "c";
    public final static String kJSONHistoryCount = "h";

    private long mCreated;
    private int mHistoryCount;
    private Bitmap mScreenshot;
    private String mId;

    /**
     * The id is assigned before updateScreenshot runs, because the screenshot file name is derived
     * from it.
     */
    public BrowserTabDetails(Context context, Bitmap pScreenshot) {
        this.mCreated = System.currentTimeMillis();
        this.mId = UUID.randomUUID().toString();
        this.mScreenshot = pScreenshot;
        this.mHistoryCount = 0;

        updateScreenshot(context, pScreenshot);
    }

    public BrowserTabDetails() {
        this.mCreated = System.currentTimeMillis();
        this.mId = UUID.randomUUID().toString();
        this.mHistoryCount = 0;
    }

    public int getHistoryCount() {
        return this.mHistoryCount;
    }

    public void setHistoryCount(int pCount) {
        this.mHistoryCount = pCount;
    }

    /**
     * Creates an id if none is set, so the file names built below always have one. Once set, the
     * id stays the same.
     */
    public String getId() {
        if (this.mId == null) {
            this.mId = UUID.randomUUID().toString();
        }
        return this.mId;
    }

    /**
     * Decodes from disk on every call and returns whatever BitmapFactory gives, which is null when
     * the file is missing or can't be decoded.
     */
    public Bitmap getScreenshot(Context context) {
        return BitmapFactory.decodeFile(HelperMethods.AppendToFileDirPath(context, this.screenShotFilename()),
                HelperMethods.getBitmapFactoryOptions());
    }

    /**
     * Both file names come from the id: an id X gives X.jpeg and X_browserstate.txt. Changing the
     * id therefore detaches the tab from its existing files.
     */
    public String screenShotFilename() {
        return this.getId() + ".jpeg";
    }

    public String browserStateFilename() {
        return this.getId() + "_browserstate.txt";
    }

    /**
     * Each put has its own try, so one failure does not drop the remaining keys. Errors are
     * reported to Crashlytics and the partial object is still returned.
     */
    public JSONObject toJSONObject() {
        JSONObject rtnMe;

        rtnMe = new JSONObject();
        try {
            rtnMe.put(kJSONId, this.mId);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        try {
            rtnMe.put(kJSONCreated, this.mCreated);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        try{
            rtnMe.put(kJSONHistoryCount, this.mHistoryCount);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return rtnMe;
    }

    public long getCreated() {
        return mCreated;
    }

    /**
     * Missing keys fall back to a new id, the current time and 0. A value that is present but of
     * the wrong type, such as a non-numeric "c", throws JSONException and the method returns
     * false. Fields assigned before the failure keep their new values, and later ones keep their
     * old values.
     */
    public boolean UpdateFromJSON(JSONObject pJSONObject) {
        try {
            if (pJSONObject.has(kJSONId)) {
                this.mId = pJSONObject.getString(kJSONId);
            } else {
                this.mId = UUID.randomUUID().toString();
            }
            if (pJSONObject.has(kJSONCreated)) {
                this.mCreated = pJSONObject.getLong(kJSONCreated);
            } else {
                this.mCreated = System.currentTimeMillis();
            }
            if (pJSONObject.has(kJSONHistoryCount)) {
                this.mHistoryCount = pJSONObject.getInt(kJSONHistoryCount);
            } else {
                this.mHistoryCount = 0;
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance()
                    .recordException(e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes a JPEG at quality 10 of 100 into app-private storage, overwriting any earlier
     * screenshot for this id. Failures are recorded to Crashlytics, and the method returns
     * normally either way.
     */
    public void updateScreenshot(Context context, Bitmap pPageScreenshot) {
        try {
            // Begin and end breadcrumbs bracket the write in the Crashlytics log, so a crash
            // between them points to the save.
            FirebaseCrashlytics.getInstance()
                    .log("Begin save BrowserTabDetails screenshot");

            FileOutputStream out = context.openFileOutput(this.screenShotFilename(), Context.MODE_PRIVATE);
            if (out != null) {
                pPageScreenshot.compress(Bitmap.CompressFormat.JPEG, 10, out);
                out.close();
            }

            FirebaseCrashlytics.getInstance()
                    .log("End save BrowserTabDetails screenshot");
        } catch(Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

}
