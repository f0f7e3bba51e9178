/*
 * Checks that the login screen publishes its analytics events as exact JSON strings, both to the
 * "LogRecord" channel of LogRecordManager and into the log files under StorageUtil.logPath. Each
 * test subscribes one Observer before it runs and removes it afterwards, so events holds only what
 * that test triggered. The tests drive AccountLoginActivity through the AccountTestBase helpers.
 * They then use named to pick events by name in the order they arrived, and log to search the
 * concatenated log text.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.paroz.barnert.R;
import com.pelnemex.account.AccountTestBase;
import com.pelnemex.account.ui.activity.AccountLoginActivity;
import com.pelnemex.lightpdf.storage.StorageUtil;

import app.core.logrecord.LogRecordManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

/** The login screens' analytics events, as JSON on the "LogRecord" channel and in the app's log. */
public class LoginEventsTest extends AccountTestBase {
    /**
     * Copy-on-write, so an add from whichever thread notifies the observer cannot break the
     * iteration in named.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Casts every notification argument to String, so any other payload published on the channel
     * would throw ClassCastException.
     */
    private final Observer recorder = (record, event) -> events.add((String) event);

    @Before
    public void record() {
        // The manager is a singleton and outlives each test instance, so the matching removal in
        // stopRecording keeps earlier tests' recorders from staying subscribed.
        LogRecordManager.getInstance().with("LogRecord").addObserver(recorder);
    }

    @After
    public void stopRecording() {
        LogRecordManager.getInstance().with("LogRecord").deleteObserver(recorder);
    }

    @Test
    public void passwordLoginClickPutsTheEventJsonOnTheChannelAndInTheLog() throws Exception {
        server.addUser("ann@example.com", null, null, "secret1");
        AccountLoginActivity activity = open(AccountLoginActivity.class, null);
        // Switches to the password form, the mode whose label LoginTest checks on this view.
        click(activity, R.id.tv_right);
        type(activity, R.id.et_account, "ann@example.com");
        type(activity, R.id.et_password, "wrong1");
        // The policy box must be ticked, or the login click only shows a toast and no request or
        // event follows.
        click(activity, R.id.iv_check_box);
        click(activity, R.id.tv_login);
        awaitError(activity, R.id.tv_password_error, R.string.account_error_password);

        String click = event("click_login", "__loginMethod__", "pwd");
        String failed = "{\"name\":\"loginFailed\",\"items\":[{\"id\":\"__loginMethod__\",\"name\":\"pwd\"},"
                + "{\"id\":\"__causeOfFailure__\",\"name\":\"401\"}]}";
        // The click event must come before the failure event, because named keeps the arrival
        // order; the failure event carries a second item with the cause as sent.
        assertEquals(List.of(click, failed), named("click_login", "loginFailed"));
        String log = log();
        // The trailing newline ensures the JSON is the whole rest of a log line, not merely a
        // prefix of a longer one.
        assertTrue(log, log.contains("/LogRecord: " + click + "\n"));
        assertTrue(log, log.contains("/LogRecord: " + failed + "\n"));

        type(activity, R.id.et_password, "secret1");
        click(activity, R.id.tv_login);
        await(() -> keptUser() != null);
        // Advances the main looper clock by three seconds, so any work the screen posts with a
        // delay after login has run before the success event is checked.
        later(3000);
        String success = event("loginSuccessfully", "__loginMethod__", "pwd");
        assertEquals(List.of(success), named("loginSuccessfully"));
        assertTrue(log().contains("/LogRecord: " + success + "\n"));
    }

    @Test
    public void codeRequestPastTheLimitIsRecordedWithItsType() throws Exception {
        // With the limit at zero, the first code request is already refused.
        server.codeLimit = 0;
        AccountLoginActivity activity = open(AccountLoginActivity.class, null);
        type(activity, R.id.et_phone, "5551234567");
        click(activity, R.id.tv_get);
        awaitError(activity, R.id.tv_captcha_error, R.string.account_captcha_count);

        String get = "click_pwdlessLoginPage_getVerificationCode";
        String outOfLimit = event(get + "_outOfLimit", "__VerificationType__", "phone");
        // The plain request event is recorded first, then the out-of-limit one.
        assertEquals(List.of(event(get, "__VerificationType__", "phone"), outOfLimit), named(get, get + "_outOfLimit"));
        assertTrue(log().contains("/LogRecord: " + outOfLimit + "\n"));
    }

    /**
     * Builds a one-item event with no spaces. For example, ("click_login", "__loginMethod__",
     * "pwd") gives {"name":"click_login","items":[{"id":"__loginMethod__","name":"pwd"}]}. The
     * text has to match the emitted JSON character for character, key order included.
     */
    private static String event(String name, String id, String value) {
        return "{\"name\":\"" + name + "\",\"items\":[{\"id\":\"" + id + "\",\"name\":\"" + value + "\"}]}";
    }

    /** The recorded events with one of these names, in order. */
    private List<String> named(String... names) {
        List<String> found = new ArrayList<>();
        for (String event : events) {
            for (String name : names) {
                // The prefix includes the closing quote after the name, so a name such as
                // "click_pwdlessLoginPage_getVerificationCode" does not also match the longer
                // "_outOfLimit" event. Duplicate names in the argument would add the same event
                // twice.
                if (event.startsWith("{\"name\":\"" + name + "\"")) found.add(event);
            }
        }
        return found;
    }

    private static String log() throws Exception {
        StringBuilder log = new StringBuilder();
        // listFiles returns null if the log directory does not exist, which would throw here.
        // Because the callers only test with contains, the file order does not matter.
        for (File file : new File(StorageUtil.logPath).listFiles()) {
            log.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        return log.toString();
    }
}
