/*
 * Base fragment that builds its whole view through a presenter in onCreate, returns the
 * presenter's root view from onCreateView, and tracks visibility for lazy loading. Three flags
 * share that state: delegateReady says setup finished, needLazyLoad says onVisible has not yet
 * run, and visibleCalled says the last reported state was visible. setUserVisibleHint moves
 * between these states and onDestroy resets them. Messages posted to messageHandler reach
 * onMessage on the main thread.
 */
package com.pelnemex.mvpframe.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.lib.mvp.delegate.BasePresenter;
import app.base.ui.util.ViewUtil;

public abstract class PresenterFragment<T extends BasePresenter> extends Fragment {
    public T delegate;
    protected boolean delegateReady = false;
    protected boolean needLazyLoad = true;
    protected boolean visibleCalled = false;

    protected Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onMessage(msg);
        }
    };

    protected void onMessage(Message msg) {
    }

    public Handler getMessageHandler() {
        return messageHandler;
    }

    protected abstract Class<T> getDelegateClass();

    protected void onDelegateCreated() {
    }

    public boolean hasDelegate() {
        return delegate != null;
    }

    /**
     * Creates the view with no parent container. If the fragment is already marked visible when
     * setup ends, onVisible runs at once, so later visible hints go to onVisibleRefresh.
     */
    private void createDelegate(Bundle bundle) {
        try {
            Class<T> clz = getDelegateClass();
            delegate = clz.newInstance();
            delegate.create(LayoutInflater.from(getContext()), null, bundle);
            delegate.initWidget();
            onDelegateCreated();

            delegateReady = true;

            if (getUserVisibleHint()) {
                onVisible();

                needLazyLoad = false;
                visibleCalled = true;
            }
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createDelegate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (delegate.getOptionsMenuId() != 0) {
            inflater.inflate(delegate.getOptionsMenuId(), menu);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The same root view built in onCreate is returned each time the view is created.
        ViewUtil.prepareView(delegate.getRootView());
        return delegate.getRootView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // If the presenter is missing when view state is restored, it is rebuilt through the same
        // path as onCreate.
        if (delegate == null){
            createDelegate(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the flags makes a newly created delegate go through first-visible loading
        // again.
        delegateReady = false;
        needLazyLoad = true;
        visibleCalled = false;
        delegate = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before setup finishes are dropped, and setup checks getUserVisibleHint
        // itself instead. Example: after setup, hints of visible, visible, hidden give onVisible,
        // onVisibleRefresh, onInvisible.
        if (delegateReady) {
            if (isVisibleToUser) {
                if (needLazyLoad) {
                    needLazyLoad = false;
                    onVisible();
                } else
                    onVisibleRefresh();

                visibleCalled = true;
            } else {
                if (visibleCalled) {
                    onInvisible();
                }

                visibleCalled = false;
            }
        }
    }

    public boolean isLazyLoadEnabled() {
        return false;
    }

    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    protected void onVisibleRefresh() {
    }
}
