/*
 * Shared Robolectric fixture for the payment tests. Before each test it sets a current user and
 * builds a fresh FragmentActivity and WebView, registered with PaymentManager as the host. The
 * user's identity token is random per test instance, so transactions() returns only what this test
 * made on the class-wide server. Helpers find the PayBottomDialog by tag, read and click its
 * views, and read back the last JavaScript evaluated in the WebView. Every view access goes
 * through settle, which pumps the main looper until the named pay threads go quiet. This lets
 * background work and posted callbacks finish before anything is asserted.
 */
package com.pelnemex.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelnemex.lightpdf.bean.UserInfo;
import com.pelnemex.lightpdf.c.PaymentManager;
import com.pelnemex.lightpdf.c.UserInfoManager;
import com.pelnemex.payment.ui.dialog.PayBottomDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.payment.PaymentServer;

/**
 * A page host (activity + WebView given to PaymentManager as the page does), a kept user and the
 * payment server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PaymentTestBase {
    protected static PaymentServer server;
    protected final String token = "identity-" + java.util.UUID.randomUUID();
    protected FragmentActivity page;
    protected WebView webView;

    /** Started before the application, whose PaymentManager.init reads its address. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = PaymentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpPage() {
        UserInfo user = new UserInfo();
        user.setIdentity_token(token);
        UserInfoManager.getInstance().setCurrentUser(user, false);
        page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        webView = new WebView(page);
        // Runs after the activity is set up because it takes that activity's fragment manager;
        // sheet() later looks the dialog up in the same manager.
        PaymentManager.getInstance().setHost(page.getSupportFragmentManager(), webView);
    }

    protected static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with Robolectric's package manager, so lookups by that name
        // succeed. Tests use this to make Google Play services or WeChat appear installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    protected PayBottomDialog sheet() {
        settle();
        // Null when no dialog was added under this tag; text and click then fail with a
        // NullPointerException.
        return (PayBottomDialog) page.getSupportFragmentManager().findFragmentByTag("PayBottomDialog");
    }

    protected String text(int id) {
        return ((TextView) sheet().getView().findViewById(id)).getText().toString();
    }

    protected void click(int id) {
        // settle runs both before the click (inside sheet) and after it, so the threads and posted
        // callbacks the click starts have finished when the caller asserts.
        sheet().getView().findViewById(id).performClick();
        settle();
    }

    /** The last state the page was given through window.androidPayCallBack. */
    protected String pageState() {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // Keeps only the word inside androidPayCallBack("...") at the end of the script. For
        // example, a script ending in androidPayCallBack("onCancel") gives onCancel. A script that
        // does not match is returned whole.
        return js == null ? null : js.replaceAll(".*androidPayCallBack\\(\"(\\w+)\"\\)$", "$1");
    }

    protected void assertPageHears(String state) {
        assertEquals(state, pageState());
    }

    protected List<PaymentServer.Transaction> transactions() {
        return server.transactionsOf(token);
    }

    /** Runs the main looper until the pay threads have been idle for a while. */
    protected static void settle() {
        // Counts consecutive quiet passes. Five in a row are needed, about 100 ms at 20 ms sleeps.
        // Any busy pass resets the count to zero, and the loop gives up after 10 seconds.
        int quiet = 0;
        long end = System.currentTimeMillis() + 10000;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy() ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends settle at once, skipping the final idle.
                return;
            }
        }
        // One more idle runs anything posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean busy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // A thread counts as busy only if its name is one of these prefixes plus a dash and a
            // number, such as GooglePayLogic-3, and it is RUNNABLE or BLOCKED. Waiting or sleeping
            // pay threads, and all other threads, do not hold settle back.
            if (t.getName().matches("(AliPayLogic|WeChatPayLogic|GooglePayLogic|PayPalLogic|WXPayEntryBaseActivity)-\\d+")
                    && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }
}
