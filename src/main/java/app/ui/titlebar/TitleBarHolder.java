/*
 * Binds the views of the shared top title bar and sizes its status-bar placeholder. On KitKat and
 * later, when the layout has a statusBar view, the window is made translucent under the status bar
 * so content draws beneath it. The placeholder is then set to the real status bar height to fill
 * that space.
 */
package app.ui.titlebar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.paroz.barnert.R;
import com.pelnemex.lightpdf.tools.StatusBarUtil;

/**
 * 通用的顶部标题栏
 */
public class TitleBarHolder {
    public ImageView leftIcon;
    public TextView titleText, rightText;
    public View statusBar;
    private Activity activity;
    public TitleBarHolder(View v) {
        // The view's context must itself be an Activity; a wrapped context makes this cast throw
        // ClassCastException.
        activity = (Activity) v.getContext();
        statusBar = v.findViewById(R.id.statusBar);
        RelativeLayout titleBar = v.findViewById(R.id.rl_title_bar);
        leftIcon = v.findViewById(R.id.iv_left);
        titleText = v.findViewById(R.id.tv_title);
        rightText = v.findViewById(R.id.tv_right);
        adjustStatusBar();
    }

    public static TitleBarHolder create(View v) {
        return new TitleBarHolder(v);
    }

    //高度适配
    private void adjustStatusBar() {
        // Translucent status flags do not exist before KitKat, and without a placeholder there is
        // nothing to size.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || statusBar == null) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Adds the translucent flag while keeping the existing window flags, and hands them to
        // the window.
        lp.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | lp.flags);
        activity.getWindow().setAttributes(lp);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(activity);
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        // Writes the height into the placeholder's own layout params object.
        layoutParams.height = statusBarHeight;
    }
}
