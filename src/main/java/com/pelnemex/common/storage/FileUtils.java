/*
 * Path helpers: one picks a name that does not clash with an existing file, the other names cache
 * files for decoded images.
 */
package com.pelnemex.common.storage;

import java.io.File;

import app.core.common.util.HashUtil;

public class FileUtils {

    /**
     * The path itself when free, else the first free "name (n).ext" beside it, counting n from 1:
     * "a.pdf" becomes "a (1).pdf", a folder "docs" becomes "docs (1)".
     */
    public static String getAvailablePath(File file) {
        if (!file.exists()) {
            return file.getAbsolutePath();
        }
        String name = file.getName();
        // Folders get no extension, so "v1.2" becomes "v1.2 (1)". dot > 0 keeps a name that starts
        // with a dot whole: ".nomedia" becomes ".nomedia (1)".
        int dot = file.isDirectory() ? -1 : name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File candidate;
        int n = 1;
        do {
            // n++ makes the first try "(1)"; the loop stops at the first name not on disk. Nothing
            // is created, so the name is free only at the moment of the check.
            candidate = new File(file.getParentFile(), base + " (" + n++ + ")" + ext);
        } while (candidate.exists());
        return candidate.getAbsolutePath();
    }

    public static String getUniquePath(File file) {
        return getAvailablePath(file);
    }

    /**
     * Where the decoded image of path at width x height is cached in cacheDir: one file per source
     * and size, named by hash. With createDir the folder is made if missing.
     */
    public static String getCachedImagePath(String path, int width, int height, String cacheDir, boolean createDir) {
        if (createDir) {
            new File(cacheDir).mkdirs();
        }
        // The size is part of the hashed key, so one image cached at 100x100 and at 200x200 lands
        // in two different files.
        return cacheDir + File.separator + HashUtil.hash(path + "_" + width + "x" + height);
    }
}
