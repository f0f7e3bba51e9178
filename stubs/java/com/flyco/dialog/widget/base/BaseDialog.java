// Stand-in for the Flyco dialog library's BaseDialog (com.flyco.dialog, not served): a plain
// android.app.Dialog showing the subclass's view, with a width scale and enter/exit animations.
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;

public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    protected Context mContext;
    private View contentView;
    private float widthScale;
    private Animation showAnim;
    private Animation dismissAnim;
    private boolean dismissing;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
    }

    /** The dialog's view; called once, when the dialog is first shown. */
    public abstract View onCreateView();

    /** Called after the view is set, before the dialog appears. */
    public abstract void setUiBeforShow();

    /** Dialog width as a share of the screen width; 0 wraps the content. */
    public T widthScale(float widthScale) {
        this.widthScale = widthScale;
        return (T) this;
    }

    public T showAnim(Animation showAnim) {
        this.showAnim = showAnim;
        return (T) this;
    }

    public T dismissAnim(Animation dismissAnim) {
        this.dismissAnim = dismissAnim;
        return (T) this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = onCreateView();
        setContentView(contentView);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = widthScale > 0
                ? (int) (mContext.getResources().getDisplayMetrics().widthPixels * widthScale)
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        setUiBeforShow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        dismissing = false;
        if (showAnim != null) {
            contentView.startAnimation(showAnim);
        }
    }

    /** With a dismiss animation, the dialog closes once it has run. */
    @Override
    public void dismiss() {
        if (dismissAnim == null || contentView == null || !isShowing()) {
            super.dismiss();
            return;
        }
        if (dismissing) {
            return;
        }
        dismissing = true;
        contentView.startAnimation(dismissAnim);
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseDialog.super.dismiss();
            }
        }, dismissAnim.getDuration());
    }
}
