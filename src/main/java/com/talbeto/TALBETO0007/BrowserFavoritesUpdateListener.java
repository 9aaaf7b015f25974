/*
 * Receives open and delete taps from the favorites list, with index, item and dialog.
 */
package com.talbeto.TALBETO0007;

import android.app.AlertDialog;

public interface BrowserFavoritesUpdateListener {
    public void onDeleteFavorite(int position, Favorite pFavorite, AlertDialog pDialog);
    public void onOpenFavorite(int position, Favorite pFavorite, AlertDialog pDialog);
}
