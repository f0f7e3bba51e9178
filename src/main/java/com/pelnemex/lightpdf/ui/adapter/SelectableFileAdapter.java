/*
 * Grid adapter using FileGridItem holders that tracks two independent marks per item. One is
 * membership in selectedItems, toggled by taps in select mode. The other is a checked state, taken
 * from whether the item's mPath is in a path list supplied by setCheckedPaths. Paths passed to
 * markIgnored leave that list and are filtered out of every later setCheckedPaths call. bindView
 * routes each holder to bindGridItem, which applies both marks and wires the radio icon.
 */
package com.pelnemex.lightpdf.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.pelnemex.lightpdf.animation.AnimationFactory;
import com.pelnemex.lightpdf.browse.FileGridItem;
import com.melvovan.odbc.model.FileBase;

import app.lib.mvp.delegate.BasePresenter;
import app.base.ui.view.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SelectableFileAdapter<T extends FileBase> extends BaseFileAdapter {
    private boolean selectMode;
    private OnItemClickListener<Integer> selectListener;
    private List<T> selectedItems;

    private Context context;

    private List<String> checkedPaths = new ArrayList<>();
    /**
     * This list is static, so an ignored path stays ignored across all instances of the adapter
     * for as long as the class is loaded.
     */
    private static final List<String> ignoredPaths = new ArrayList<>();


    public SelectableFileAdapter(Context context) {
        this.selectedItems = new ArrayList<>();
        this.selectMode = false;
        this.context = context;
    }

    /**
     * Drops the path from the current checked set and records it, so later setCheckedPaths calls
     * skip it. The adapter is then refreshed.
     */
    public void markIgnored(String path) {
        checkedPaths.remove(path);
        ignoredPaths.add(path);
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(int position, BasePresenter holder) {
        bindGridItem(position, (FileGridItem) holder);
    }

    /**
     * Copies the caller's entries instead of keeping their list. Passing null clears every checked
     * path. Given [a, b] with b ignored, the result is [a].
     */
    public void setCheckedPaths(List<String> checkedPaths) {
        this.checkedPaths.clear();
        if (null != checkedPaths) {
            this.checkedPaths.addAll(checkedPaths);
            this.checkedPaths.removeAll(ignoredPaths);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties both data and selection without requesting a refresh.
     */
    public void clearAll() {
        getDataList().clear();
        getSelectedItems().clear();
    }

    public List<T> getSelectedItems() {
        return selectedItems;
    }

    public boolean isSelectMode() {
        return this.selectMode;
    }

    /**
     * Replaces the selection with every item now in the data list, then refreshes.
     */
    public void syncSelection() {
        selectedItems.clear();
        selectedItems.addAll(getDataList());
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored. The items leave both the data and the selection, but no refresh is
     * requested.
     */
    public void removeItems(List<T> items) {
        if (items == null)
            return;
        getDataList().removeAll(items);
        getSelectedItems().removeAll(items);
    }

    // 启动多选
    public void setSelectMode(boolean mode) {
        this.selectMode = mode;
        notifyDataSetChanged();
    }

    /**
     * Flips membership only. Redrawing is left to the caller, as onItemClick does right after.
     */
    public void toggleItem(T item) {
        if(selectedItems.contains(item)){
            selectedItems.remove(item);
        }else{
            selectedItems.add(item);
        }
    }

    public void clearSelection(){
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public void setSelectListener(OnItemClickListener selectListener) {
        this.selectListener = selectListener;
    }

    public boolean isSelected(T item) {
        return selectedItems.contains(item);
    }

    @Override
    protected Class<FileGridItem> getItemClass() {
        return FileGridItem.class;
    }

    /**
     * The checked state comes from the item's mPath and the selected state from selectedItems. The
     * click listener is set again on every bind, so it always carries the latest position.
     */
    protected void bindGridItem(final int position, final FileGridItem holder) {
        T item = (T) getItem(position);
        boolean isChecked = checkedPaths.contains(item.mPath);
        holder.bind(context, position, item, isSelectMode(), isChecked);
        holder.radioIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position, holder);
            }
        });
        holder.setChecked(this.isSelected(item));
    }

    /**
     * The radio icon is updated from the state before the toggle; toggleItem then flips membership
     * and notifyDataSetChanged rebinds. The listener gets the position even outside select mode.
     */
    public void onItemClick(int position, FileGridItem holder) {
        T item = (T) getItem(position);

        if (isSelectMode()) {
            if (isSelected(item)) {
                holder.radioIcon.setSelected(false);
            } else {
                holder.radioIcon.setSelected(true);
                holder.radioIcon.clearAnimation();
                Animation animation = AnimationFactory.createEnterAnimation();
                holder.radioIcon.startAnimation(animation);
            }
            toggleItem(item);
            notifyDataSetChanged();
        }

        if(selectListener != null) {
            selectListener.onItemClick(position);
        }
    }
}
