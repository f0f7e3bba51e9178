/*
 * Small string helpers that accept null, for checks and file paths.
 */
package lib.core.common.util;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Digits only, e.g. "1080"; null, "" and "-1" are not numbers.
     */
    public static boolean isNumber(String s) {
        // Any run of ASCII digits passes, such as "007", or a value too long to fit in a long.
        return !isEmpty(s) && s.matches("[0-9]+");
    }

    /**
     * The part after the last '/', e.g. "a.pdf" for "/sdcard/a.pdf".
     */
    public static String getFileName(String path) {
        if (isEmpty(path)) {
            return "";
        }
        // With no '/', lastIndexOf gives -1, so the whole path is returned. A trailing '/' gives
        // "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The file name's part after its last dot, without the dot ("pdf"); "" when there is none.
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // Looks only at the name, so "dir.v2/readme" gives "" and ".bashrc" gives "bashrc".
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
