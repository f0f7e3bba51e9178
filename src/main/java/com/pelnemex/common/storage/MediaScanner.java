/*
 * Tells the media store about files the app has added or removed.
 */
package com.pelnemex.common.storage;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

/**
 * Keeps the media store in step with files the app adds or removes.
 */
public class MediaScanner {

    /**
     * With removed, the paths' rows are deleted from the media store (the files are gone);
     * otherwise the files are handed to the media scanner to be indexed.
     */
    public static void scanFiles(Context context, String[] paths, boolean removed) {
        if (!removed) {
            // Null MIME types let the scanner work them out from each file's extension; a null
            // callback means no notice when scanning ends.
            MediaScannerConnection.scanFile(context, paths, null, null);
            return;
        }
        for (String path : paths) {
            // One delete per path, matching the DATA column on the external volume; a path with no
            // row deletes nothing.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.Files.FileColumns.DATA + "=?", new String[]{path});
        }
    }
}
