/*
 * Stretches a window to the full width of the activity's default display and leaves its height as
 * it was. The method does nothing when the activity is null or finishing or the window is null.
 * Any failure is printed and swallowed.
 */
package com.pelnemex.lightpdf.dialog;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtils {
    public static void fitWindowToScreen(Activity activity, Window window) {
        if(activity == null || activity.isFinishing() || window == null) {
            return;
        }
        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point sizePoint = new Point();
            display.getSize(sizePoint);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = sizePoint.x;
            window.setAttributes(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
