/*
 * All overloads end in post, which gets text (resource ids are resolved first) and passes only a
 * long/short flag on. The many names, such as showError, showSuccess and showMessage, all give the
 * same short toast.
 */
package app.common.util;

import android.content.Context;
import android.widget.Toast;

import com.pelnemex.lightpdf.util.ToastUtils;

/**
 * Toasts from any thread, through the app's ToastUtils: the toast is always shown on the main
 * thread.
 */
public class ToastUtil {

    public static void show(Context context, CharSequence text) {
        post(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        // The resource overloads call context.getString first, so they need a non-null context;
        // only the text overloads reach post's null check with null.
        show(context, context.getString(resId));
    }

    public static void showLong(Context context, int resId) {
        post(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showMessage(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId);
    }

    public static void showError(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showError(Context context, int resId) {
        show(context, resId);
    }

    public static void showSuccess(Context context, int resId) {
        show(context, resId);
    }

    /**
     * A null context (a detached fragment) shows nothing.
     */
    private static void post(Context context, CharSequence text, int duration) {
        if (context == null) {
            return;
        }
        // The application context is passed, so no activity is held by the toast. Any duration
        // other than LENGTH_LONG is sent as short, and null text becomes "null" through
        // String.valueOf.
        ToastUtils.postToast(context.getApplicationContext(), String.valueOf(text), duration == Toast.LENGTH_LONG);
    }
}
