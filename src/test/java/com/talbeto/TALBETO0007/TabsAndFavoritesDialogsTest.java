/*
 * Tests the start screen's Tabs and Favorites dialogs. Each test writes tabs.json or
 * favorites.json, and any screenshot files, into the app's files dir before building
 * MainActivityTV, so the activity finds them when it starts. It then clicks a toolbar button and
 * inspects the RecyclerView that the newest dialog shows. Cards are found by view ids offset by
 * adapter position, so the list must be measured and laid out before any lookup. Taps on card
 * parts are then checked against the stored selected tab, the files left on disk, the rewritten
 * JSON, the loaded URL and, on a TV, the published preview programs.
 */
package com.talbeto.TALBETO0007;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.tvprovider.media.tv.PreviewProgram;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start's Tabs and Favorites dialogs: cards shown, opened and closed through MainActivityTV. */
@RunWith(RobolectricTestRunner.class)
public class TabsAndFavoritesDialogsTest extends AppTestSupport {

    /**
     * Three tabs stored oldest first, with created times 1000, 2000 and 3000, so list position and
     * stored index agree for t0, t1 and t2.
     */
    private static final String TABS = "[{\"id\":\"t0\",\"c\":1000,\"h\":1},{\"id\":\"t1\",\"c\":2000,\"h\":2},{\"id\":\"t2\",\"c\":3000,\"h\":0}]";
    // Stored out of title order: the dialog lists them by title.
    private static final String FAVORITES = "[{\"id\":\"fb\",\"u\":\"https://b.example.com/\",\"t\":\"Bravo\"},"
            + "{\"id\":\"fa\",\"u\":\"https://a.example.com/page\",\"t\":\"alpha\"}]";

    /**
     * setup() runs the activity through create, start and resume; the intent carries no "url"
     * extra.
     */
    private MainActivityTV start() {
        return Robolectric.buildActivity(MainActivityTV.class, new Intent(app, MainActivityTV.class)).setup().get();
    }

    /**
     * The click may post its work, so the main looper is idled before the newest dialog is read.
     * Its content view is the list itself.
     */
    private RecyclerView openDialog(MainActivityTV activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Without idling, getLatestDialog could still be null or an older dialog.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = (RecyclerView) shadowOf(dialog).getView();
        // Before a layout pass the list has no view holders, and card() would fail on a null
        // holder.
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        // Exact sizes of 4000 by 2000 are large enough for every card here, so all of them are
        // bound; the tests rely on this when they count children.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 2000);
    }

    /** The card's view the adapter re-ided to baseId + position. */
    private static View card(RecyclerView list, int position, int baseId) {
        // A position with no laid-out holder throws a NullPointerException here rather than
        // failing the assertion.
        View view = list.findViewHolderForAdapterPosition(position).itemView.findViewById(baseId + position);
        assertNotNull(view);
        return view;
    }

    /** The favorite card's title is shown under its screenshot, inside the card, and the card has no check. */
    private static void assertFavoriteCardReadable(RecyclerView list, int position) {
        View card = list.findViewHolderForAdapterPosition(position).itemView;
        View image = card(list, position, R.id.rrrr);
        View title = card(list, position, R.id.FavoriteTitle);
        assertTrue(title.getHeight() > 0);
        // Offsets are measured from the card's top edge, so the title must start at or below the
        // image's bottom edge.
        assertTrue(top(title, card) >= top(image, card) + image.getHeight());
        // The title's bottom edge must also fit within the card's height.
        assertTrue(top(title, card) + title.getHeight() <= card.getHeight());
        assertEquals(View.GONE, card(list, position, R.id.CCCC).getVisibility());
    }

    /**
     * Sums each view's top offset while walking up the parents until the card. For example, a
     * title at 10 inside a layout at 100 gives 110. The view must sit inside the card, because the
     * loop stops only when it reaches it.
     */
    private static int top(View view, View card) {
        int top = 0;
        for (View v = view; v != card; v = (View) v.getParent()) {
            top += v.getTop();
        }
        return top;
    }

    private void writeJpeg(File file) throws Exception {
        // A real, decodable JPEG is written, so a screenshot read from it becomes a bitmap. The
        // assertion on the tab image depends on this.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
    }

    @Test
    public void tabsDialogChecksTheSelectedTabAndOpeningAnotherSelectsItAndDismisses() throws Exception {
        writeFile("tabs.json", TABS);
        writeJpeg(new File(app.getFilesDir(), "t1.jpeg"));
        // Stored before start(), so the dialog opens with tab 1 as the selection.
        new APGAppSettings(app).setSelectedTab(1);
        MainActivityTV activity = start();

        RecyclerView list = openDialog(activity, R.id.buttonTabs);
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals("check of tab " + i, i == 1 ? View.VISIBLE : View.GONE, card(list, i, R.id.CCCC).getVisibility());
        }
        // Only t1 has a screenshot file, and its card is expected to show it as a bitmap drawable.
        assertNotNull(((BitmapDrawable) ((ImageView) card(list, 1, R.id.rrrr)).getDrawable()).getBitmap());

