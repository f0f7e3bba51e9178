/*
 * Status bar helpers: the bar's height from the system dimension, and dark or light icons through
 * the decor view's system UI flags.
 */
package com.pelnemex.lightpdf.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

public class StatusBarUtil {

    /**
     * The system's status_bar_height dimension in pixels, or 0 when the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the system has no such dimension.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Light mode draws dark status bar icons for a light background; available from Android M.
     */
    public static void setLightMode(Activity activity, boolean light) {
        // The light status bar flag only exists from Android M, so older systems skip the call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Read, change and write back, so other flags such as fullscreen stay as they were.
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setup(Activity activity, boolean light) {
        setLightMode(activity, light);
    }
}
