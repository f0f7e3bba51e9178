/*
 * Adds a binding step to the presenter fragment: getBinding is called from onViewCreated, after
 * the delegate's root view has been returned from onCreateView and attached as the fragment's
 * view.
 */
package com.pelnemex.mvpframe.databind;

import android.os.Bundle;
import android.view.View;

import app.lib.mvp.delegate.BasePresenter;

import com.pelnemex.mvpframe.presenter.PresenterFragment;

/**
 * description: 封装的Fragment，泛型类型为Presenter的子类
 **/
public abstract class DataBindFragment<T extends BasePresenter> extends PresenterFragment<T> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getBinding();
    }

    public abstract DataBinding  getBinding();
}
