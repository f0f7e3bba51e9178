/*
 * Starts the launcher through LauncherTestBase and prints a report to standard output instead of
 * asserting anything. It uses the fields the base sets up (activity, webView, page, passport,
 * feedback, files): the activity and its state, the web view's last loaded URL, the bridge object,
 * the progress bar and the page's app info. It then scans the bundled start page for headings,
 * buttons, placeholders and file inputs, and ends with the server addresses and a served file.
 */
package com.pelnemex.lightpdf;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.paroz.barnert.R;
import com.pelnemex.lightpdf.ui.activity.LauncherTestBase;
import com.pelnemex.lightpdf.ui.activity.MainActivity;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start command (see README): the launcher under Robolectric with the stand-in servers
 * running and the settings pointing at them (LauncherTestBase); prints what the screen shows.
 * Not a test (its name keeps it out of `mvn test`).
 */
public class StartApp extends LauncherTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("== " + activity.getString(R.string.app_name) + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : " (running)"));
        System.out.println("Loaded page:  " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("Bridge:       window.account = " + (page == null ? "none" : page.getClass().getName()));
        // The regex keeps only the last 30 characters; a shorter string doesn't match and prints
        // whole.
        System.out.println("User agent:   ..." + webView.getSettings().getUserAgentString().replaceAll(".*(.{30})$", "$1"));
        System.out.println("Progress bar: " + (activity.findViewById(R.id.pb_progressBar).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("getAppInfo(): " + page.getAppInfo());
        String html = new String(activity.getAssets().open(MainActivity.START_PAGE + "/index.html").readAllBytes(),
                StandardCharsets.UTF_8);
        // Each match is one of three kinds: group 1 and 2 for a heading or button tag with its
        // text, group 3 for a placeholder attribute, group 4 for a file input.
        Matcher m = Pattern.compile("<(h\\d|button)[^>]*>([^<]+)<|placeholder=\"([^\"]+)\"|type=\"(file)\"").matcher(html);
        System.out.println("The page shows:");
        while (m.find()) {
            // Headings (group 1 starting with h) are indented two spaces, button text goes in
            // brackets, placeholders in parentheses, and any other match is the file input.
            System.out.println(m.group(1) != null && m.group(1).startsWith("h") ? "  " + m.group(2)
                    : m.group(2) != null ? "    [" + m.group(2) + "]"
                    : m.group(3) != null ? "    (" + m.group(3) + ")" : "    (choose a file)");
        }
        System.out.println("Stand-in servers:");
        System.out.println("  passport " + passport.url() + ", payment " + System.getProperty("payment.url")
                + ", feedback " + feedback.url());
        // files.add serves the bytes and returns their URL, printed so a download can be tried by
        // hand.
        System.out.println("  a file to download: " + files.add("sample.pdf", "%PDF-1.4 sample".getBytes(StandardCharsets.UTF_8)));
    }
}
