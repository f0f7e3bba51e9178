/*
 * Checks whether WeChat is installed by looking up its package name through
 * AppFileUtil.isAppInstalled.
 */
package app.constant;

import android.content.Context;

import app.common.AppFileUtil;

/**
 * Description: 微信辅助类
 */

public class WeChatUtil {

    /**
     * 判断微信是否安装
     */
    public static boolean isWeChatInstalled(Context context) {
        return AppFileUtil.isAppInstalled(context, "com.tencent.mm");
    }
}
