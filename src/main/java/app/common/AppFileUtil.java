package app.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.pelnemex.common.logger.Logger;

import java.io.File;

/**
 * app安装以及安装包打开工具
 */

public class AppFileUtil {

    /**
     * 判断应用是否安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws when the package is missing, and any exception here gives
            // false.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 打开文件
     *
     * @param context  上下文
     * @param file     文件
     * @param mimeType 文件类型
     */
    public static void openFile(Context context, File file, String mimeType) {
        if (file == null || !file.exists()) {
            Logger.error("GooglePlayUtil", "file not exists.");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority must match a provider in the manifest, for example
                // "com.example.app.fileProvider" for package com.example.app; a file outside the
                // provider's paths throws and is caught below.
                Uri uri = FileProvider.getUriForFile(context, getFileProviderAuthority(context), file);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setDataAndType(uri, mimeType);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), mimeType);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures such as no app able to view the type are logged and not rethrown.
            Logger.exception(e, "GooglePlayUtil openFile file ex.");
        }
    }

    public static String getFileProviderAuthority(Context context) {
        return context.getPackageName() + ".fileProvider";
    }
}
