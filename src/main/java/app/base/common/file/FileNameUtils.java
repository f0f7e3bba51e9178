/*
 * Turns any text into a name that can stand as one file name within a folder, so user or server
 * text can be used to build paths.
 */
package app.base.common.file;

public class FileNameUtils {

    /**
     * Replaces path separators, characters file systems reject (\ / : * ? " < > |) and control
     * characters with '_', after trimming. Null, "." and ".." give "".
     */
    public static String sanitizeFileName(String name) {
        if (name == null) {
            return "";
        }
        // Trimming comes first, and each rejected character is replaced one for one, so " a:b?.pdf
        // " becomes "a_b_.pdf".
        String result = name.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
        return result.equals(".") || result.equals("..") ? "" : result;
    }
}
