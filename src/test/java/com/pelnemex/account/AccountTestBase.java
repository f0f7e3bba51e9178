/*
 * Base class for the account-screen tests under Robolectric. Before each test it starts a
 * PassportServer, switches the default locale to US, sets the dial code to +86 and signs out;
 * after each test it stops the server and restores the locale. The helpers open activities, type,
 * click and read views. Each helper that can trigger work idles the main looper so that posted UI
 * work runs. await repeats idling and sleeping so that server replies handled on other threads can
 * reach the main thread. logIn performs the full password login that the subclasses build on.
 */
package com.pelnemex.account;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.paroz.barnert.R;
import com.pelnemex.account.ui.activity.AccountLoginActivity;
import com.pelnemex.lightpdf.bean.UserInfo;
import com.pelnemex.lightpdf.c.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.login.nav.CountryCodes;
import standin.passport.PassportServer;

/** Runs each account test against a fresh passport server stand-in, signed out, in an English locale. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTestBase {
    protected PassportServer server;
    /**
     * Restored in stopServer because the default locale is JVM-wide and some tests switch to
     * China.
     */
    private Locale locale;

    @Before
    public void startServer() throws Exception {
        server = PassportServer.start();
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        // Because of this, phone numbers reach the server as "+86 " plus the number, which is how
        // server.code is keyed in the tests.
        CountryCodes.setCurrentCode("+86");
        // Every test starts with no kept user, so keptUser() stays null until a login succeeds.
        UserInfoManager.getInstance().clearUser();
    }

    @After
    public void stopServer() {
        server.stop();
        Locale.setDefault(locale);
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume; idle then runs whatever those
        // steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs the main-looper tasks that are due now, without advancing the clock, so delayed
        // tasks still wait for later.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread run until the server's answer has been handled. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Uses a ten-second deadline. Each round idles the main looper and then sleeps 20 ms,
        // giving other threads time to post their results.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            Thread.sleep(20);
        }
    }

    protected static void later(long millis) {
        // Advances the main-looper clock by millis and runs the tasks that fall due in that
        // window. For example, later(600) lets a screen's delayed finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static TextView view(Activity activity, int id) {
        // Returns null when the screen has no such view, as with the email tab in a China locale.
        // A view that is not a TextView fails the cast.
        return activity.findViewById(id);
    }

    protected static void type(Activity activity, int id, String text) {
        // Does not idle, so work that the text change posts waits for the next click or idle.
        view(activity, id).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        // performClick runs the listener at once; the idle that follows runs what the listener
        // posted.
        v.performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return view(activity, id).getText().toString();
    }

    /** The error line's text, or "" while it is hidden. */
    protected static String error(Activity activity, int id) {
        TextView v = view(activity, id);
        // A view that is not visible yields "", so a stale message left under a hidden view never
        // counts.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    /** Waits until the error line shows the message. */
    protected static void awaitError(Activity activity, int id, int message) throws InterruptedException {
        await(() -> error(activity, id).equals(activity.getString(message)));
    }

    protected static String toast() {
        // String.valueOf turns "no toast yet" into the text "null", so comparisons with equals
        // never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    protected static String string(Activity activity, int id) {
        return activity.getString(id);
    }

    protected static UserInfo keptUser() {
        return UserInfoManager.getInstance().getCurrentUser();
    }

    /** Logs in on the password screen as a user would, and returns the kept user. */
    protected static UserInfo logIn(String account, String password) throws Exception {
        // The account must already exist on the server. This is the same sequence a user takes:
        // switch to password mode, fill both fields, tick the policy box and log in.
        AccountLoginActivity activity = open(AccountLoginActivity.class, null);
        click(activity, R.id.tv_right);
        type(activity, R.id.et_account, account);
        type(activity, R.id.et_password, password);
        click(activity, R.id.iv_check_box);
        click(activity, R.id.tv_login);
        // Returns only once the login has been kept; it fails through await after ten seconds
        // otherwise.
        await(() -> keptUser() != null);
        return keptUser();
    }

    protected static Intent nextStarted(FragmentActivity activity) {
        // Takes the next started intent off Robolectric's queue, so a second call sees a later
        // start.
        return shadowOf(activity).getNextStartedActivity();
    }
}
