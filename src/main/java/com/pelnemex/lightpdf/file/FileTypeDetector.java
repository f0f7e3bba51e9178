package com.pelnemex.lightpdf.file;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps a file to an int type code by its lowercase extension; 1 means a directory and 0 an unknown
 * type.
 */
public class FileTypeDetector {

    // Supported file extensions for each type
    private static final String[] DOC_EXTENSIONS = {".doc", ".docx"};
    private static final String[] PPT_EXTENSIONS = {".ppt", ".pptx"};
    private static final String[] XLS_EXTENSIONS = {".xls", ".xlsx"};
    private static final String[] PDF_EXTENSIONS = {".pdf"};
    private static final String[] TXT_EXTENSIONS = {".txt"};
    public static final String[] JPEG_EXTENSIONS = {".jpg", ".jpeg"};
    public static final String[] PNG_EXTENSIONS = {".png"};
    /**
     * Not registered in EXTENSION_TYPES, so .heic and .gif get type 0.
     */
    public static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".heic", ".gif"};
    // Mapping extension to file type
    private static final Map<String, Integer> EXTENSION_TYPES = new HashMap<>();

    static {
        // Register all supported extensions
        registerExtensions(DOC_EXTENSIONS, 5);
        registerExtensions(PPT_EXTENSIONS, 6);
        registerExtensions(XLS_EXTENSIONS, 7);
        registerExtensions(PDF_EXTENSIONS, 8);
        registerExtensions(TXT_EXTENSIONS, 9);
        registerExtensions(JPEG_EXTENSIONS, 10);
        registerExtensions(PNG_EXTENSIONS, 11);
    }

    private static void registerExtensions(String[] extensions, int fileType) {
        for (String ext : extensions) {
            // Keys are lowercase to match the lowercased lookup in getFileType(String).
            // Registering the same extension again overwrites the earlier type.
            EXTENSION_TYPES.put(ext.toLowerCase(), fileType);
        }
    }

    /**
     * Determine file type based on file or extension
     * @param file File to check
     * @return File type code
     */
    public static int getFileType(File file) {
        // Directories are type 1 whatever their name, for example a folder named "a.pdf".
        if (file.isDirectory()) {
            return 1;
        }

        String name = file.getName();
        return getFileType(name);
    }

    /**
     * Determine file type based on filename extension
     * @param name Filename
     * @return File type code
     */
    public static int getFileType(String name) {
        int lastDot = name.lastIndexOf(".");
        if (lastDot > -1) {
            // Only the last extension counts: "report.pdf.txt" is 9, a trailing dot gives "." and
            // so 0, and a name like ".pdf" is 8.
            String ext = name.substring(lastDot).toLowerCase();
            Integer type = EXTENSION_TYPES.get(ext);
            return type != null ? type : 0;
        }
        return 0;
    }

    /**
     * Check if file type is an image
     * @param type File type code
     * @return True if it's an image
     */
    public static boolean isImageType(int type) {
        // Only JPEG (10) and PNG (11) count as images.
        return type == 10 || type == 11;
    }
}
