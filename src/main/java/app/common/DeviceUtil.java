/*
 * Derives device identifiers by hashing joined strings through HashUtil.hash. Each public method
 * differs only in its inputs. getDeviceId joins the serial part, a telephony ID, a digit string
 * from Build fields and ANDROID_ID. getSecureDeviceId uses the Build digits with CPU_ABI plus the
 * serial part. getBasicDeviceId uses the Build digits without CPU_ABI plus the serial part. On
 * Android O and above, the serial part comes from PreferenceStorage key "KEY_UNIQUE_UUID" in
 * "base_info", filled on first use, so storage must be set up first, as AppInitializer.initStorage
 * does.
 */
package app.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.core.common.util.HashUtil;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.storage.PreferenceStorage;

import java.util.UUID;

/**
 * <pre>
 *     desc   : 手机识别码工具
 * </pre>
 */
public class DeviceUtil {

    private static String TAG = "DeviceUtil";

    /**
     * 生成设备识别码的方法
     * @param context 上下文
     * @return 设备识别码字符串
     */
    public static String getDeviceId(Context context) {
        //android.os.build相关属性
        String buildString = buildDeviceString(true);
        //硬件序列号
        String serial = getSerialOrUuid(context);
        //设备IMEI/MEID
        String telephonyId;
        // The telephony ID is read only below Android M; an exception from the read, such as a
        // permission error, falls back to "", and M and above always use "".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                telephonyId = tm.getDeviceId();
            } catch (Exception e) {
                Logger.error(TAG, "getDeviceId():" + e.getMessage());
                telephonyId = "";
            }
        } else {
            telephonyId = "";
        }
        //ANDROID_ID
        String androidId = "";
        try {
            // ANDROID_ID is read again here, so on O and above it can appear in the hash input
            // twice: once as the serial part and once here.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger.error(TAG, "get ANDROID_ID:" + e.getMessage());
        }

        // The join order is serial, telephony, Build digits, ANDROID_ID; changing that order
        // changes every resulting ID.
        return HashUtil.hash(serial + telephonyId + buildString + androidId);
    }

    /**
     * 基础模式：仅使用build.props和硬件ID
     */
    public static String getBasicDeviceId(Context context) {
        // Leaving out the CPU_ABI digit makes this result differ from getSecureDeviceId on the
        // same device.
        StringBuilder deviceId = new StringBuilder();
        // android.os.build.* 信息
        deviceId.append(buildDeviceString(false));
        // 硬件序列号
        deviceId.append(getSerialOrUuid(context));
        return HashUtil.hash(deviceId.toString());
    }

    /**
     * 生成唯一设备识别码，与getDeviceId不同之处在于不使用读取手机imei等信息
     *
     * @param context
     * @return 返回唯一设备识别码
     */
    public static String getSecureDeviceId(Context context) {
        // Same inputs as getDeviceId but without the telephony ID and ANDROID_ID, so it does not
        // depend on telephony or on the direct ANDROID_ID read.
        StringBuilder deviceId = new StringBuilder();
        //android.os.build相关属性
        deviceId.append(buildDeviceString(true));
        //硬件序列号
        deviceId.append(getSerialOrUuid(context));
        return HashUtil.hash(deviceId.toString());
    }

    /**
     * 获取硬件序列号，无法兼容所有设备，尝试使用但不能保证一直有效
     * 无权限使用的保底方案：使用ANDROID_ID
     * ANDROID_ID 也取不到时使用 UUID，并缓存结果
     */
    private static String getSerialOrUuid(Context context) {
        //SERIAL属性在Android8.0后被弃用，建议使用ANDROID ID
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below Android O the raw Build.SERIAL is used, with no caching.
            return Build.SERIAL;
        } else {
            // The cached value is checked first, so after the first run the value stays the same
            // until the preferences are cleared.
            String instanceId = PreferenceStorage.getInstance().getString("base_info", "KEY_UNIQUE_UUID", "");
            Logger.debug(TAG, "instanceId CACHE: " + instanceId);
            //缓存中没有记录，尝试读取ANDROID_ID
            if (TextUtils.isEmpty(instanceId)) {
                try {
                    // Settings.Secure.getString can return null; TextUtils.isEmpty below treats
                    // null as empty.
                    instanceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    Logger.debug(TAG, "instanceId ANDROID_ID: " + instanceId);
                } catch (Exception e) {
                    Logger.error(TAG, "getSerialId ANDROID_ID: " + e.getMessage());
                }
                // When ANDROID_ID is missing, a random UUID is used; saving it below is what keeps
                // later calls from producing a new ID each time.
                if (TextUtils.isEmpty(instanceId)) {
                    //如果ANDROID_ID没读取出来，最后使用UUID保底
                    instanceId = UUID.randomUUID().toString();
                    Logger.debug(TAG, "instanceId UUID: " + instanceId);
                }
                try {
                    // A failed save is only logged; the value is still returned, but the next call
                    // will build a new one.
                    PreferenceStorage.getInstance().putString("base_info", "KEY_UNIQUE_UUID", instanceId);
                } catch (Exception e) {
                    Logger.error(TAG, "getSerialId SAVE: " + e.getMessage());
                }
            }
            return instanceId;
        }
    }

    /**
     * 通过android.os.build的相关字段生成字符串
     *
     * @param includePlatform 是否包含cpu架构
     */
    private static String buildDeviceString(boolean includePlatform) {
        try {
            StringBuilder sb = new StringBuilder();
            // The fixed prefix is followed by one digit per field, giving 15 characters with
            // CPU_ABI and 14 without.
            sb.append("35");
            // Each field adds its length mod 10 as one digit; for example, BRAND "google" has
            // length 6 and adds "6", and a 12-character MODEL adds "2".
            sb.append(Build.BOARD.length() % 10);
            sb.append(Build.BRAND.length() % 10);
            if (includePlatform)
                sb.append(Build.CPU_ABI.length() % 10);
            sb.append(Build.DEVICE.length() % 10);
            sb.append(Build.DISPLAY.length() % 10);
            sb.append(Build.HOST.length() % 10);
            sb.append(Build.ID.length() % 10);
            sb.append(Build.MANUFACTURER.length() % 10);
            sb.append(Build.MODEL.length() % 10);
            sb.append(Build.PRODUCT.length() % 10);
            sb.append(Build.TAGS.length() % 10);
            sb.append(Build.TYPE.length() % 10);
            sb.append(Build.USER.length() % 10);
            return sb.toString();
        } catch (Exception e) {
            Logger.error(TAG, "calculateBuildValue:" + e.getMessage());
            // 失败时返回空字符串
            return "";
        }
    }
}
