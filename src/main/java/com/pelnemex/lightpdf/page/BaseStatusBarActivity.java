/*
 * Makes the status bar translucent and sets the height of the layout's statusBar view to the
 * status bar height. Nothing happens below KitKat or when the layout has no such view.
 */
package com.pelnemex.lightpdf.page;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pelnemex.lightpdf.tools.StatusBarUtil;
import com.paroz.barnert.R;

import app.ui.base.BaseView;

public abstract class BaseStatusBarActivity extends BaseView {

    private void setupStatusBar() {
        View statusBar = findView(R.id.statusBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusBar != null) {
            WindowManager.LayoutParams localLayoutParams = getActivity().getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
            int height = StatusBarUtil.getStatusBarHeight(getActivity());
            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            params.height = height;
        }
    }

    @Override
    public void initData() {
        // Runs before super.initData, so the status bar is set up before the base view's own
        // initialization.
        setupStatusBar();
        super.initData();
    }
}