        // Opening tab 2 should both store index 2 and close the dialog.
        card(list, 2, R.id.rrrr).performClick();
        assertEquals(2, new APGAppSettings(app).getSelectedTab());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closingATabDeletesItsFilesAndRewritesTabsJsonWithoutIt() throws Exception {
        writeFile("tabs.json", TABS);
        writeJpeg(new File(app.getFilesDir(), "t0.jpeg"));
        // The tab's saved browser state file, which should be deleted along with its screenshot.
        writeFile("t0_browserstate.txt", "state");
        MainActivityTV activity = start();

        RecyclerView list = openDialog(activity, R.id.buttonTabs);
        // Captured before the close, while this view still belongs to position 1.
        View t1 = card(list, 1, R.id.rrrr);
        card(list, 0, R.id.xxxx).performClick();
        // A tap on a card not yet rebound since the close opens nothing, not the tab after it.
        t1.performClick();
        // No tab was selected before, so 0 here shows that the stale tap selected nothing.
        assertEquals(0, new APGAppSettings(app).getSelectedTab());
        // Laid out again so the list applies the removal before its children are counted.
        layout(list);

        assertFalse(new File(app.getFilesDir(), "t0.jpeg").exists());
        assertFalse(new File(app.getFilesDir(), "t0_browserstate.txt").exists());
        JSONArray saved = new JSONArray(HelperMethods.readTabsFromFile(app));
        assertEquals(2, saved.length());
        assertEquals("t1", saved.getJSONObject(0).getString("id"));
        assertEquals("t2", saved.getJSONObject(1).getString("id"));
        assertEquals(2, list.getChildCount());
        // Closing a tab leaves the dialog open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void favoritesDialogListsTitlesInOrderAndOpeningOneLoadsItsUrl() throws Exception {
        // The stored order puts Bravo first. A case-sensitive sort would keep it first, because
        // uppercase letters sort before lowercase ones, but the test expects alpha first.
        writeFile("favorites.json", FAVORITES);
        MainActivityTV activity = start();

        RecyclerView list = openDialog(activity, R.id.buttonFavorites);
        // On a phone the card's root is a RelativeLayout; the TV test expects a LinearLayout.
        assertTrue(list.getChildAt(0).findViewById(R.id.RelativeLayoutCard) instanceof RelativeLayout);
        assertEquals("alpha", ((TextView) card(list, 0, R.id.FavoriteTitle)).getText().toString());
        assertEquals("Bravo", ((TextView) card(list, 1, R.id.FavoriteTitle)).getText().toString());
        assertEquals(View.VISIBLE, card(list, 0, R.id.FavoriteTitle).getVisibility());
        assertFavoriteCardReadable(list, 0);

        // Tapping the image opens the favorite: its URL should load in the web view and the dialog
        // should close.
        card(list, 0, R.id.rrrr).performClick();
        assertEquals("https://a.example.com/page", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closingAFavoriteDeletesItsFilesAndRewritesFavoritesJsonWithoutIt() throws Exception {
        writeFile("favorites.json", FAVORITES);
        writeJpeg(new File(app.getFilesDir(), "fa.jpeg"));
        // The content does not matter here; only whether the file still exists is checked.
        writeFile("fa_thumbnail.jpeg", "thumb");
        MainActivityTV activity = start();
        // Written after the start, which moves outside images in.
        File outside = new File(app.getExternalFilesDir(""), "fa_thumbnail.jpeg");
        // createNewFile returns false if the file already exists, so this also proves that start()
        // left nothing there.
        assertTrue(outside.createNewFile());

        RecyclerView list = openDialog(activity, R.id.buttonFavorites);
        View bravo = card(list, 1, R.id.rrrr);
        card(list, 0, R.id.xxxx).performClick();
        // Tapped before the list is laid out again, as in the tab test.
        bravo.performClick();
        layout(list);

        assertFalse(new File(app.getFilesDir(), "fa.jpeg").exists());
        assertFalse(new File(app.getFilesDir(), "fa_thumbnail.jpeg").exists());
        assertFalse(outside.exists());
        JSONArray saved = new JSONArray(HelperMethods.readFavoritesFromFile(app));
        assertEquals(1, saved.length());
        assertEquals("fb", saved.getJSONObject(0).getString("id"));
        // After relayout only Bravo's card remains, now at position 0.
        assertEquals(1, list.getChildCount());
        assertEquals("Bravo", ((TextView) card(list, 0, R.id.FavoriteTitle)).getText().toString());
    }

    @Test
    public void onATvBothDialogsShowTvCardsAndClosingAFavoriteDropsItsProgram() throws Exception {
        writeFile("tabs.json", TABS);
        writeFile("favorites.json", FAVORITES);
        // Set before start(), so the activity and the dialogs see a TV.
        setTV(true);
        MainActivityTV activity = start();

        RecyclerView tabs = openDialog(activity, R.id.buttonTabs);
        assertEquals(3, tabs.getChildCount());
        assertTrue(tabs.getChildAt(0).findViewById(R.id.RelativeLayoutCard) instanceof LinearLayout);
        // No selected tab was stored, and tab 0 is expected to carry the check.
        assertEquals(View.VISIBLE, card(tabs, 0, R.id.CCCC).getVisibility());
        // The tabs dialog is closed before the favorites dialog is opened.
        ShadowDialog.getLatestDialog().dismiss();

        RecyclerView favorites = openDialog(activity, R.id.buttonFavorites);
        assertEquals(2, favorites.getChildCount());
        assertTrue(favorites.getChildAt(0).findViewById(R.id.RelativeLayoutCard) instanceof LinearLayout);
        assertEquals("alpha", ((TextView) card(favorites, 0, R.id.FavoriteTitle)).getText().toString());
        assertFavoriteCardReadable(favorites, 0);

        // Closing a favorite on a TV also takes its program off the favorites channel.
        assertEquals(2, HelperMethods.getPreviewPrograms(app, -1).size());
        // Closes alpha, whose card sorts first.
        card(favorites, 0, R.id.xxxx).performClick();
        List<PreviewProgram> programs = HelperMethods.getPreviewPrograms(app, -1);
        assertEquals(1, programs.size());
        // The remaining program belongs to Bravo, found by its internal provider id.
        assertEquals("fb", programs.get(0).getInternalProviderId());
    }
}
