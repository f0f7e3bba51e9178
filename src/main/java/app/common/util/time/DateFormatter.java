/*
 * Formats timestamps for display; a new SimpleDateFormat on each call keeps that class from being
 * shared between threads.
 */
package app.common.util.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    /**
     * Milliseconds since the epoch as "yyyy-MM-dd HH:mm" in the default time zone.
     */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
