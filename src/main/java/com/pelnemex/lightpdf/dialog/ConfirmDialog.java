/*
 * Confirmation dialog built once, in the constructor. The constructor inflates dialog_confirm,
 * wires the cancel control to close the dialog, and sets a bounce-in, zoom-out animation at 75% of
 * screen width. Callers then set a title and a confirm listener before showing it, and
 * onCreateView hands back the same inflated view.
 */
package com.pelnemex.lightpdf.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.flyco.animation.BounceEnter.BounceEnter;
import com.flyco.animation.ZoomExit.ZoomInExit;
import com.flyco.dialog.widget.base.BaseDialog;
import com.paroz.barnert.R;

public class ConfirmDialog extends BaseDialog<ConfirmDialog> {

    private View view;
    private TextView titleView;
    private TextView confirmView;
    private TextView cancelView;

    public ConfirmDialog(Activity mActivity) {
        super(mActivity);
        // bindViews must run before anything else touches the views, since setTitle,
        // setConfirmListener and onCreateView read the fields it fills.
        bindViews();
        init();
    }

    private void init() {

        showAnim(new BounceEnter())
                .dismissAnim(new ZoomInExit())
                .widthScale(0.75f);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        // The confirm control does not dismiss the dialog by itself, so the given listener must
        // call dismiss if the dialog should close.
        confirmView.setOnClickListener(listener);
    }

    @Override
    public View onCreateView() {
        return view;
    }

    @Override
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    @Override
    public void setUiBeforShow() {

    }

    private void bindViews() {
        view = View.inflate(mContext, R.layout.dialog_confirm, null);
        titleView = ButterKnife.findById(view, R.id.tv_title);
        confirmView = ButterKnife.findById(view, R.id.tv_confirm);
        cancelView = ButterKnife.findById(view, R.id.iv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
