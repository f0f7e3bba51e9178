/*
 * Exercises the bridge's download calls. onDownload starts a task tied to a batch number and
 * returns a task id. getDownloadProgress reports that task as a string that ends at "1.0" on
 * success or "-1.0" on failure. onOpenFile, openDownloadFile and shareDownloadFile then act on a
 * batch's saved files. Saved files land in StorageUtil.appFilePath, and their names come from the
 * caller or from the file server's response. Each test reads the saved bytes back and checks the
 * Intent started next.
 */
package com.pelnemex.lightpdf.ui.activity;

import static com.pelnemex.lightpdf.ui.activity.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelnemex.lightpdf.storage.StorageUtil;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Job 5 of the bridge: downloads into the app's File folder, their progress, and opening them. */
public class BridgeDownloadTest extends LauncherTestBase {

    /**
     * The folder the bridge saves into, read back by read().
     */
    private final File dir = new File(StorageUtil.appFilePath);

    /** Starts a download as the page does and waits for its end; the progress the page reads last. */
    private String download(long batch, String url, String name) throws Exception {
        int task = page.onDownload(batch, url, name);
        // Polls until the progress reaches either final value; fractional progress keeps it
        // waiting.
        waitFor(() -> "1.0".equals(page.getDownloadProgress(task)) || "-1.0".equals(page.getDownloadProgress(task)));
        return page.getDownloadProgress(task);
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
    }

    @Test
    public void downloadIsNamedFromTheServerAndOpenedAsNew() throws Exception {
        String url = files.add("report-7.pdf", "pdf report".getBytes("UTF-8"));
        // An empty name makes the bridge use the server's name, here report-7.pdf.
        assertEquals("1.0", download(7, url, ""));
        assertEquals("pdf report", read("report-7.pdf"));

        // onOpenFile(7) opens the finishing screen with batch 7's saved paths in newFiles;
        // openDownloadFile then views the file, and shareDownloadFile wraps a send in a chooser,
        // read through EXTRA_INTENT.
        page.onOpenFile(7);
        Intent done = nextStarted();
        assertEquals(FileDoneActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(Arrays.asList(new File(dir, "report-7.pdf").getPath()), done.getStringArrayListExtra("newFiles"));

        page.openDownloadFile(7);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("report-7.pdf"));

        page.shareDownloadFile(7);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    @Test
    public void namesAreMadeUniqueAndEveryBatchOpensTogether() throws Exception {
        String url = files.add("same.txt", "second".getBytes("UTF-8"));
        // Files already using both names force renaming: the server name and the explicit name
        // each get " (1)" before the extension, and the earlier files keep "first".
        Files.write(new File(dir, "same.txt").toPath(), "first".getBytes("UTF-8"));
        Files.write(new File(dir, "given.txt").toPath(), "first".getBytes("UTF-8"));
        assertEquals("1.0", download(1, url, null));
        assertEquals("1.0", download(2, url, "given.txt"));

        assertEquals("first", read("same.txt"));
        assertEquals("second", read("same (1).txt"));
        assertEquals("second", read("given (1).txt"));
        // With no batch argument onOpenFile gathers the files of every batch, here 2.
        page.onOpenFile();
        assertEquals(2, nextStarted().getStringArrayListExtra("newFiles").size());
    }

    @Test
    public void nameWithoutContentDispositionIsUnnamed() throws Exception {
        // A null name makes the server send no Content-Disposition, so the file is saved as
        // "unnamed file".
        assertEquals("1.0", download(3, files.add(null, "x".getBytes("UTF-8")), ""));
        assertEquals("x", read("unnamed file"));
    }

    @Test
    public void failedDownloadsReportMinusOne() throws Exception {
        String url = files.add("in.txt", "x".getBytes("UTF-8"));
        // A name that climbs out of the folder ends in -1.0 and writes nothing into the parent.
        assertEquals("-1.0", download(4, url, "../outside.txt"));
        assertFalse(new File(dir.getParentFile(), "outside.txt").exists());
        // Swapping the URL's trailing number for 999 asks for something the server doesn't hold,
        // which also ends in -1.0.
        assertEquals("-1.0", download(4, url.replaceAll("\\d+$", "999"), "missing.txt"));
        // An unknown task id reports null rather than a progress.
        assertNull(page.getDownloadProgress(12345));

        // Batch 4 saved nothing, so the started intent carries no newFiles extra.
        page.onOpenFile(4);
        assertNull(nextStarted().getStringArrayListExtra("newFiles"));
    }
}
