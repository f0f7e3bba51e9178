/*
 * Gives each screen part one root view and a fixed setup order. create either inflates the layout
 * from getLayoutId without attaching it to the container, or, when the id is 0, leaves
 * onCreateView to supply a view through setContentView. initWidget then runs the setup hooks in
 * turn. rootView is the only state here. findView, getActivity, isDetached and isDestroyed all
 * read it, so before create has run they give null or true rather than throwing.
 */
package app.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import app.lib.mvp.delegate.BasePresenter;

/**
 * Base of every page, list fragment, item and holder. create() makes the root view from
 * getLayoutId(), or, when that is 0, lets onCreateView set it; initWidget() then runs init,
 * initView, initData and onActivityReady in that order.
 */
public abstract class BaseView implements BasePresenter {

    /**
     * Null until create or a subclass's onCreateView calls setContentView; everything that looks
     * up views or the activity starts from it.
     */
    private View rootView;

    public abstract int getLayoutId();

    @Override
    public void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        // An id of 0 means no layout resource, so the subclass must build the view itself; if it
        // never calls setContentView, rootView stays null.
        if (layoutId != 0) {
            // attachToRoot is false, so the container only supplies layout params; the caller adds
            // the view to a parent.
            setContentView(inflater.inflate(layoutId, container, false));
        } else {
            onCreateView(inflater, container, savedInstanceState);
        }
    }

    /**
     * Called by create when there is no layout id; a subclass builds its view and passes it to
     * setContentView.
     */
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    public void setContentView(View view) {
        rootView = view;
    }

    @Override
    public void initWidget() {
        init();
        initView();
        initData();
        onActivityReady();
    }

    public void init() {
    }

    public void initView() {
    }

    public void initData() {
    }

    /**
     * Runs last in initWidget, when the host activity can be reached through getActivity.
     */
    public void onActivityReady() {
    }

    /**
     * Called when the page becomes visible again.
     */
    public void refreshData() {
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    public View getContentView() {
        return getRootView();
    }

    public View getItemView() {
        return getRootView();
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    public int getOptionsMenuId() {
        return 0;
    }

    public View findView(int id) {
        // Returns null when called before the root view exists.
        return rootView == null ? null : rootView.findViewById(id);
    }

    /**
     * The Activity the root view belongs to, or null when there is none.
     */
    public Activity getActivity() {
        if (rootView == null) {
            return null;
        }
        Context context = rootView.getContext();
        // A view's context is often a wrapper, such as a theme wrapper, around the Activity. The
        // loop peels off getBaseContext until it reaches an Activity or a context that is not a
        // wrapper. Example: a theme wrapper around the Activity returns the Activity on the second
        // pass.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * True when the root view is not attached to a window, e.g. a row scrolled out or a closed
     * page.
     */
    public boolean isDetached() {
        // Also true before create, when there is no root view yet.
        return rootView == null || !rootView.isAttachedToWindow();
    }

    /**
     * True when the host activity is gone, finishing or destroyed.
     */
    public boolean isDestroyed() {
        Activity activity = getActivity();
        // A missing activity counts as destroyed, so callers can skip UI work with a single check.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
