/*
 * Exercises the bridge's feedback call. onFeedback checks the email and text, then the network,
 * then uploads the message and a zip of the logs to the server named by the feedback.url property.
 * It reports the outcome only as a toast, so tests poll the last toast and inspect what the
 * feedback server received.
 */
package com.pelnemex.lightpdf.ui.activity;

import static com.pelnemex.lightpdf.ui.activity.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.paroz.barnert.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.feedback.FeedbackServer;

/** Job 6 of the bridge: feedback with the zipped logs, sent to the feedback server. */
public class BridgeFeedbackTest extends LauncherTestBase {

    /**
     * Sends feedback, waits for the success or the failure toast, and returns whichever came.
     */
    private String sendFeedback(String email, String text) throws Exception {
        page.onFeedback(email, text, "page logs");
        int success = R.string.feedback_toast_success_hint;
        int fail = R.string.feedback_toast_upload_fail;
        waitFor(() -> toast().equals(activity.getString(success)) || toast().equals(activity.getString(fail)));
        return toast();
    }

    @Test
    public void feedbackIsSentWithTheZippedLogs() throws Exception {
        // The logged line must later appear inside the zip; before marks where this test's
        // feedback starts, skipping any earlier entries.
        page.onSaveLog("before feedback");
        int before = feedback.received.size();
        assertEquals(activity.getString(R.string.feedback_toast_success_hint), sendFeedback("ann@example.com", "Great app"));

        FeedbackServer.Feedback sent = feedback.received.get(before);
        assertEquals("ann@example.com", sent.email);
        // The page logs are appended to the message after ". ".
        assertEquals("Great app. page logs", sent.content);
        assertTrue(sent.zipName.endsWith(".zip"));
        String logs = "";
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(sent.zip));
        // Joins each entry's name and content, so the first entry's name must start with Logs/.
        for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
            logs += e.getName() + "\n" + new String(zip.readAllBytes(), "UTF-8");
        }
        assertTrue(logs.startsWith("Logs/"));
        assertTrue(logs.contains("onSaveLog: before feedback"));
    }

    @Test
    public void emptyEmailOrTextIsNotSent() throws Exception {
        int before = feedback.received.size();
        page.onFeedback("", "Great app", "page logs");
        page.onFeedback("ann@example.com", "", "page logs");
        // No result arrives to wait for, so the looper runs 50 times with 10 ms pauses (about half
        // a second) to give a wrongful upload time to show.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.feedback_toast_no_null), toast());
        assertEquals(before, feedback.received.size());
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network onFeedback stops at once with the no-network toast, so no waiting
        // is needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        page.onFeedback("ann@example.com", "Great app", "page logs");
        assertEquals(activity.getString(R.string.current_no_net), toast());
    }

    @Test
    public void serverRefusalShowsTheFailure() throws Exception {
        String url = System.getProperty("feedback.url");
        // Points feedback.url at the file server with /api/feedbacks, which it refuses, so the
        // failure toast comes; finally restores the property for later tests.
        System.setProperty("feedback.url", files.add("x", new byte[0]).replaceAll("/files/.*", "/api/feedbacks"));
        try {
            assertEquals(activity.getString(R.string.feedback_toast_upload_fail), sendFeedback("ann@example.com", "Hi"));
        } finally {
            System.setProperty("feedback.url", url);
        }
    }
}
