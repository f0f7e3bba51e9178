/*
 * Base activity that hands its layout to a presenter, which is created by reflection when the
 * activity object is constructed. In onCreate the presenter builds its root view, which becomes
 * the content view, then supplies the toolbar and menu id and initialises its widgets. Subclasses
 * name the presenter class and can hook in after setup or through main-thread messages.
 */
package com.pelnemex.mvpframe.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.lib.mvp.delegate.BasePresenter;

/**
 * 委托模式/代理模式
 */
public abstract class PresenterActivity<T extends BasePresenter>extends AppCompatActivity {
    protected T delegate;
    protected Handler messageHandler;

    protected void onMessage(Message msg){
    }

    /**
     * getDelegateClass runs here, during construction and before subclass fields are initialised,
     * so it must return a class that does not depend on instance state.
     */
    public PresenterActivity(){
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onMessage(msg);
            }
        };
        delegate = createDelegate();
    }

    private T createDelegate() {
        T t = null;
        try {
            Class<T>  type = getDelegateClass();
            t = type.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("create IDelegate error");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("create IDelegate error");
        }

        return t;
    }

    protected abstract Class<T> getDelegateClass();

    protected void initToolbar() {
        Toolbar toolbar = delegate.getToolbar();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    public boolean hasDelegate() {
        return delegate != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.create(LayoutInflater.from(this), null, savedInstanceState);
        setContentView(delegate.getRootView());

        // initToolbar runs before initWidget, so the action bar is already set when the widgets
        // are initialised.
        initToolbar();

        delegate.initWidget();

        onDelegateCreated();
    }

    protected void onDelegateCreated() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A menu id of 0 means no options menu is inflated.
        if (delegate.getOptionsMenuId() != 0)
            getMenuInflater().inflate(delegate.getOptionsMenuId(), menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delegate = null;
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the instance is recreated here; its create and initWidget are not run again.
        if(delegate == null){
            delegate = createDelegate();
        }
    }
}
