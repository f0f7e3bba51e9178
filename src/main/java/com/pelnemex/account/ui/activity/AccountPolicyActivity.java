/*
 * Shows a web page in a FixedWebView, using the title and URL from the intent's "title_key" and
 * "url_key" extras. onCreate reads the extras and binds the views. initViews then attaches
 * PolicyWebViewClient before loadUrl runs, so the client is in place when the first page starts.
 * The client shows the progress bar while a page loads and hides it when the load finishes. On an
 * SSL error it shows a dialog offering continue or cancel.
 */
package com.pelnemex.account.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.paroz.barnert.R;
import app.login.nav.ActivityNavigator;
import com.pelnemex.lightpdf.tools.StatusBarUtil;
import app.ui.titlebar.TitleBarHolder;

import com.pelnemex.lightpdf.ui.widget.FixedWebView;

public class AccountPolicyActivity extends AppCompatActivity {
    /**
     * An inner class so it can reach progressBar and activity, both set in onCreate before the
     * client is attached.
     */
    public class PolicyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The dialog is built on the activity, since a dialog needs an activity context;
            // continue calls proceed, and both cancel and the back key call cancel.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.account_ssl_alert);
            builder.setPositiveButton(R.string.account_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton(R.string.account_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the back key's release is handled, and returning true consumes it so
                    // the default back handling does not also run.
                    if (event.getAction() == KeyEvent.ACTION_UP &&
                            keyCode == KeyEvent.KEYCODE_BACK) {
                        handler.cancel();
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            builder.create().show();
            handler.cancel();
        }
    }
    /**
     * pageUrl and pageTitle stay null when the intent lacks the matching extras.
     */
    private String pageUrl;

    private FixedWebView webView;
    private ProgressBar progressBar;
    private Activity activity;
    private TitleBarHolder titleBar;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closePage();
        }
    };
    private String pageTitle;

    private void closePage() {
        ActivityNavigator.finishWithAnimation(AccountPolicyActivity.this);
    }

    private void initViews() {
        StatusBarUtil.setup(this, true);

        titleBar.leftIcon.setOnClickListener(backClickListener);
        titleBar.rightText.setVisibility(View.INVISIBLE);
        titleBar.titleText.setVisibility(View.VISIBLE);
        titleBar.titleText.setText(pageTitle);
        webView.setWebViewClient(new PolicyWebViewClient());
    }

    private void loadUrl() {
        webView.loadUrl(pageUrl);
    }

    /**
     * Must run before initViews, which puts pageTitle in the title bar, and before loadUrl, which
     * uses pageUrl.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            pageTitle = intent.getStringExtra("title_key");
            pageUrl = intent.getStringExtra("url_key");
        }
    }

    /**
     * Back closes the page right away, even when the web view has pages in its history.
     */
    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_account_policy);
        readIntent();
        titleBar = TitleBarHolder.create(findViewById(R.id.rl_title_layout));
        webView = findViewById(R.id.fwv_webView);
        progressBar = findViewById(R.id.pb_progressBar);

        initViews();
        loadUrl();
    }
}
