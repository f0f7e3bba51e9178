/*
 * Hands files to other apps. One path opens through AppFileUtil, with a MIME type from its
 * extension. A list is shared through the system chooser as FileProvider content URIs with read
 * access granted. The open(List) overload shares rather than opens.
 */
package com.pelnemex.lightpdf.storage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import app.common.AppFileUtil;

import com.pelnemex.common.logger.Logger;
import com.paroz.barnert.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens one file (ACTION_VIEW) or shares several (ACTION_SEND / ACTION_SEND_MULTIPLE) through the
 * app's FileProvider.
 */
public class FileOpener {

    public static void open(Context context, String path) {
        openFile(context, path);
    }

    public static void open(Context context, List<String> paths) {
        shareFiles(context, paths);
    }

    public static void openFile(Context context, String path) {
        AppFileUtil.openFile(context, new File(path), getMimeType(path));
    }

    public static void shareFiles(Context context, List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            // getUriForFile throws for a file outside the provider's configured paths; that
            // happens before the try, so it reaches the caller.
            uris.add(getUri(context, new File(path)));
        }
        Intent intent;
        // One file gets ACTION_SEND with its own type; several, or an empty list, take the
        // ACTION_SEND_MULTIPLE branch with any type.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType(getMimeType(paths.get(0)));
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // Without this grant the receiving app could not read the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.files_share));
        // NEW_TASK is needed because the context may not be an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (Exception e) {
            // When no app can take the share, the failure is logged and not rethrown.
            Logger.exception(e, "FileOpener shareFiles");
        }
    }

    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, AppFileUtil.getFileProviderAuthority(context), file);
    }

    /**
     * From the extension; any type when it is unknown.
     */
    public static String getMimeType(String path) {
        String name = new File(path).getName();
        // With no dot, lastIndexOf gives -1 and the whole name becomes the extension: "README"
        // gives "readme", which is unknown, so the result is any type. "a.PDF" gives "pdf", which
        // maps to application/pdf.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }
}
