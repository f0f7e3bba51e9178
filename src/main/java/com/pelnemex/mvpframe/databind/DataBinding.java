package com.pelnemex.mvpframe.databind;

import app.lib.mvp.delegate.BasePresenter;

/**
 * description: 数据和视图绑定
 **/
public interface DataBinding<T extends BasePresenter, D> {
}
