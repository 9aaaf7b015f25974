package com.talbeto.TALBETO0007;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Base of the app's activities. Holds the open tabs shared across the app and the orders that
 * favorites and tabs are kept in.
 */
public class APGActivity extends Activity {

    public static ArrayList<BrowserTabDetails> mTabs = new ArrayList<>();

    public static class FavoriteTitleComparator implements Comparator<Favorite> {
        @Override
        public int compare(Favorite lhs, Favorite rhs) {
            return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
        }
    }

    /**
     * Oldest tab first.
     */
    public static class TabCreatedComparator implements Comparator<BrowserTabDetails> {
        @Override
        public int compare(BrowserTabDetails lhs, BrowserTabDetails rhs) {
            return Long.compare(lhs.getCreated(), rhs.getCreated());
        }
    }
}
