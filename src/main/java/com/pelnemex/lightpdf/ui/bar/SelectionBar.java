/*
 * Wraps a bottom bar that holds a count label and share and delete buttons. It starts hidden, and
 * callers show and hide it. updateCount writes "count/total" and shows share and delete only when
 * something is selected.
 */
package com.pelnemex.lightpdf.ui.bar;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.paroz.barnert.R;

/**
 * 分享删除栏
 */
public class SelectionBar {

    public RelativeLayout bottomBar;

    public TextView countView;
    public TextView shareView;
    public TextView deleteView;

    public SelectionBar(View view) {
        bindViews(view);
        // The bar starts invisible; callers must call show before it appears.
        hide();
    }

    public void bindViews(View view) {
        view.getContext();
        bottomBar = ButterKnife.findById(view, R.id.rl_bottom_bar);
        countView = ButterKnife.findById(bottomBar, R.id.tv_count);
        shareView = ButterKnife.findById(bottomBar, R.id.tv_share);
        deleteView = ButterKnife.findById(bottomBar, R.id.tv_delete);
    }

    public void show() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    public void updateCount(int count, int total) {
        // Example: (0, 0) shows "0/0" with buttons hidden; (2, 5) shows "2/5" with buttons shown;
        // (0, 5) shows "0/5" with buttons hidden.
        boolean visible = true;
        if (total <= 0) {
            countView.setText("0/0");
            visible = false;
        } else {
            countView.setText(count + "/" + total);
            visible = count > 0;
        }

        setShareDeleteVisible(visible);
    }

    public void setShareDeleteVisible(boolean visible) {
        // INVISIBLE keeps the buttons' space in the layout, so the bar does not shift when they
        // toggle.
        shareView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        deleteView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void hide() {
        bottomBar.setVisibility(View.INVISIBLE);
    }

}
