/*
 * Robolectric tests of HelperMethods and Constants, each starting from the reset state and service
 * that AppTestSupport provides. They cover saving a bitmap to the image gallery, the summary of
 * local state sent with service requests, URL and time conversions, reading files and content
 * URIs, and device details, platform names and opening a URL.
 */
package com.talbeto.TALBETO0007;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest extends AppTestSupport {

    @Test
    public void saveBitmapWritesAGalleryImage() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);

        Uri uri = HelperMethods.saveBitmap(app, bitmap, Bitmap.CompressFormat.PNG, "image/png", "page.png");

        // The image is stored in the shared external images collection rather than in app files.
        assertTrue(uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        byte[] png = new byte[4];
        InputStream in = app.getContentResolver().openInputStream(uri);
        assertEquals(4, in.read(png));
        in.close();
        // These four bytes open every PNG file, so they show that the stored bytes are the
        // PNG-compressed bitmap.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, png);
    }

    @Test
    public void additionalDetailsSummariseLocalStateAndLeaveOutUnsetBillingCodes() throws Exception {
        // The expected historycount of 7 is the sum of the two tabs' "h" values, 3 + 4.
        writeFile("tabs.json", "[{\"id\":\"t1\",\"c\":1,\"h\":3},{\"id\":\"t2\",\"c\":2,\"h\":4}]");
        writeFile("favorites.json", "[{\"id\":\"f1\",\"u\":\"https://a.example.com/\",\"t\":\"A\"}]");
        APGAppSettings settings = new APGAppSettings(app);
        // Only the billing code is set, so the products code must be left out rather than sent as
        // a default.
        settings.setBillingResponseCode(0);

        JSONObject details = HelperMethods.getAdditionalDetails(app, settings);

        assertEquals(2, details.getInt("tabcount"));
        assertEquals(1, details.getInt("favoritecount"));
        assertEquals(7, details.getInt("historycount"));
        assertEquals(0, details.getInt("billingresponsecode"));
        assertFalse(details.has("billingresponsecodeproducts"));
        // With no search engine stored, the summary reports "google".
        assertEquals("google", details.getString("searchengine"));
    }

    @Test
    public void urlAndTimeConversions() {
        assertEquals("www.example.com", HelperMethods.getUrlHost("https://www.example.com/a/b?c=d"));
        assertEquals("/a/b", HelperMethods.getUrlPath("https://www.example.com/a/b?c=d"));
        // A URL without a host gives null, while a URL that cannot be parsed gives an empty path.
        assertNull(HelperMethods.getUrlHost("about:blank"));
        assertEquals("", HelperMethods.getUrlPath("http://bad host/"));
        // Milliseconds to stored seconds truncates: 12999 becomes "12". Reading back drops the
        // fraction: "12.9" becomes 12000.
        assertEquals("12", HelperMethods.convertDateTimeLongForCloudStorage(12999));
        assertEquals(12000, HelperMethods.convertToDateTimeLongFromCloudStorage("12.9"));
        assertTrue(HelperMethods.Timezone().startsWith(java.util.TimeZone.getDefault().getID() + " ("));
        assertTrue(HelperMethods.convertTime(0).length() > 0);
    }

    @Test
    public void filesAndContentAreRead() throws Exception {
        // A missing file gives null rather than an exception.
        assertNull(HelperMethods.readBinaryFile(app, "missing.bin"));
        writeFile("data.bin", "abc");
        assertArrayEquals("abc".getBytes("UTF-8"), HelperMethods.readBinaryFile(app, "data.bin"));
        writeFile("lines.txt", "a\nb\n");
        // The trailing newline of the file is not kept.
        assertEquals("a\nb", HelperMethods.readFromFile(app, "lines.txt"));

        Uri uri = Uri.parse("content://com.example.docs/1");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("a\r\nb".getBytes("UTF-8")));
        // Content is read line by line: "\r\n" becomes "\n" and every line, the last included,
        // ends with "\n".
        assertEquals("a\nb\n", HelperMethods.readContentToString(app, uri));
    }

    @Test
    public void deviceDetailsAndPlatform() {
        // Version name followed by the version code in parentheses.
        assertEquals("3.0.3 (25)", HelperMethods.appVersion(app));
        assertEquals(android.os.Build.MODEL, HelperMethods.DeviceName(app));
        assertEquals(HelperMethods.ScreenWidth(app) + " x " + HelperMethods.ScreenHeight(app), HelperMethods.ScreenDimension(app));
        assertEquals("Google", Constants.platForm2(app));
        setTV(true);
        // The same call gives a different name once the UI mode is switched to TV.
        assertEquals("Android TV", Constants.platForm2(app));

        Activity activity = Robolectric.setupActivity(Activity.class);
        HelperMethods.openURL(activity, "https://www.example.com/");
        // openURL hands the URL to another app through an ACTION_VIEW intent, with the URL as the
        // intent data.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.example.com/", started.getDataString());
    }
}
