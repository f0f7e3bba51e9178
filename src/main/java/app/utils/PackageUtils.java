/*
 * Static helpers that check whether given packages are installed by scanning the full
 * installed-package list, and that build a small JSON user record.
 */
package app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import app.common.DeviceUtil;
import app.core.common.util.HashUtil;

import java.util.List;

import org.json.JSONObject;

public class PackageUtils {

    public static boolean isVendingInstalled(Context context) {
        return isPackageInstalled(context, "com.android.vending");
    }

    public static boolean isGmsInstalled(Context context) {
        return isPackageInstalled(context, "com.google.android.gms");
    }

    public static boolean isWeChatInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mm");
    }

    public static JSONObject buildUserInfo(Context context, String userId) {
        JSONObject result = new JSONObject();
        try {
            // uni_id hashes the basic device ID joined with the current time in milliseconds, so
            // each call gives a new value for the same device; an exception returns whatever keys
            // were put before it.
            String uniId = HashUtil.hash(DeviceUtil.getBasicDeviceId(context) + System.currentTimeMillis());

            result.put("user_id", userId);
            result.put("uni_id", uniId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        // Linear search over every installed package: a null list or null entries yield false, and
        // a null pkgName makes equals throw.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo packageInfo : packages) {
                if (packageInfo != null) {
                    if (pkgName.equals(packageInfo.packageName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
