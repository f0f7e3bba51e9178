/*
 * Starts every server once per test class, before the application reads its URLs, and stops them
 * after the class. Each test then gets a new MainActivity driven to resumed, on mounted storage
 * and with no kept user. The test keeps the activity's WebView and the object the page reaches as
 * window.account, and idles the main looper so the start page's posted work has run. The helpers
 * read back through Robolectric shadows what the activity did: the last script, the next started
 * Intent and the latest toast.
 */
package com.pelnemex.lightpdf.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.paroz.barnert.R;
import com.pelnemex.lightpdf.c.UserInfoManager;
import com.pelnemex.lightpdf.image.WebViewHelper;
import com.pelnemex.lightpdf.ui.widget.FixedWebView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.download.FileServer;
import standin.feedback.FeedbackServer;
import standin.passport.PassportServer;
import standin.payment.PaymentServer;

/**
 * The launcher with the start page, signed out, on mounted storage, with every stand-in server
 * running; `page` is the bridge the page reaches as window.account.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTestBase {
    /**
     * Shared by all tests of a class and created in startServers, so they exist before any
     * activity.
     */
    protected static PassportServer passport;
    protected static PaymentServer payment;
    protected static FeedbackServer feedback;
    protected static FileServer files;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected FixedWebView webView;
    protected WebViewHelper.JsBridge page;

    /** Before the application, whose PaymentManager.init reads payment.url. */
    @BeforeClass
    public static void startServers() throws Exception {
        passport = PassportServer.start();
        payment = PaymentServer.start();
        feedback = FeedbackServer.start();
        files = FileServer.start();
    }

    @AfterClass
    public static void stopServers() {
        passport.stop();
        payment.stop();
        feedback.stop();
        files.stop();
    }

    @Before
    public void launch() {
        // Storage is mounted and the user cleared first, so the activity starts on mounted storage
        // and signed out.
        FilesTestSupport.mountStorage();
        UserInfoManager.getInstance().clearUser();
        // setup() drives the activity through to resumed, so its views and WebView settings exist.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.fwv_webView);
        // The bridge is the JavaScript interface registered under the name "account".
        page = (WebViewHelper.JsBridge) shadowOf(webView).getJavascriptInterface("account");
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The script the app last ran in the page. */
    protected String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    protected Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String toast() {
        // String.valueOf turns a missing toast into the text "null" instead of a null reference.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
