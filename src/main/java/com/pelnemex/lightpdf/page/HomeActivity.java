/*
 * Hosts a web page in a WebView and connects it to native code. initData binds the views,
 * configures the WebView through WebViewHelper and exposes a JsBridge as account. It also appends
 * " PDF Converter" to the user agent and hands the WebView to PaymentManager. Native events reach
 * the page through evaluateJavascript with guarded window calls, so a page without that function
 * just gets null. The inner clients show the progress bar while a page loads and open network
 * downloads in an outside viewer. They also send file chooser requests to FileSelectActivity and
 * keep the page's callback in filePathCallback.
 */
package com.pelnemex.lightpdf.page;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.lightpdf.c.PaymentManager;
import com.pelnemex.lightpdf.image.WebViewHelper;
import com.pelnemex.lightpdf.ui.activity.FileSelectActivity;
import com.pelnemex.lightpdf.ui.activity.MainActivity;
import com.pelnemex.lightpdf.ui.widget.FixedWebView;
import com.paroz.barnert.R;
import app.common.MainHandler;

public class HomeActivity extends BaseStatusBarActivity {
    private String TAG = "HomeDlg";
    /**
     * Set in initData and used by the bridge, PaymentManager, the download handler and the file
     * chooser.
     */
    private AppCompatActivity activity;

    public FixedWebView webView;
    public ProgressBar progressBar;
    /**
     * The chooser callback still waiting for an answer; a new chooser request first answers the
     * old one with an empty array.
     */
    public ValueCallback filePathCallback;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    private void initViews() {
        webView = (FixedWebView) findView(R.id.fwv_webView);
        progressBar = (ProgressBar) findView(R.id.pb_progressBar);
    }

    private void initWebView() {
        WebViewHelper.configure(webView);
        WebViewHelper.JsBridge jsBridge = new WebViewHelper.JsBridge(activity, webView);
        // The bridge appears to page scripts as window.account.
        webView.addJavascriptInterface(jsBridge, "account");
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
        webView.setDownloadListener(new DownloadHandler());
        String ua = webView.getSettings().getUserAgentString();
        // Appended to the existing agent string, so the page can tell it runs inside the app.
        webView.getSettings().setUserAgentString(ua + " PDF Converter");
        PaymentManager.getInstance().setHost(activity.getSupportFragmentManager(), webView);
    }

    /**
     * Asks the page to refresh VIP state. The && guard means a page without freshVip gets no
     * error, and the callback receives null.
     */
    public void refreshVipState() {
        webView.evaluateJavascript(
                "javascript:window.freshVip && window.freshVip()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Logger.d(TAG, "evaluateJavascript freshVip(): " + value);
                    }
                }
        );
    }

    @Override
    public void initData() {
        super.initData();
        // The cast requires the host to be an AppCompatActivity, and it must happen before
        // initWebView, which uses activity.
        activity = (AppCompatActivity) getActivity();
        initViews();
        initWebView();
    }

    /**
     * login successful callback
     */
    public void onLoginSuccess(String data) {
        // Posting to the main handler means the WebView is always reached on the main thread,
        // whichever thread calls this.
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                sendLoginCallback(data);
            }
        });
    }

    private void sendLoginCallback(String data) {
        // The page gets the fixed string success: the script is window.onNativeLoginSuccess &&
        // window.onNativeLoginSuccess("success").
        String js = new StringBuilder("javascript:window.onNativeLoginSuccess && ")
                .append("window.onNativeLoginSuccess(\"").append("success").append("\")")
                .toString();
        Logger.d(TAG, "androidLoginCallBack: " + js);
        webView.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Logger.d(TAG, "evaluateJavascript onNativeLoginSuccess(): " + value);
            }
        });
    }

    public class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            try {
                Log.d(TAG, "onDownloadStart: url=" + url + ", contentLength=" + contentLength);
                // Only http and https URLs are handed off, as ACTION_VIEW in a new task, as they
                // are. A missing handler activity is caught and only logged.
                if (URLUtil.isNetworkUrl(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                Log.e(TAG, "onDownloadStart Exception: " + e.getLocalizedMessage());
            }
        }
    }

    public class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Paired with onPageStarted: the bar is visible from page start to page finish.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            WebView.HitTestResult result = view.getHitTestResult();
            if (!TextUtils.isEmpty(url) && result != null) {
                Log.d(TAG,
                        "shouldOverrideUrlLoading: type=" + result.getType() + ",extra=" +
                                result.getExtra());
                TextUtils.isEmpty(result.getExtra());
            }
            // Returning false leaves every navigation to the WebView; the hit test result is only
            // logged.
            return false;
        }
    }

    public class ChromeClient extends WebChromeClient {

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            Log.d(TAG, "onShowFileChooser: " + fileChooserParams);
            // The earlier pending request is completed with no files before its callback is
            // replaced.
            if (HomeActivity.this.filePathCallback != null) {
                HomeActivity.this.filePathCallback.onReceiveValue(new Uri[0]);
            }
            HomeActivity.this.filePathCallback = filePathCallback;
            if (fileChooserParams != null) {
                String[] acceptTypes = fileChooserParams.getAcceptTypes();

                if (acceptTypes != null && acceptTypes.length > 0) {
                    // a single comma-separated entry is expanded into separate types
                    if (acceptTypes.length == 1) {
                        if (acceptTypes[0] != null && acceptTypes[0].contains(",")) {
                            acceptTypes = acceptTypes[0].split(",");
                        }
                    }
                    Intent intent = new Intent(activity, FileSelectActivity.class);
                    intent.putExtra("AcceptTypes", acceptTypes);
                    // The selection comes back to the activity's result handling under
                    // MainActivity.REQUEST_FILE_SELECT.
                    activity.startActivityForResult(intent,
                            MainActivity.REQUEST_FILE_SELECT);
                    // true tells the WebView that this code handles the chooser request.
                    return true;
                }
            }
            return false;
        }
    }
}
