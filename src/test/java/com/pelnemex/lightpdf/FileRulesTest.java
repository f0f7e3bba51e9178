/*
 * Pins down the helper rules under the file screens by calling the static helpers directly, with
 * no screen started. Files and folders are made in a TemporaryFolder so type detection, date
 * ordering and listing see real files. FileSizeFormatter needs a Context, taken from the
 * Robolectric application. Each assertion is a traced case: an input and the exact code, text or
 * order it must yield.
 */
package com.pelnemex.lightpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.common.StringMatchUtil;
import com.melvovan.odbc.model.FileModel;
import com.pelnemex.lightpdf.file.FileTypeDetector;
import com.pelnemex.lightpdf.sort.FileModelDateComparator;
import com.pelnemex.lightpdf.storage.StorageUtil;
import com.pelnemex.lightpdf.util.FileSizeFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the file screens rest on: type detection, size text, ordering and listing. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {

    /**
     * TemporaryFolder gives each test a fresh directory and removes it afterwards, so names and
     * timestamps never leak between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void typeComesFromTheLastExtensionAndFoldersWin() throws Exception {
        // "Report.PDF" yields 8 and "report.pdf.txt" yields 9, so case is ignored and only the
        // final extension decides.
        assertEquals(8, FileTypeDetector.getFileType("Report.PDF"));
        assertEquals(9, FileTypeDetector.getFileType("report.pdf.txt"));
        // Unknown extensions and names without a dot both fall back to 0.
        assertEquals(0, FileTypeDetector.getFileType("photo.heic"));
        assertEquals(0, FileTypeDetector.getFileType("noext"));
        // A directory yields 1 even when its name ends in .pdf, so the folder check comes before
        // the extension.
        assertEquals(1, FileTypeDetector.getFileType(tmp.newFolder("a.pdf")));
        assertTrue(FileTypeDetector.isImageType(FileTypeDetector.getFileType("x.jpeg")));
        // jpeg counts as an image type; gif does not.
        assertFalse(FileTypeDetector.isImageType(FileTypeDetector.getFileType("x.gif")));
    }

    @Test
    public void sizeTextSwitchesUnitPast900() {
        Context context = RuntimeEnvironment.getApplication();
        // Negative sizes print as "0 B". Above 900 the unit switches and the divisor is 1024:
        // 150000 / 1024 ≈ 146.5 shows as "146 KB", while 1000 / 1024 ≈ 0.98 shows as "1.0 KB" and
        // 2 MiB as "2.0 MB".
        assertEquals("0 B", FileSizeFormatter.formatFileSize(context, -5));
        assertEquals("900 B", FileSizeFormatter.formatFileSize(context, 900));
        assertEquals("1.0 KB", FileSizeFormatter.formatFileSize(context, 1000));
        assertEquals("146 KB", FileSizeFormatter.formatFileSize(context, 150000));
        assertEquals("2.0 MB", FileSizeFormatter.formatFileSize(context, 2L * 1024 * 1024));
    }

    @Test
    public void foldersFirstThenNewestFirstAndNullsLast() throws Exception {
        File old = tmp.newFile("old.pdf");
        File recent = tmp.newFile("recent.pdf");
        File folder = tmp.newFolder("dir");
        // The timestamps are set a long way apart so the order can't hang on creation time; the
        // null entry checks that the comparator accepts nulls.
        old.setLastModified(1_000_000L);
        recent.setLastModified(2_000_000L);
        List<FileModel> models = new ArrayList<>(Arrays.asList(
                FileModel.fileToModel(old), null, FileModel.fileToModel(recent), FileModel.fileToModel(folder)));
        Collections.sort(models, new FileModelDateComparator());
        // Expected order: the folder first whatever its date, then the newer file before the
        // older, and null last.
        assertEquals("dir", models.get(0).mShowName);
        assertEquals("recent.pdf", models.get(1).mShowName);
        assertEquals("old.pdf", models.get(2).mShowName);
        assertEquals(null, models.get(3));
    }

    @Test
    public void listingPutsFoldersFirstByNameAndSkipsHidden() throws Exception {
        tmp.newFile("b.txt");
        tmp.newFile("A.txt");
        tmp.newFile(".hidden");
        tmp.newFolder("zdir");
        // Folders come first, then files by name ignoring case (A before b), and the dot file is
        // left out; with the second flag true only the folder remains.
        List<File> all = StorageUtil.listFilesSorted(tmp.getRoot(), false, true);
        assertEquals(Arrays.asList("zdir", "A.txt", "b.txt"), names(all));
        assertEquals(Arrays.asList("zdir"), names(StorageUtil.listFilesSorted(tmp.getRoot(), true, true)));
    }

    @Test
    public void emailAndPhoneChecksFollowTheirPatterns() {
        // isEmail rejects a domain without a dot; isPhoneNumber accepts 11 plain digits but
        // rejects a leading + country code and a 6-digit number.
        assertTrue(StringMatchUtil.isEmail("first.last@mail.example.com"));
        assertFalse(StringMatchUtil.isEmail("user@localhost"));
        assertTrue(StringMatchUtil.isPhoneNumber("13800138000"));
        assertFalse(StringMatchUtil.isPhoneNumber("+8613800138000"));
        assertFalse(StringMatchUtil.isPhoneNumber("123456"));
    }

    /**
     * Reduces files to bare names so lists compare without paths.
     */
    private static List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        return names;
    }
}
