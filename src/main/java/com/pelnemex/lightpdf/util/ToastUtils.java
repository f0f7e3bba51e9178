/*
 * Shows toasts from any thread. postToast compares the calling thread with the context's main
 * looper thread. If they differ, it posts the toast to a static main-looper handler; otherwise it
 * shows the toast at once. A null context is ignored everywhere.
 */
package com.pelnemex.lightpdf.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Used only for post; handleMessage is empty.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Show tips
     */
    public static void showToastResId(Context context,int resId) {
        if(context == null){
            return;
        }
        postToast(context,context.getString(resId), false);
    }


    public static void postToast(Context context, final String msg, final boolean isLong) {
        if (context == null) {
            return;
        }
        // Thread ids are compared, so a call from a worker thread is posted to the main thread
        // instead of running directly.
        if (Thread.currentThread().getId() != context.getMainLooper().getThread().getId()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToastWithDuration(context, msg, isLong);
                }
            });
        } else {
            showToastWithDuration(context, msg, isLong);
        }
    }

    public static void showToast(Context context, String msg) {
        postToast(context, msg, false);
    }

    public static void showToastWithDuration(Context context, String msg, boolean isLong) {
        if (context == null) {
            return;
        }
        // isLong chooses LENGTH_LONG; otherwise the toast uses LENGTH_SHORT.
        Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
