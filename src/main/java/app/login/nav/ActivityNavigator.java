/*
 * Starts and finishes activities with paired slide animations, and skips any activity that is null
 * or already finishing; finishDelayed defers the animated finish through the main handler.
 */
package app.login.nav;

import android.app.Activity;
import android.content.Intent;

import app.common.MainHandler;

import com.paroz.barnert.R;

/**
 * Activity切换工具类
 */
public class ActivityNavigator {

    /**
     * 跳转到activity，并实现右进的动画
     * @param current 当前的activity
     * @param intent 目标intent
     */
    public static void startWithAnimation(Activity current, Intent intent) {
        if (isActivityGone(current)) {
            return;
        }
        current.startActivity(intent);
        // overridePendingTransition has to follow startActivity directly so that it applies to
        // this transition.
        current.overridePendingTransition(R.anim.account_translate_right_in, R.anim.account_translate_left_out);
    }

    /**
     * 返回activity是否已经不可用
     * @param activity activity
     * @return 是否不可用
     */
    public static boolean isActivityGone(Activity activity) {
        return activity == null || activity.isFinishing();
    }

    /**
     * 关闭指定activity，并带有左进的动画
     *
     * @param activity 指定的activity
     */
    public static void finishWithAnimation(Activity activity) {
        if (isActivityGone(activity)) {
            return;
        }
        activity.finish();
        activity.overridePendingTransition(R.anim.account_translate_left_in, R.anim.account_translate_right_out);
    }

    /**
     * 延迟关闭指定的activity
     * @param activity 指定的activity
     * @param delay 延迟的时间
     */
    public static void finishDelayed(final Activity activity, int delay) {
        MainHandler.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The gone check runs when the task fires, so an activity that is already
                // finishing by then, or a null one, is left alone.
                finishWithAnimation(activity);
            }
        }, delay);
    }
}
