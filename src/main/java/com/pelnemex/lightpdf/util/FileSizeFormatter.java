/*
 * Formats a byte count as a size string with a unit that steps by 1024, from B up to PB.
 */
package com.pelnemex.lightpdf.util;

import android.content.Context;

public class FileSizeFormatter {
    private static final String[] units = new String[]{"B", "KB", "MB", "GB", "TB", "PB"};

    public static String formatFileSize(Context context, long fileS) {
        float fileSize = fileS;
        // Negative sizes are shown as 0 B.
        if (fileS < 0) {
            fileSize = 0;
        }

        int index = 0;
        // The unit steps up above 900, not 1024: 1000 bytes becomes 0.977, shown as "1.0 KB". Five
        // steps cap index at 5, which is PB.
        if (fileSize > 900) {
            fileSize /= 1024.0;
            index++;
        }
        if (fileSize > 900) {
            fileSize /= 1024;
            index++;
        }
        if (fileSize > 900) {
            fileSize /= 1024;
            index++;
        }
        if (fileSize > 900) {
            fileSize /= 1024;
            index++;
        }
        if (fileSize > 900) {
            fileSize /= 1024;
            index++;
        }


        String size;
        // Bytes and values of 100 or more get no decimals: 150000 bytes is 146.48, shown as "146
        // KB".
        if (index == 0 || fileSize >= 100) {
            size = String.format("%.0f ", fileSize);
        } else {
            size = String.format("%.1f ", fileSize);
        }
        size += units[index];
        return size;

    }
}
