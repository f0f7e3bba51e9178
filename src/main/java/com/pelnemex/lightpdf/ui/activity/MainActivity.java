/*
 * Starts the app on a local web page and links that page to the native side. It forwards the
 * account manager's login results to the delegate and shows the terms dialog when asked to. It
 * also delivers picker results and back presses to the delegate's WebView.
 */
package com.pelnemex.lightpdf.ui.activity;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import app.core.common.LanguageUtil;
import app.core.common.callback.ResultCallback;
import com.pelnemex.lightpdf.c.AccountManager;
import com.pelnemex.lightpdf.dialog.TermsDialog;
import com.pelnemex.lightpdf.page.HomeActivity;
import com.pelnemex.mvpframe.presenter.PresenterActivity;

/**
 * The launcher: shows the start page in the delegate's WebView and hands it what comes back from
 * the native screens (picked files, a native login).
 */
public class MainActivity extends PresenterActivity<HomeActivity> {

    /** The asset folder of the start page, as onWebJump names pages. */
    public static final String START_PAGE = "home";
    /**
     * The request code the picker is started with. onActivityResult ignores results for any other
     * code.
     */
    public static final int REQUEST_FILE_SELECT = 1;

    @Override
    protected Class<HomeActivity> getDelegateClass() {
        return HomeActivity.class;
    }

    @Override
    protected void onDelegateCreated() {
        super.onDelegateCreated();
        AccountManager.getInstance().setLoginCallback(new ResultCallback<String>() {
            @Override
            public void onResult(String data) {
                if (delegate != null) {
                    // The login data string is passed to the delegate unchanged.
                    delegate.onLoginSuccess(data);
                }
            }
        });
        // The route and the language travel in the URL fragment: index.html#home?lang= followed by
        // whatever LanguageUtil returns.
        delegate.webView.loadUrl("file:///android_asset/" + START_PAGE + "/index.html#home?lang="
                + LanguageUtil.getLanguage());
        if (TermsDialog.TermsFlags.shouldShowTerms(this)) {
            new TermsDialog(this).show();
        }
    }

    /**
     * Back to the page: it refreshes its VIP state (the user may have logged in or paid).
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        delegate.refreshVipState();
    }

    /**
     * The picker's result goes to the page's file input: the chosen files' Uris, or none.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests, and results that arrive when no file input is waiting, are
        // dropped.
        if (requestCode != REQUEST_FILE_SELECT || delegate.filePathCallback == null) {
            return;
        }
        // A cancel, a missing data Intent or an empty answer hands the page an empty array, not
        // null.
        Uri[] uris = new Uri[0];
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            // ClipData is read first because it holds every file. getData() is the fallback for an
            // answer with a single Uri.
            if (clip != null) {
                uris = new Uri[clip.getItemCount()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = clip.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                uris = new Uri[]{data.getData()};
            }
        }
        delegate.filePathCallback.onReceiveValue(uris);
        // Cleared after use so the same callback is never answered twice.
        delegate.filePathCallback = null;
    }

    /**
     * The back key goes back in the page while it can.
     */
    @Override
    public void onBackPressed() {
        if (delegate.webView.canGoBack()) {
            delegate.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
