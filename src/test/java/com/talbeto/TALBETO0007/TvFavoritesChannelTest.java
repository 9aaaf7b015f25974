/*
 * Tests how HelperMethods keeps the TV favorites channel in step with favorites.json. Each test
 * writes the JSON and, on a TV, calls refreshFavorites. It then reads the channel rows straight
 * from TvContract and the programs through getPreviewPrograms. The tests check that the channel is
 * created once, that programs are inserted, updated in place or deleted as favorites change, that
 * removing a program removes its favorite, and that a phone publishes nothing. The last test
 * covers moving a screenshot from external storage into the files dir.
 */
package com.talbeto.TALBETO0007;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.tv.TvContract;

import androidx.tvprovider.media.tv.PreviewProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The TV favorites channel kept by HelperMethods, and the move of favorites' screenshots. */
@RunWith(RobolectricTestRunner.class)
public class TvFavoritesChannelTest extends AppTestSupport {

    /**
     * Stored in title order, so fa comes first when favorites are loaded.
     */
    private static final String FAVORITES = "[{\"id\":\"fa\",\"u\":\"https://a.example.com/page\",\"t\":\"Alpha\"},"
            + "{\"id\":\"fb\",\"u\":\"https://b.example.com/\",\"t\":\"Bravo\"}]";

    /** Each channel row as {id, internal provider id, browsable, display name}. */
    private List<String[]> channels() {
        List<String[]> rows = new ArrayList<>();
        // Every column is read back as a string, so the browsable flag is compared with "1".
        Cursor c = app.getContentResolver().query(TvContract.Channels.CONTENT_URI, new String[]{TvContract.Channels._ID,
                TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, TvContract.Channels.COLUMN_BROWSABLE,
                TvContract.Channels.COLUMN_DISPLAY_NAME}, null, null, null);
        while (c.moveToNext()) {
            rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
        }
        c.close();
        return rows;
    }

    /** Every published program by its favorite id. */
    private Map<String, PreviewProgram> programs() {
        Map<String, PreviewProgram> byFavorite = new HashMap<>();
        for (PreviewProgram p : HelperMethods.getPreviewPrograms(app, -1)) {
            // put returns the value it replaces, so a second program for the same favorite id
            // fails here.
            assertEquals(null, byFavorite.put(p.getInternalProviderId(), p));
        }
        return byFavorite;
    }

    private static String urlExtra(PreviewProgram p) throws Exception {
        // The program's intent URI must target MainActivityTV with FLAG_ACTIVITY_NO_HISTORY set;
        // the URL travels in the "url" extra.
        Intent intent = Intent.parseUri(p.getIntentUri().toString(), Intent.URI_INTENT_SCHEME);
        assertEquals(MainActivityTV.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        return intent.getStringExtra("url");
    }

    @Test
    public void refreshPublishesTheFavoritesChannelWithAProgramPerFavorite() throws Exception {
        // Without this the refresh publishes nothing, as the phone test shows.
        setTV(true);
        writeFile("favorites.json", FAVORITES);
        HelperMethods.refreshFavorites(app);

        List<String[]> channels = channels();
        assertEquals(1, channels.size());
        assertEquals(HelperMethods.FAVORITES_CHANNEL_ID_LABEL, channels.get(0)[1]);
        assertEquals("1", channels.get(0)[2]);
        assertEquals(app.getString(R.string.favorites_title), channels.get(0)[3]);

        Map<String, PreviewProgram> programs = programs();
        assertEquals(2, programs.size());
        // The channel's _ID was read as a string, and each program must point to it.
        long channelId = Long.parseLong(channels.get(0)[0]);
        assertEquals(channelId, programs.get("fa").getChannelId());
        assertEquals(channelId, programs.get("fb").getChannelId());
        assertEquals("Alpha", programs.get("fa").getTitle());
        assertEquals("Bravo", programs.get("fb").getTitle());
        assertEquals("https://a.example.com/page", urlExtra(programs.get("fa")));
        assertEquals("https://b.example.com/", urlExtra(programs.get("fb")));
    }

    @Test
    public void secondRefreshDeletesTheRemovedFavoritesProgramAndUpdatesTheOtherInPlace() throws Exception {
        setTV(true);
        writeFile("favorites.json", FAVORITES);
        HelperMethods.refreshFavorites(app);
        // Bravo's row id before the second refresh, used to show that its row is updated rather
        // than replaced.
        long bravoProgram = programs().get("fb").getId();

        writeFile("favorites.json", "[{\"id\":\"fb\",\"u\":\"https://b.example.com/new\",\"t\":\"Bravo renamed\"}]");
        HelperMethods.refreshFavorites(app);

        // The second refresh reuses the channel instead of adding another.
        assertEquals(1, channels().size());
        Map<String, PreviewProgram> programs = programs();
        assertEquals(1, programs.size());
        // The same row id means the title and URL changed in place.
        assertEquals(bravoProgram, programs.get("fb").getId());
        assertEquals("Bravo renamed", programs.get("fb").getTitle());
        assertEquals("https://b.example.com/new", urlExtra(programs.get("fb")));
    }

    @Test
    public void removeProgramRemovesOnlyTheFavoriteBehindAKnownProgram() throws Exception {
        setTV(true);
        writeFile("favorites.json", FAVORITES);
        HelperMethods.refreshFavorites(app);

        // 9999 is not a published program here, so no favorite may be removed.
        HelperMethods.removeProgram(app, 9999);
        assertEquals(2, HelperMethods.LoadFavorites(app).size());

        // Removing alpha's program should drop alpha from favorites.json too.
        HelperMethods.removeProgram(app, programs().get("fa").getId());
        List<Favorite> left = HelperMethods.LoadFavorites(app);
        assertEquals(1, left.size());
        assertEquals("fb", left.get(0).getId());
    }

    @Test
    public void onAPhoneRefreshPublishesNothing() throws Exception {
        writeFile("favorites.json", FAVORITES);
        HelperMethods.refreshFavorites(app);

        assertTrue(channels().isEmpty());
        assertTrue(HelperMethods.getPreviewPrograms(app, -1).isEmpty());
    }

    @Test
    public void moveFavoritesImagesBringsTheScreenshotInsideOverAnOlderCopy() throws Exception {
        writeFile("favorites.json", FAVORITES);
        // This text cannot be decoded, so the inside file yields no screenshot until the real JPEG
        // replaces it.
        writeFile("fa.jpeg", "stale, not an image");
        File outside = new File(app.getExternalFilesDir(""), "fa.jpeg");
        FileOutputStream out = new FileOutputStream(outside);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();

        HelperMethods.MoveFavoritesImages(app);

        // The move deletes the outside copy.
        assertFalse(outside.exists());
        Favorite alpha = HelperMethods.LoadFavorites(app).get(0);
        assertEquals("fa", alpha.getId());
        // A non-null bitmap shows that the decodable JPEG replaced the stale file.
        assertNotNull(alpha.getScreenshot(app));
    }
}
