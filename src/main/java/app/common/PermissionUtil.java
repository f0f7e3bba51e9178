package app.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 权限的工具类，如用于判断权限的有无
 * </pre>
 */
public class PermissionUtil {

    /**
     * 判断权限是否被拒绝，
     *
     * @param context    上下文
     * @param permission 权限字符串
     */
    public static boolean isPermissionDenied(Context context, String permission) {
        // Returns true when the permission is denied.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * 判断是否有至少一个权限被拒绝，
     *
     * @param context     上下文
     * @param permissions 权限字符串
     */
    public static boolean hasAnyPermissionDenied(Context context, String... permissions) {
        boolean hasDenied = false;
        // Stops at the first denied permission; an empty list returns false.
        for (String permission : permissions) {
            if (isPermissionDenied(context, permission)) {
                hasDenied = true;
                break;
            }
        }
        return hasDenied;
    }

    /**
     * 获取所有被拒绝的权限字符串列表
     *
     * @param context     上下文
     * @param permissions 权限字符串
     * @return 权限字符串列表
     */
    public static String[] getDeniedPermissions(Context context, String... permissions) {
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (isPermissionDenied(context, permission)) {
                deniedList.add(permission);
            }
        }
        // Returns null, not an empty array, when nothing is denied, so callers must check for
        // null.
        if (deniedList.size() == 0) {
            return null;
        }
        String[] result = new String[deniedList.size()];
        result = deniedList.toArray(result);

        return result;
    }

    /**
     * 验证所有权限是否都已经授权
     *
     * @param grantResults 权限授权结果监听
     * @return 如果所有权限都已授权，则返回true，否则返回false。
     */
    public static boolean verifyPermissions(@NonNull int[] grantResults) {
        // An empty results array, which the platform delivers when a request is interrupted,
        // counts as not granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runtime permission prompts exist only from Android M.
     */
    public static boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
