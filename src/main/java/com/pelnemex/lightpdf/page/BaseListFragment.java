/*
 * Loads one page of list data on a background executor, returns the result on the main thread, and
 * wraps the fragment's content in a LoadingPage. The loading flag makes loadData drop a request
 * while an earlier one is still pending. Before delivery, the posted code checks that loadTask is
 * still the same runnable, so results from a cancelled request are dropped. onCreateView builds
 * the LoadingPage, so showLoadingPage and hideLoadingPage do nothing before it runs. Subclasses
 * supply the views and the load result through hooks that the anonymous LoadingPage calls.
 */
package com.pelnemex.lightpdf.page;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnemex.lightpdf.ui.widget.LoadingPage;
import app.common.executor.BackgroundExecutor;
import app.ui.base.BaseView;

import java.util.List;

public abstract class BaseListFragment<T, D> extends BaseView {

    protected LayoutInflater inflater;
    /**
     * Bound to the main looper and used only for post; handleMessage adds nothing.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Set by loadData and cleared on delivery or by cancelLoad; while true, further loadData calls
     * return at once.
     */
    private boolean loading;
    protected LoadingPage loadingPage;
    /**
     * Acts as the identity of the current request; the main-thread delivery compares against it.
     */
    public Runnable loadTask;

    @Override
    public int getLayoutId() {
        return 0;
    }

    public void loadData(final int page) {
        if (loading) {
            return;
        }
        loading = true;
        loadTask = new Runnable() {
            @Override
            public void run() {
                // Captured here because inside the posted Runnable, this would refer to that inner
                // Runnable and not to the load task.
                final Runnable task = this;
                List<D> list = loadDataInBackground(page);
                // Results are delivered on the main thread, unless cancelLoad came first.
                // onDataLoaded receives null unless loadDataInBackground is overridden.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A mismatch means cancelLoad ran or a newer request replaced this one;
                        // loading is left alone because that caller already reset or now owns it.
                        if (loadTask != task) {
                            return;
                        }
                        loading = false;
                        onDataLoaded(list);
                    }
                });
            }
        };
        BackgroundExecutor.getInstance().execute(loadTask);
    }

    /**
     * Clears the loading flag so loadData accepts a new request. A task already running delivers
     * nothing.
     */
    public void cancelLoad() {
        if (loadTask != null) {
            BackgroundExecutor.getInstance().remove(loadTask);
            // Nulling loadTask makes the delivery check fail for a task that was already running
            // when remove was called.
            loadTask = null;
            loading = false;
        }
    }

    public boolean isPageShowing() {
        return loadingPage != null && loadingPage.isShowing();
    }

    protected List<D> loadDataInBackground(int page) {
        return null;
    }

    protected void onDataLoaded(List<D> data) {
    }

    protected abstract LoadingPage.LoadResult getLoadResult();

    public void showLoadingPage() {
        if (loadingPage != null) {
            loadingPage.show();
        }
    }

    public void hideLoadingPage() {
        if (loadingPage != null) {
            loadingPage.hide();
        }
    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;

        // Each view hook falls back to LoadingPage's own view when the subclass hook returns null;
        // the loading view comes from createContentView.
        loadingPage = new LoadingPage(inflater.getContext()) {
            @Override
            protected View createLoadingView() {
                View view = BaseListFragment.this.createContentView();
                return view == null ? super.createLoadingView() : view;
            }

            @Override
            protected View createEmptyView() {
                View view = BaseListFragment.this.createEmptyView();
                return view == null ? super.createEmptyView() : view;
            }

            @Override
            public View createSuccessView() {
                Activity activity = BaseListFragment.this.getActivity();
                // No success view is built once the host activity is gone or finishing.
                if (activity == null || activity.isFinishing()) {
                    return null;
                }
                return BaseListFragment.this.createSuccessView();
            }

            @Override
            public LoadResult load() {
                return BaseListFragment.this.getLoadResult();
            }

            @Override
            public void onLoadResult(LoadResult state) {
                BaseListFragment.this.onLoadResult(state);
            }
        };

        setContentView(loadingPage);

    }

    public abstract void onLoadResult(LoadingPage.LoadResult type);

    protected View createContentView() {
        return null;
    }

    protected View createEmptyView() {
        return null;
    }

    protected abstract View createSuccessView();
}
