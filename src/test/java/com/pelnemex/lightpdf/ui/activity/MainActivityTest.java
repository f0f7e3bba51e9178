/*
 * Exercises MainActivity as the page's host, on the launcher built by LauncherTestBase. The file
 * input tests follow the whole path. onShowFileChooser starts FileSelectActivity with the accept
 * types, the picker runs as its own activity, and its result is handed back to MainActivity, which
 * passes the Uris to the page's ValueCallback. The other tests feed the WebView shadow history,
 * touch events or lifecycle steps, and read back from shadows what the activity did.
 */
package com.pelnemex.lightpdf.ui.activity;

import static com.pelnemex.lightpdf.ui.activity.FilesTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.paroz.barnert.R;
import com.pelnemex.lightpdf.bean.UserInfo;
import com.pelnemex.lightpdf.browse.StorageFragment2;
import com.pelnemex.lightpdf.c.UserInfoManager;
import com.pelnemex.lightpdf.dialog.TermsDialog;
import com.pelnemex.lightpdf.ui.fragment.StorageFragment;
import com.pelnemex.lightpdf.ui.widget.FixedWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class MainActivityTest extends LauncherTestBase {

    @Test
    public void startPageIsLoadedWithTheBridge() throws Exception {
        // The start page is the bundled home page, at its #home route with lang=en.
        assertEquals("file:///android_asset/home/index.html#home?lang=en", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(page);
        String html = new String(activity.getAssets().open("home/index.html").readAllBytes(), "UTF-8");
        // The asset itself must call onPayForProduct on the bridge and define window.freshVip, the
        // function the return-to-page test expects the app to call.
        assertTrue(html.contains("account.onPayForProduct(") && html.contains("window.freshVip"));
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" PDF Converter"));
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void downloadLinkOpensAsThePageGaveIt() {
        String url = "https://example.com/files/a%2Bb.pdf?name=c%26d+e";
        // The URL holds escaped characters, and it must reach the started Intent unchanged.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 1);
        assertEquals(url, nextStarted().getDataString());
    }

    /** Halfway down a long page, before any zoom report, pulling up scrolls the page, not its parent. */
    @Test
    public void pullingUpInsideALongPageKeepsTheTouch() {
        // A one-element array lets the anonymous parent record the last disallow value it was
        // given.
        boolean[] disallowed = new boolean[1];
        FrameLayout parent = new FrameLayout(activity) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) { disallowed[0] = disallow; }
        };
        // A content height of 2000 against a 1000 px high frame makes the page longer than its
        // view.
        FixedWebView longPage = new FixedWebView(activity) {
            @Override
            public int getContentHeight() { return 2000; }
        };
        parent.addView(longPage);
        parent.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 500, 1000);
        // Scrolled to 500, halfway down, the page can still scroll either way.
        longPage.scrollTo(0, 500);
        // The finger moves from y 600 to y 300, a pull up of 300 px, so the page must ask its
        // parent not to intercept.
        longPage.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 600, 0));
        longPage.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        assertTrue(disallowed[0]);
    }

    @Test
    public void backKeyGoesBackInThePageWhileItCan() {
        String start = shadowOf(webView).getLastLoadedUrl();
        page.onWebJump("", "home", "feedback", "");
        idle();
        // The pages the WebView has been on (Robolectric keeps no history of its own).
        shadowOf(webView).pushEntryToHistory(start);
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        // The first back goes back inside the page and keeps the activity. The second back, with
        // no page step left, finishes the activity.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The page's file input: the picker opens, and the chosen file's Uri comes back to the page. */
    @Test
    public void fileInputGetsThePickedFiles() throws Exception {
        // c.pdf holds five characters, so it reads back as "c.pdf 5".
        write(new File(Environment.getExternalStorageDirectory(), "c.pdf"), "pdf c");
        Uri[][] chosen = new Uri[1][];
        Intent picker = chooseFile(value -> chosen[0] = value);
        // The page's single accept string ".pdf, .doc" is split at the comma, and the space before
        // .doc is kept.
        assertArrayEquals(new String[]{".pdf", " .doc"}, picker.getStringArrayExtra("AcceptTypes"));

        // The picker Intent is launched as a separate activity, and the user's taps are made
        // there.
        FileSelectActivity select = Robolectric.buildActivity(FileSelectActivity.class, picker).setup().get();
        StorageFragment2 browser = ((StorageFragment) select.getSupportFragmentManager()
                .findFragmentByTag(StorageFragment.class.getName())).delegate;
        tap(browser, "Phone storage");
        tap(browser, "c.pdf");
        select.findViewById(R.id.tv_done).performClick();
        // The picker's code and Intent are delivered to MainActivity for the request that started
        // it, and MainActivity passes the Uris on to the callback.
        shadowOf(activity).receiveResult(picker, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        assertEquals(1, chosen[0].length);
        assertEquals("c.pdf 5", describe(chosen[0][0]));
    }

    @Test
    public void cancelledPickerGivesThePageNoFiles() {
        Uri[][] chosen = new Uri[1][];
        Intent picker = chooseFile(value -> chosen[0] = value);
        // A cancelled result with no Intent still calls the callback, with an empty array and not
        // null.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(0, chosen[0].length);
    }

    @Test
    public void returningToThePageRefreshesItsVipState() {
        // A full stop and restart cycle; on return the app runs a freshVip call that is guarded,
        // so it does nothing when the page has no such function.
        controller.pause().stop().restart().start().resume();
        assertEquals("javascript:window.freshVip && window.freshVip()", lastScript());
    }

    @Test
    public void termsShowForASignedInUserUntilAgreed() {
        // The signed-out launcher from setUp shows no dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // Once a user is kept, a second launcher shows the terms dialog, and agreeing records it
        // so shouldShowTerms turns false.
        UserInfoManager.getInstance().setCurrentUser(new UserInfo(), false);
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        TermsDialog terms = (TermsDialog) ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        terms.findViewById(R.id.tv_agree).performClick();
        assertFalse(TermsDialog.TermsFlags.shouldShowTerms(second));
    }

    /**
     * Calls the page's file chooser hook as the WebView would, with one comma-separated accept
     * string. It expects the call to be handled and to start FileSelectActivity.
     */
    private Intent chooseFile(ValueCallback<Uri[]> callback) {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        assertTrue(chrome.onShowFileChooser(webView, callback, new WebChromeClient.FileChooserParams() {
            public String[] getAcceptTypes() { return new String[]{".pdf, .doc"}; }
            public int getMode() { return MODE_OPEN; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        }));
        Intent picker = nextStarted();
        assertEquals(FileSelectActivity.class.getName(), picker.getComponent().getClassName());
        return picker;
    }

    private static void tap(StorageFragment2 browser, String name) throws Exception {
        // Same waiting tap as in the picker's own tests: wait for the name and for loading to end,
        // then look the position up again.
        waitFor(() -> indexOf(browser.adapter, name) >= 0 && !browser.loading);
        ListView list = browser.getContentView().findViewById(R.id.lv_list);
        list.performItemClick(null, indexOf(browser.adapter, name), 0);
    }
}
