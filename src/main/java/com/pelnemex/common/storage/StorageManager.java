/*
 * Finds the roots of mounted storage. The primary root comes from Environment. Secondary roots
 * come from the app's per-volume folders, trimmed back to the volume root, and getStoragePaths
 * joins the two. The app-folder helpers wrap Context's private folders.
 */
package com.pelnemex.common.storage;

import android.content.Context;
import android.os.Environment;

import com.pelnemex.lightpdf.GlobalApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage volumes: the primary one is the phone's shared storage, the secondary ones are
 * mounted SD cards. Also the app's own folders.
 */
public class StorageManager {

    /**
     * The phone storage root, or null while it is not mounted.
     */
    public static String getPrimaryStoragePath() {
        // MEDIA_MOUNTED excludes read-only mounts, so read-only storage also returns null.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getPhoneStoragePath() {
        return getPrimaryStoragePath();
    }

    /**
     * Roots of the mounted SD cards, found from the app's per-volume folders
     * (<root>/Android/data/<package>/files) after the primary one.
     */
    public static List<String> getSecondaryStoragePaths() {
        List<String> paths = new ArrayList<>();
        // Needs GlobalApplication's onCreate to have run. Index 0 is the primary volume, hence the
        // loop starts at 1; entries are null for volumes that are not available.
        File[] dirs = GlobalApplication.getContext().getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
                String path = dirs[i].getAbsolutePath();
                // e.g. "/storage/AB12-CD34/Android/data/<package>/files" cuts to
                // "/storage/AB12-CD34"; if the marker is missing, the whole path is kept.
                int end = path.indexOf("/Android/data/");
                paths.add(end > 0 ? path.substring(0, end) : path);
            }
        }
        return paths;
    }

    public static List<String> getSdCardPaths() {
        return getSecondaryStoragePaths();
    }

    /**
     * The primary root (when mounted) followed by the SD card roots.
     */
    public static List<String> getStoragePaths() {
        List<String> paths = new ArrayList<>();
        String primary = getPrimaryStoragePath();
        if (primary != null) {
            paths.add(primary);
        }
        // The primary root, when mounted, is always first in the list.
        paths.addAll(getSecondaryStoragePaths());
        return paths;
    }

    /**
     * The app's private files folder.
     */
    public static File getAppDir(Context context) {
        return context.getFilesDir();
    }

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    /**
     * A folder of that name inside the app folder, made if missing.
     */
    public static File getSubDir(Context context, String name) {
        File dir = new File(getAppDir(context), name);
        // The result of mkdirs is ignored; the folder is returned even if it could not be made.
        dir.mkdirs();
        return dir;
    }
}
