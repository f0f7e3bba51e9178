/*
 * Reports total and free space in bytes for the primary storage path, and for all secondary paths
 * combined, reading each volume with StatFs. On API 18 and later the long block getters are used;
 * older releases multiply the int getters after widening them to long. Also declares the
 * FileCategory set of browsing categories.
 */
package com.pelnemex.lightpdf.file;

import android.os.Build;
import android.os.StatFs;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.storage.StorageManager;

import java.io.File;
import java.util.HashSet;

public class FileCategoryHelper {

    static {
        new HashSet<String>() {
            {
                add("text/plain");
                add("text/plain");
                add("application/pdf");
                add("application/msword");
                add("application/vnd.ms-excel");
                add("application/vnd.ms-excel");
            }
        };
    }

    /**
     * Returns zeros when there is no primary path or it doesn't exist, so callers always get a
     * StorageInfo object.
     */
    public static StorageInfo getInternalStorageInfo() {
        long availableBytes = 0;
        long totalBytes = 0;
        String primaryPath = StorageManager.getPrimaryStoragePath();
        if (primaryPath != null) {
            String path = StorageManager.getPrimaryStoragePath();
            if (new File(path).exists()) {
                StatFs statFs = new StatFs(path);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Bytes are blocks times block size, e.g. 1000 blocks of 4096 bytes give
                    // 4,096,000.
                    totalBytes = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
                    availableBytes = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
                } else {
                    // Both factors are widened first; 1,000,000 blocks of 4096 bytes is about 4.1
                    // billion, which would overflow an int product.
                    totalBytes = ((long) statFs.getBlockCount()) * ((long) statFs.getBlockSize());
                    availableBytes = ((long) statFs.getAvailableBlocks()) * ((long) statFs.getBlockSize());
                }
            }
        }
        StorageInfo storageInfo = new StorageInfo();
        storageInfo.totalBytes = totalBytes;
        storageInfo.availableBytes = availableBytes;
        return storageInfo;
    }

    /**
     * Each existing secondary path adds to the running sums; a path whose StatFs call throws is
     * logged and skipped, keeping the totals from the others.
     */
    public static StorageInfo getSecondaryStorageInfo() {
        long totalBytes = 0;
        long availableBytes = 0;
        if (StorageManager.getSecondaryStoragePaths().size() > 0) {
            for (String path : StorageManager.getSecondaryStoragePaths()) {
                try {
                    if (new File(path).exists()) {
                        StatFs statFs = new StatFs(path);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            totalBytes += statFs.getBlockCountLong() * statFs.getBlockSizeLong();
                            availableBytes += statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
                        } else {
                            totalBytes += ((long) statFs.getBlockCount()) * ((long) statFs.getBlockSize());
                            availableBytes += ((long) statFs.getAvailableBlocks()) * ((long) statFs.getBlockSize());
                        }
                    }
                } catch (Exception e) {
                    Logger.log("FileCategoryHelper", "getSecondaryStorageInfo");
                }
            }
        }
        StorageInfo storageInfo = new StorageInfo();
        storageInfo.totalBytes = totalBytes;
        storageInfo.availableBytes = availableBytes;
        return storageInfo;
    }

    public static class StorageInfo {
        public long totalBytes;
        public long availableBytes;
    }
    public enum FileCategory {
        All,Music,Video,Picture,Theme,Doc,Zip,Apk,Custom,Other,Favorite
    }

}
