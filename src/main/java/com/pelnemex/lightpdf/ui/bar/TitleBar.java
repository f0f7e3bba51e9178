/*
 * Binds the title bar views and switches them between three states. The selection-entry state
 * shows back and select, the default state shows select-all and cancel, and the edit state shows
 * cancel-all and cancel. Each clickable view forwards to the PageEventListener from
 * setSelectionListener, and clicks are ignored while it is null. setBackClickListener replaces the
 * back icon's forwarding listener.
 */
package com.pelnemex.lightpdf.ui.bar;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelnemex.lightpdf.listener.PageEventListener;
import com.paroz.barnert.R;

/**
 * 标题栏，处理显示效果
 */
public class TitleBar {

    private RelativeLayout titleBar;
    private RelativeLayout leftBar;
    private RelativeLayout rightBar;

    private TextView titleText;

    private ImageView backIcon;
    private ImageView cancelIcon;

    private TextView selectAllText;
    private TextView cancelAllText;
    private TextView selectText;
    private TextView cancelText;

    private PageEventListener selectionListener;

    public TitleBar(View view) {
        view.getContext();
        bindViews(view);
    }

    public void showSelectionMode(boolean finishAll) {
        // The back icon is shown. finishAll true also shows the right bar with the select button;
        // false hides the whole right bar.
        leftBar.setVisibility(View.VISIBLE);

        backIcon.setVisibility(View.VISIBLE);
        cancelIcon.setVisibility(View.INVISIBLE);

        selectAllText.setVisibility(View.INVISIBLE);
        cancelAllText.setVisibility(View.INVISIBLE);

        if (finishAll) {
            rightBar.setVisibility(View.VISIBLE);

            selectText.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.INVISIBLE);
        } else {
            rightBar.setVisibility(View.INVISIBLE);
        }
    }

    public void setSelectionListener(PageEventListener listener) {
        this.selectionListener = listener;
    }

    private void bindViews(View view) {
        // The child lookups are scoped to their containers, so each id must sit inside rl_left or
        // rl_right as shown.
        titleBar = ButterKnife.findById(view, R.id.rl_title_bar);
        leftBar = ButterKnife.findById(titleBar, R.id.rl_left);
        rightBar = ButterKnife.findById(titleBar, R.id.rl_right);
        titleText = ButterKnife.findById(titleBar, R.id.tv_title);
        backIcon = ButterKnife.findById(leftBar, R.id.iv_back);
        cancelIcon = ButterKnife.findById(leftBar, R.id.iv_left_cancel);
        selectAllText = ButterKnife.findById(leftBar, R.id.tv_select_all);
        cancelAllText = ButterKnife.findById(leftBar, R.id.tv_cancel_all);
        selectText = ButterKnife.findById(rightBar, R.id.tv_select);
        cancelText = ButterKnife.findById(rightBar, R.id.tv_cancel);
        // Select starts select mode; cancel and the cancel icon both close it.
        selectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionListener != null) {
                    selectionListener.onSelectStart();
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionListener != null) {
                    selectionListener.onClose();
                }
            }
        });
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionListener != null) {
                    selectionListener.onClose();
                }
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionListener != null) {
                    selectionListener.onBackClick();
                }
            }
        });
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionListener != null) {
                    selectionListener.onSelectAll();
                }
            }
        });
        cancelAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionListener != null) {
                    selectionListener.onCancelAll();
                }
            }
        });
    }

    public void showEditMode() {
        // Edit state: cancel-all replaces select-all on the left, and cancel is shown on the
        // right.
        leftBar.setVisibility(View.VISIBLE);
        rightBar.setVisibility(View.VISIBLE);

        backIcon.setVisibility(View.INVISIBLE);
        cancelIcon.setVisibility(View.INVISIBLE);

        selectAllText.setVisibility(View.INVISIBLE);
        cancelAllText.setVisibility(View.VISIBLE);

        selectText.setVisibility(View.INVISIBLE);
        cancelText.setVisibility(View.VISIBLE);
    }

    /**
     * 设置返回按钮点击事件
     *
     * @param backClickListener 点击事件
     */
    public void setBackClickListener(View.OnClickListener backClickListener) {
        // This overrides the back listener set in bindViews, so onBackClick is no longer forwarded
        // afterwards.
        if (backIcon != null) {
            backIcon.setOnClickListener(backClickListener);
        }
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    /**
     * Example: 3 of 3 selected shows edit mode, with cancel-all offered. 2 of 3 shows default
     * mode, with select-all offered. A total of 0 shows default mode without select-all.
     */
    public void updateSelection(int selected, int total) {
        boolean show = total > 0;
        if (!show || selected < total) {
            showDefaultMode();
        } else {
            showEditMode();
        }
        // This runs after the mode switch, so with a total of 0 it overrides the VISIBLE that
        // showDefaultMode set.
        setSelectAllVisible(show);
    }

    public void setSelectAllVisible(boolean visible) {
        // GONE, unlike INVISIBLE, also frees the view's space in the left bar.
        selectAllText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showDefaultMode() {
        // Default state: select-all is offered on the left and cancel on the right, and back and
        // cancel-all are hidden.
        leftBar.setVisibility(View.VISIBLE);
        rightBar.setVisibility(View.VISIBLE);

        backIcon.setVisibility(View.INVISIBLE);
        cancelIcon.setVisibility(View.INVISIBLE);

        selectAllText.setVisibility(View.VISIBLE);
        cancelAllText.setVisibility(View.INVISIBLE);

        selectText.setVisibility(View.INVISIBLE);
        cancelText.setVisibility(View.VISIBLE);
    }

}
