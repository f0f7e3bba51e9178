/*
 * Stores the rows in one ArrayList and answers the adapter's count, item and id queries from it.
 * Subclasses name the holder class through getItemClass and fill rows in bindView, optionally also
 * in bindItemView.
 */
package com.pelnemex.lightpdf.ui.adapter;

import app.lib.mvp.delegate.BasePresenter;

import com.pelnemex.mvpframe.presenter.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ItemAdapter over a list of its own: rows are holders of getItemClass(), bindItemView runs
 * first on every bind, then bindView. setItems and addData copy the given items.
 */
public abstract class BaseFileAdapter<T, H extends BasePresenter> extends ItemAdapter<H> {

    /**
     * Never null. getDataList, getFileList and getFileItems all hand out this same list, so
     * changes made through them alter the rows without this class being told.
     */
    private final List<T> dataList = new ArrayList<>();

    public List<T> getDataList() {
        return dataList;
    }

    public List<T> getFileList() {
        return getDataList();
    }

    public List<T> getFileItems() {
        return getDataList();
    }

    public void setItems(List<T> items) {
        dataList.clear();
        // Passing null to setItems empties the list.
        addData(items);
    }

    public void addData(List<T> items) {
        if (items != null) {
            dataList.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when rows are inserted or removed before it.
        return position;
    }

    protected abstract Class<H> getItemClass();

    @Override
    protected Class<H> getDelegateClass() {
        return getItemClass();
    }

    @Override
    protected void onItemBound(int position, H holder) {
        bindItemView(position, holder);
    }

    /**
     * Empty by default, so subclasses may leave it out.
     */
    protected void bindItemView(int position, H holder) {
    }

    @Override
    protected void bindItem(int position, H holder) {
        bindView(position, holder);
    }

    protected abstract void bindView(int position, H holder);
}
