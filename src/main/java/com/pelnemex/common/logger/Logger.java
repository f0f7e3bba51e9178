/*
 * Sends each message to logcat at its level, then appends it with a timestamp to that day's file.
 * All the alias methods funnel into write. The Throwable forms log under the fixed tag and add the
 * stack trace to the message. File appends are synchronized, so lines from different threads do
 * not mix inside the file.
 */
package com.pelnemex.common.logger;

import android.util.Log;

import com.pelnemex.lightpdf.storage.StorageUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes to android.util.Log and appends the same line to a per-day file (yyyy-MM-dd.log) in
 * StorageUtil.logPath, the folder the feedback upload zips.
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void log(String msg) {
        info(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void e(Throwable t, String msg) {
        write(Log.ERROR, TAG, msg, t);
    }

    public static void error(Throwable t, String msg) {
        e(t, msg);
    }

    public static void logError(Throwable t, String msg) {
        e(t, msg);
    }

    public static void logException(Throwable t, String msg) {
        e(t, msg);
    }

    public static void exception(Throwable t, String msg) {
        e(t, msg);
    }

    private static void write(int level, String tag, String msg, Throwable t) {
        if (t != null) {
            // The trace joins the message after a newline, so such entries span several lines in
            // both logcat and the file.
            msg = msg + '\n' + Log.getStackTraceString(t);
        }
        Log.println(level, tag, msg);
        appendToFile(level, tag, msg);
    }

    /**
     * Skipped while the log folder is unknown; a failed write only goes to logcat.
     */
    private static synchronized void appendToFile(int level, String tag, String msg) {
        String folder = StorageUtil.logPath;
        // While logPath is null, messages reach only logcat.
        if (folder == null) {
            return;
        }
        Date now = new Date();
        // The file is named after the local date of the message, so a new file starts at midnight.
        File file = new File(folder, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
        // Creates the folder on the first write if it is missing.
        file.getParentFile().mkdirs();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
        try (FileWriter writer = new FileWriter(file, true)) {
            // The level letter is "VDIWE" indexed by level minus Log.VERBOSE: Log.WARN (5) gives
            // index 3, 'W'. Only the levels used in this class fall inside that range. Example
            // line: "<time> W/Tag: msg".
            writer.write(time + " " + "VDIWE".charAt(level - Log.VERBOSE) + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // A failed append is not rethrown; only this warning goes to logcat.
            Log.w(TAG, "log file write failed: " + e.getMessage());
        }
    }
}
