package com.pelnemex.lightpdf;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.paroz.barnert.R;
import com.pelnemex.lightpdf.image.WebViewHelper;
import com.pelnemex.lightpdf.ui.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.download.FileServer;
import standin.feedback.FeedbackServer;
import standin.media.MediaStoreProvider;
import standin.passport.PassportServer;
import standin.payment.PaymentServer;

/**
 * The start command (see README): the launcher under Robolectric with the stand-in servers
 * running and the settings pointing at them; prints what the screen shows. Not a test (its name
 * keeps it out of `mvn test`).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static PassportServer passport;
    private static PaymentServer payment;
    private static FeedbackServer feedback;
    private static FileServer files;

    /** Before the application starts, as it reads the servers' addresses then. */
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

    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.fwv_webView);
        Object bridge = shadowOf(webView).getJavascriptInterface("account");

        System.out.println("== " + activity.getString(R.string.app_name) + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : " (running)"));
        System.out.println("Loaded page:  " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("Bridge:       window.account = " + (bridge == null ? "none" : bridge.getClass().getName()));
        System.out.println("User agent:   ..." + webView.getSettings().getUserAgentString().replaceAll(".*(.{30})$", "$1"));
        System.out.println("Progress bar: " + (activity.findViewById(R.id.pb_progressBar).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("getAppInfo(): " + ((WebViewHelper.JsBridge) bridge).getAppInfo());
        String html = new String(activity.getAssets().open(MainActivity.START_PAGE + "/index.html").readAllBytes(),
                StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<(h\\d|button)[^>]*>([^<]+)<|placeholder=\"([^\"]+)\"|type=\"(file)\"").matcher(html);
        System.out.println("The page shows:");
        while (m.find()) {
            System.out.println(m.group(1) != null && m.group(1).startsWith("h") ? "  " + m.group(2)
                    : m.group(2) != null ? "    [" + m.group(2) + "]"
                    : m.group(3) != null ? "    (" + m.group(3) + ")" : "    (choose a file)");
        }
        System.out.println("Stand-in servers:");
        System.out.println("  passport " + passport.url() + ", payment " + System.getProperty("payment.url")
                + ", feedback " + feedback.url());
        System.out.println("  a file to download: " + files.add("sample.pdf", "%PDF-1.4 sample".getBytes(StandardCharsets.UTF_8)));
    }
}
