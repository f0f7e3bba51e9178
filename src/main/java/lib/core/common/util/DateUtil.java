/*
 * Normalises a timestamp that may be in either seconds or milliseconds.
 */
package lib.core.common.util;

public class DateUtil {

    /**
     * Returns the timestamp in seconds. Some media stores keep dates in milliseconds; a value
     * past 10^10 (year 2286 in seconds) is taken as milliseconds and divided by 1000.
     */
    public static long convertTimestamp(long timestamp) {
        // For example, 12000000000 becomes 12000000, while exactly 10000000000 is kept as seconds.
        return timestamp > 10000000000L ? timestamp / 1000 : timestamp;
    }
}
