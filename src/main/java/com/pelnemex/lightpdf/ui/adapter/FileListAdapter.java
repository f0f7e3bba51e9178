/*
 * List adapter over FileBase items that uses FileListItem holders and keeps a list of selected
 * items. Each row's checked state is taken from that list at bind time. Taps on the radio icon
 * toggle selection only in select mode, but they always report the row position to the select
 * listener. toggleSelection changes the selection from code and then requests a refresh.
 */
package com.pelnemex.lightpdf.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

import com.pelnemex.lightpdf.animation.AnimationFactory;
import com.pelnemex.lightpdf.browse.FileListItem;
import com.melvovan.odbc.model.FileBase;

import app.base.ui.view.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter<T extends FileBase> extends BaseFileAdapter<T, FileListItem> {

    private boolean selectMode;
    private OnItemClickListener<Integer> selectListener;
    private List<T> selectedItems;

    public FileListAdapter(Activity activity) {
        selectedItems = new ArrayList<>();
    }

    /**
     * Empties both the data list and the selection without requesting a refresh.
     */
    public void clearSelection(){
        getDataList().clear();
        getSelectedItems().clear();
    }

    public List<T> getSelectedItems(){
        return selectedItems;
    }

    public boolean isSelectMode() {
        return this.selectMode;
    }

    public void setSelectMode(boolean mode) {
        this.selectMode = mode;
        notifyDataSetChanged();
    }

    @Override
    protected Class<FileListItem> getItemClass() {
        return FileListItem.class;
    }

    @Override
    protected void bindItemView(final int position, final FileListItem holder) {
        super.bindItemView(position, holder);
        holder.radioIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position, holder);
            }
        });
    }

    @Override
    protected void bindView(int position, FileListItem holder) {
        // Binds with the current mode and marks the row checked if its item is in selectedItems.
        FileBase item = (FileBase) getItem(position);
        holder.bind(item, isSelectMode());
        holder.setChecked(selectedItems.contains(item));
    }

    /**
     * Outside select mode the selection and icon stay unchanged, but the listener still receives
     * the position. Inside select mode the icon is updated in place, with no full refresh.
     */
    public void onItemClick(int position, FileListItem holder) {
        T item = (T) getItem(position);

        if (isSelectMode()) {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
                holder.radioIcon.setSelected(false);
            } else {
                selectedItems.add(item);
                holder.radioIcon.setSelected(true);
                holder.radioIcon.clearAnimation();
                Animation animation = AnimationFactory.createEnterAnimation();
                holder.radioIcon.startAnimation(animation);
            }
        }

        if(selectListener != null) {
            selectListener.onItemClick(position);
        }
    }

    public void setSelectListener(OnItemClickListener selectListener) {
        this.selectListener = selectListener;
    }


    /**
     * Positions past the last item are ignored. With 3 items getCount() - 1 is 2, so position 3
     * returns early. Outside select mode nothing changes and no refresh happens.
     */
    public void toggleSelection(int position) {
        if(position > getCount() - 1)
            return;
        T item = (T) getItem(position);
        if (isSelectMode()) {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }
            notifyDataSetChanged();
        }
    }
}
