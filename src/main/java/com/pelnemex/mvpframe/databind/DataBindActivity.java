/*
 * Adds a data-binding step to the presenter activity, creating the binding only after the base
 * onCreate has built the delegate's views, set the content view and run initWidget.
 */
package com.pelnemex.mvpframe.databind;

import android.os.Bundle;

import app.lib.mvp.delegate.BasePresenter;

import com.pelnemex.mvpframe.presenter.PresenterActivity;

/**
 * description: 封装的Activity，泛型类型为Presenter的子类
 **/
public abstract class DataBindActivity<T extends BasePresenter> extends PresenterActivity<T> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 创建DataBind
        createDataBinding();
    }

    public abstract  DataBinding  createDataBinding();
}
