/*
 * Holds the app's storage paths, computed once when the class loads, plus helpers to list, create
 * and age out files. initPaths picks a root from primary storage, then the first secondary path,
 * then the app directory, and initAppSavePath derives and creates a PdfConverter folder and its
 * File subfolder under that root. Listing returns folders before files, each group sorted by name
 * ignoring case, and listFileModels wraps that result in FileModel objects.
 */
package com.pelnemex.lightpdf.storage;

import android.text.TextUtils;
import android.util.Log;

import com.pelnemex.common.storage.StorageManager;
import com.pelnemex.lightpdf.GlobalApplication;
import com.melvovan.odbc.model.FileModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StorageUtil {
    public static String rootPath;
    /**
     * Keeps its previous value, which is null on a first failure, when initAppSavePath rejects the
     * root as missing or read-only.
     */
    public static String appSavePath;
    public static String appFilePath;
    private static String TAG = "StorageUtil";
    public static String cachePath;
    public static String logPath;
    private static Comparator<File> fileNameComparator;

    static {
        // Runs at class load, so the path fields are filled before first use; this needs
        // GlobalApplication.getInstance() at that point.
        initPaths();

        final Comparator<FileModel> fileModelNameComparator = new Comparator<FileModel>() {
            public int compare(FileModel fileModel, FileModel fileModel2) {
                return fileModel.mShowName.compareToIgnoreCase(fileModel2.mShowName);
            }
        };

         // Orders by name ignoring case, e.g. "apple" before "Banana".
         fileNameComparator = new Comparator<File>() {
            public int compare(File file, File file2) {
                return file.getName().compareToIgnoreCase(file2.getName());
            }
        };
    }

    public static void initPaths() {
        rootPath = StorageManager.getPrimaryStoragePath();
        if (TextUtils.isEmpty(rootPath) && StorageManager.getSecondaryStoragePaths().size() > 0) {
            rootPath = StorageManager.getSecondaryStoragePaths().get(0);
        }
        if (TextUtils.isEmpty(rootPath)) {
            rootPath = StorageManager.getAppDir(GlobalApplication.getInstance()).getAbsolutePath();
        }
        cachePath = StorageManager.getCacheDir(GlobalApplication.getInstance()).getAbsolutePath();
        logPath = StorageManager.getSubDir(GlobalApplication.getInstance(), "Logs").getAbsolutePath();
        initAppSavePath(rootPath);
    }

    public static boolean initAppSavePath(String path) {
        File file = new File(path);
        if (!file.exists() || !file.canWrite()) {
           Log.d(TAG, "initAppSavePath fail : " + path + ", exists: " + file.exists() + ", canWrite: " + file.canWrite());
            return false;
        }
        // For a root R this gives R/PdfConverter and R/PdfConverter/File.
        appSavePath = path + File.separator + "PdfConverter";
        appFilePath = appSavePath + File.separator + "File";
        try {
            ensureDirectory(appSavePath);
            ensureDirectory(appFilePath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Returns true only if the directory ends up existing and writable; instead of checking the
     * mkdirs result, the outcome is tested again.
     */
    public static boolean ensureDirectory(String s) {
        File file = new File(s);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.exists() && file.canWrite();
    }
    /**
     * A file that isn't a directory or can't be read gives a null listFiles and so an empty list;
     * skipHidden relies on File.isHidden.
     */
    public static List<File> listFilesSorted(File file,final boolean foldersOnly, final   boolean skipHidden) {
        List<File> folderList = new ArrayList();
        File[] fileList = file.listFiles();
        if (fileList != null && fileList.length > 0) {
            List<File> fileList2 = new ArrayList();
            for (File child : fileList) {
                if (!(skipHidden && child.isHidden())) {
                    if (child.isDirectory()) {
                        folderList.add(child);
                    } else {
                        fileList2.add(child);
                    }
                }
            }
            Collections.sort(folderList, fileNameComparator);
            // With foldersOnly the plain files are collected but dropped.
            if (!foldersOnly) {
                Collections.sort(fileList2, fileNameComparator);
                folderList.addAll(fileList2);
            }
        }
        return folderList;
    }

    public static boolean createFile(File file) {
        if (file != null) {
            try {
                StorageUtil.ensureDirectory(file.getParent());
                // False if the file already exists or creation throws IOException; missing parent
                // folders are made first.
                return file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public static List<FileModel> listFileModels(File file,boolean foldersOnly,boolean skipHidden) {
        List arrayList = new ArrayList();
        for (File child : StorageUtil.listFilesSorted(file, foldersOnly, skipHidden)) {
            arrayList.add(FileModel.fileToModel(child));
        }
        return arrayList;
    }

    public static boolean deleteOlderThan(String path, long maxAge) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteOlderThan(new File(path),maxAge);
    }

    /**
     * Children are handled first and each is judged by its own age, so a directory is deleted only
     * once it is old and File.delete succeeds, which it does not while the directory still holds
     * entries. A null or missing file returns true.
     */
    public static boolean deleteOlderThan(File file,long maxAge) {
        if (file != null && file.exists()) {
            // Read before the children go, since deleting them updates a directory's time.
            long lastModified = file.lastModified();
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    for (File child : listFiles) {
                        deleteOlderThan(child,maxAge);
                    }
                }
            }
            // Kept unless strictly older: with maxAge 1000, a file modified 1000 ms ago stays and
            // returns false.
            if (System.currentTimeMillis() - lastModified <= maxAge) {
                return false;
            }
            if (file.canWrite()) {
                try {
                    return file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return false;
        } else if (file != null) {
            return true;
        } else {
            return true;
        }
    }
}
