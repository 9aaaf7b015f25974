/*
 * Starts the app in a fixed order: settings, then HelperMethods setup, the introductory-offer
 * service request, and the favorites image move and refresh. After that it configures the WebView
 * and only then loads a page. Each request is checked against the blocked-host list using the
 * ad-blocking setting of the current page URL. The tabs and favorites buttons both go through
 * showList, which remembers the adapter. The adapter's callbacks change the shared list, save it,
 * and notify that remembered adapter so the open dialog redraws.
 */
package com.talbeto.TALBETO0007;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * The app's start on phones and TVs: loads the settings and stored values, starts billing and the
 * service request, shows the page in a WebView that blocks listed ad hosts, and offers the tabs
 * and favorites dialogs.
 */
public class MainActivityTV extends APGActivity implements BrowserTabsUpdateListener, BrowserFavoritesUpdateListener {

    private APGAppSettings mAppSettings;
    private WebView mWebView;
    /**
     * Page whose ad-blocking setting governs requests. loadPage sets it before loading, and
     * onPageStarted updates it for redirects and link clicks.
     */
    private String mPageUrl;
    private ArrayList<Favorite> mFavorites;
    /**
     * Adapter of the most recently shown dialog; the close and delete callbacks notify it.
     */
    private RecyclerView.Adapter mDialogAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created first because the setup and the service request both read it.
        mAppSettings = new APGAppSettings(this);
        HelperMethods.setup(this, mAppSettings);
        HelperMethods.sendServiceRequest(this, mAppSettings, "introductoryoffer", "introductoryoffer", null,
                HelperMethods.getAdditionalDetails(this, mAppSettings));
        HelperMethods.MoveFavoritesImages(this);
        HelperMethods.refreshFavorites(this);

        mWebView = findViewById(R.id.webView);
        // Set before the first loadUrl so that the first page is fetched with this user agent.
        mWebView.getSettings().setUserAgentString(HelperMethods.getUserAgent(mAppSettings));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mPageUrl = url;
                // Every started page is saved, so the next launch without a "url" extra resumes
                // there.
                mAppSettings.setLastPage(url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // A listed host is answered empty unless ad blocking is off for the page shown.
                if (mAppSettings.hostIsBlocked(request.getUrl().getHost()) && !mAppSettings.urlAdBlockingIsDisabled(mPageUrl)) {
                    // Returns an empty body so the blocked resource is not fetched. Returning null
                    // lets the WebView load the request normally.
                    return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
                }
                return null;
            }
        });

        String url = getIntent().getStringExtra("url");
        // A "url" intent extra takes priority over the saved last page.
        loadPage(HelperMethods.stringHasValue(url) ? url : mAppSettings.getLastPage());

        findViewById(R.id.buttonTabs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog dialog = new AlertDialog.Builder(MainActivityTV.this).setTitle(R.string.tabs).create();
                // The dialog works directly on the static mTabs list shared through APGActivity.
                showList(dialog, new BrowserTabsAdapter(MainActivityTV.this, mTabs, MainActivityTV.this, mAppSettings, dialog));
            }
        });
        findViewById(R.id.buttonFavorites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloaded from storage on each open, so the list the delete callback saves
                // matches the file.
                mFavorites = HelperMethods.LoadFavorites(MainActivityTV.this);
                AlertDialog dialog = new AlertDialog.Builder(MainActivityTV.this).setTitle(R.string.favorites_title).create();
                showList(dialog, new BrowserFavoritesAdapter(MainActivityTV.this, mFavorites, MainActivityTV.this, mAppSettings, dialog));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        APGInAppPurchaseManager.onResume(this);
    }

    private void loadPage(String url) {
        mPageUrl = url;
        mWebView.loadUrl(url);
    }

    private void showList(AlertDialog dialog, RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        mDialogAdapter = adapter;
        dialog.setView(list);
        dialog.show();
    }

    @Override
    public void onOpenTab(int position, BrowserTabDetails pTab, AlertDialog pDialog) {
        // The tab is selected by its index in the shared list, not by adapter position; a tab
        // missing from mTabs gives -1.
        mAppSettings.setSelectedTab(mTabs.indexOf(pTab));
        pDialog.dismiss();
    }

    @Override
    public void onCloseTab(int position, BrowserTabDetails pTab, AlertDialog pDialog) {
        // The tab is removed, the list is saved, and only then is the adapter notified so the row
        // disappears.
        HelperMethods.deleteTab(this, mTabs, pTab);
        HelperMethods.SaveTabs(this, mTabs);
        mDialogAdapter.notifyDataSetChanged();
    }

    @Override
    public void onOpenFavorite(int position, Favorite pFavorite, AlertDialog pDialog) {
        loadPage(pFavorite.getUrl());
        pDialog.dismiss();
    }

    @Override
    public void onDeleteFavorite(int position, Favorite pFavorite, AlertDialog pDialog) {
        HelperMethods.deleteFavorite(this, mFavorites, pFavorite);
        HelperMethods.SaveFavorites(this, mFavorites);
        // Runs after the save, so the refresh reads the updated list.
        HelperMethods.refreshFavorites(this);
        mDialogAdapter.notifyDataSetChanged();
    }
}
