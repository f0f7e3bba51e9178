/*
 * A WebView that configures itself in both constructors, gives page scripts a toast bridge, and
 * shares touch scrolling with its parent. Each down event claims the gesture. Each move lets the
 * parent intercept when the page sits at its top or bottom edge and the finger pushes toward that
 * edge. The bottom test uses the zoom scale recorded by the WebViewClient set in initWebSetting.
 */
package com.pelnemex.lightpdf.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class FixedWebView extends WebView {

    private static final int STATE_RESUME = 1;
    private static final int STATE_PAUSE = 2;

    private int state = STATE_RESUME;
    private PointF lastTouch = new PointF();
    private boolean interceptTouch = true;

    public FixedWebView(Context context) {
        super(context);
        initWebSetting(context);
    }

    public FixedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebSetting(context);
    }

    public class JsBridge {
        private Context mContext;

        public JsBridge(Context ctx) {
            mContext = ctx;
        }

        @JavascriptInterface
        public void showToast(String str) {
            Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
        }
    }

    private boolean isAtTop() {
        return (getScrollY() == 0);
    }

    public int getState() {
        return state;
    }

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void initWebSetting(Context context) {
        WebSettings webSettings = getSettings();
        if (webSettings == null) return;
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(context.getDir("cache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);

        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.setScrollbarFadingEnabled(true);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        // 100 percent, matching the starting value 1 of the scale field.
        this.setInitialScale(100);
        this.setDrawingCacheEnabled(true);
        // Page scripts reach JsBridge as androidAPI, for example androidAPI.showToast(text), which
        // shows a long toast with the given context.
        this.addJavascriptInterface(new JsBridge(context), "androidAPI");

        // Only this client updates scale; a later setWebViewClient call would replace it and leave
        // isAtBottom on the last recorded scale.
        setWebViewClient(new WebViewClient() {

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);

                scale = newScale;
            }
        });

    }

    @Override
    public void onPause() {
        // pauseTimers and resumeTimers affect every WebView in the process, not only this one.
        if (state == STATE_PAUSE) return; // If paused already, do nothing
        state = STATE_PAUSE;
        super.onPause();
        pauseTimers();
    }

    @Override
    public void onResume() {
        if (state == STATE_RESUME) return; // If resumed already, do nothing
        state = STATE_RESUME;
        super.onResume();
        resumeTimers();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Moves are always measured from this saved down point, not from the previous
                // move.
                interceptTouch = true;
                lastTouch.x = event.getX();
                lastTouch.y = event.getY();
                getParent().requestDisallowInterceptTouchEvent(interceptTouch);
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTouch.y minus y is positive when the finger has moved up and negative when
                // it has moved down.
                float y = event.getY(event.getPointerCount() - 1);

                // At the bottom the parent may intercept unless the finger moves down, which
                // scrolls back into the page. The top checks run later and win when both edges
                // hold, as with content no taller than the view.
                if (isAtBottom()) {
                    interceptTouch = false;
                }

                if (isAtBottom() && (lastTouch.y - y) < 0) {
                    interceptTouch = true;
                }

                if (isAtTop()) {
                    interceptTouch = false;
                }

                // Example at the top: down at y 500 and a move to 450 gives 50, so the WebView
                // keeps the touch; a move to 560 gives -60 and the parent may intercept.
                if (isAtTop() && (lastTouch.y - y) > 0) {
                    interceptTouch = true;
                }
                getParent().requestDisallowInterceptTouchEvent(interceptTouch);
                break;
            case MotionEvent.ACTION_UP:
                interceptTouch = false;
                float y1 = event.getY(event.getPointerCount() - 1);
                if ((lastTouch.y - y1) < -10) { // Pull down
                } else if ((lastTouch.y - y1) > 10) { // Pull up
                    if (this.getScrollY() != 0)
                        break;

                }
                break;
            default:
                break;
        }

        // Every event still reaches the WebView's own handling; the switch only sets whether the
        // parent may intercept.
        return super.onTouchEvent(event);

    }

    /**
     * Set by onScaleChanged; until the first zoom report it is the initial scale of 100%.
     */
    private float scale = 1f;

    /**
     * getContentHeight is in unscaled CSS pixels, hence the scale: content 2000 at scale 1.5 is
     * 3000, and a 1000-pixel-high view scrolled to 2000 leaves 0, which counts as the bottom.
     */
    private boolean isAtBottom() {
        // True when the visible area reaches the end of the scaled content
        return (getContentHeight() * scale - (getHeight() + getScrollY()) < 1.f);
    }

}
