/*
 * Receives open and close taps from the tabs list, with index, tab and dialog.
 */
package com.talbeto.TALBETO0007;

import android.app.AlertDialog;

public interface BrowserTabsUpdateListener {
    public void onOpenTab(int position, BrowserTabDetails pTab, AlertDialog pDialog);
    public void onCloseTab(int position, BrowserTabDetails pTab, AlertDialog pDialog);
}
