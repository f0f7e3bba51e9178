/*
 * Stacks a loading, an empty and an error view, and later a success view, in one FrameLayout and
 * shows one of them per load state. show() runs load() on the BackgroundExecutor and posts the
 * LoadResult back through the main handler. There it is stored, onLoadResult is called, and only
 * then are the views switched. result is therefore written only on the main thread.
 */
package com.pelnemex.lightpdf.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.MainHandler;
import app.common.executor.BackgroundExecutor;

import com.paroz.barnert.R;

/**
 * A page that loads its data off the main thread and then shows the view for the result: the
 * success view (made once by createSuccessView), the empty view or the error view. The first load
 * starts when the page is attached to a window.
 */
public abstract class LoadingPage extends FrameLayout {

    public enum LoadResult {
        SUCCEED, EMPTY, ERROR
    }

    /**
     * The first three exist from the constructor on. successView stays null until the first
     * SUCCEED, and stays null after a SUCCEED whose createSuccessView returned null.
     */
    private View loadingView, emptyView, errorView, successView;
    /**
     * null until the first load ends. While a new load runs, it keeps the previous result.
     */
    private LoadResult result;
    /**
     * Set by the first show(), whether it came from attach or from a caller, so a later attach
     * starts no second load.
     */
    private boolean started;

    public LoadingPage(Context context) {
        super(context);
        loadingView = createLoadingView();
        emptyView = createEmptyView();
        errorView = createErrorView();
        addView(loadingView);
        addView(emptyView);
        addView(errorView);
        // With result still null, this shows only the loading view.
        updateViews(false);
    }

    protected View createLoadingView() {
        FrameLayout layout = new FrameLayout(getContext());
        layout.addView(new ProgressBar(getContext()),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    protected View createEmptyView() {
        return createHintView(R.string.files_empty);
    }

    protected View createErrorView() {
        return createHintView(R.string.files_error);
    }

    /**
     * A centred hint; tapping it loads again.
     */
    private View createHintView(int textId) {
        TextView view = new TextView(getContext());
        view.setText(textId);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a hint starts a whole new load through show().
                show();
            }
        });
        return view;
    }

    public abstract View createSuccessView();

    /**
     * Runs on a background thread.
     */
    public abstract LoadResult load();

    public abstract void onLoadResult(LoadResult result);

    /**
     * Loads again with the loading view on top; the result's view replaces it.
     */
    public void show() {
        // Each call starts its own background load. Two quick calls give two results, applied in
        // the order they arrive.
        started = true;
        updateViews(true);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // load() runs off the main thread, so it must not touch views. Its value reaches
                // the main thread through the final local loaded.
                final LoadResult loaded = load();
                MainHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        result = loaded;
                        onLoadResult(loaded);
                        // Built lazily on the main thread and added last, so the success view lies
                        // above the other three until loadingView is brought to the front. If
                        // createSuccessView returns null, the next SUCCEED tries again.
                        if (loaded == LoadResult.SUCCEED && successView == null) {
                            successView = createSuccessView();
                            if (successView != null) {
                                addView(successView);
                            }
                        }
                        // For example, with loaded EMPTY the loading, error and success views go
                        // GONE and the empty view shows.
                        updateViews(false);
                    }
                });
            }
        });
    }

    /**
     * Takes the loading view away; the last result's view stays until the next one arrives.
     */
    public void hide() {
        updateViews(false);
    }

    /**
     * True while the page is on screen.
     */
    public boolean isShowing() {
        return isShown();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the first attach loads. A page that is detached and attached again keeps its last
        // result.
        if (!started) {
            show();
        }
    }

    private void updateViews(boolean loading) {
        if (loading) {
            // Needed because successView stays VISIBLE during a reload after a SUCCEED, and it was
            // added after loadingView.
            loadingView.bringToFront();
        }
        // Before the first result, result is null and the loading view stays visible even when
        // loading is false, so hide() cannot remove it then.
        loadingView.setVisibility(loading || result == null ? VISIBLE : GONE);
        emptyView.setVisibility(!loading && result == LoadResult.EMPTY ? VISIBLE : GONE);
        errorView.setVisibility(!loading && result == LoadResult.ERROR ? VISIBLE : GONE);
        if (successView != null) {
            successView.setVisibility(result == LoadResult.SUCCEED ? VISIBLE : GONE);
        }
    }
}
