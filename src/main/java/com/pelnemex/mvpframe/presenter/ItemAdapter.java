/*
 * List adapter whose rows each get their own presenter. The first time a row view is needed, a new
 * presenter instance builds it and is stored in the view's tag. When the list recycles that view,
 * the presenter is read back from the tag, so each presenter is created only once per row view.
 */
package com.pelnemex.mvpframe.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.lib.mvp.delegate.BasePresenter;

/**
 * 单个item使用presenter
 */
public abstract class ItemAdapter<T extends BasePresenter> extends BaseAdapter {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BasePresenter delegate;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            delegate = null;

            // If creating the presenter throws, convertView stays null, binding is skipped and
            // null is returned.
            try {
                Class<BasePresenter> clz = (Class<BasePresenter>) getDelegateClass();
                delegate = clz.newInstance();
                delegate.create(inflater, parent, null);
                delegate.initWidget();

                convertView = delegate.getRootView();
                convertView.setTag(delegate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            delegate = (BasePresenter) convertView.getTag();
        }

        if (convertView != null) {
            // onItemBound runs before bindItem for every row, whether new or recycled.
            onItemBound(position, (T) delegate);
            bindItem(position, (T) delegate);
        }

        return convertView;
    }

    protected abstract Class<T> getDelegateClass();

    protected void onItemBound(int position, T delegate) {
    }

    protected abstract void bindItem(int position, T delegate);
}
