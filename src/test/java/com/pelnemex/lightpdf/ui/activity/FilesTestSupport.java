/*
 * Sets up mounted external storage whose media queries are answered by a registered
 * MediaStoreProvider. On top of that it gives the file tests files written as UTF-8 text, content
 * Uris read back as "name size", and adapter rows found by their shown name. It also polls by
 * running the main looper until the screens' background listings have settled.
 */
package com.pelnemex.lightpdf.ui.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.melvovan.odbc.model.FileBase;
import com.pelnemex.lightpdf.ui.adapter.BaseFileAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.media.MediaStoreProvider;

/** Shared steps of the file screens' tests: mounted storage with the media store, files, waiting. */
class FilesTestSupport {

    static File mountStorage() {
        // Must run before any activity is built, so the screens see mounted storage and the media
        // provider from their first query.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        return Environment.getExternalStorageDirectory();
    }

    static File write(File file, String text) throws Exception {
        // Parent folders are created first, so Docs/a.pdf also makes Docs. Files.write replaces an
        // existing file's content.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** "name size" of the file a content Uri stands for, as its provider tells. */
    static String describe(Uri uri) {
        // Only the first row is read; the OpenableColumns are the display name and byte size a
        // provider gives for an openable Uri.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            c.moveToFirst();
            return c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " "
                    + c.getLong(c.getColumnIndex(OpenableColumns.SIZE));
        }
    }

    /** Runs the main looper until the condition holds; background loads run meanwhile. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows at most 1000 rounds of about 10 ms each, roughly ten seconds, before failing with
        // "timed out".
        for (int i = 0; i < 1000; i++) {
            // Idling runs posted main-thread work, such as results handed back by background
            // loads, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A NullPointerException counts as "not yet", so a condition may reach into views
                // or fragments that do not exist yet; any other exception ends the wait.
                if (condition.call()) {
                    return;
                }
            } catch (NullPointerException notYet) {
                // the page is not built yet
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Position of the item of that name, or -1. */
    static int indexOf(BaseFileAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is read as a FileBase and matched on exactly equal mShowName; the first
            // match wins.
            if (name.equals(((FileBase) adapter.getItem(i)).mShowName)) {
                return i;
            }
        }
        return -1;
    }
}
