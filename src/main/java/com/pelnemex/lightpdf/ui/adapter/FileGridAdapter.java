/*
 * Grid adapter over FileBase items that uses PhotoGridItem holders and keeps a list of selected
 * items. Each bound cell takes its checked state from that list. A tap on a cell's radio icon goes
 * through onItemClick, which toggles the item when selection is enabled or select mode is on. It
 * then hands the cell's view, tagged with its position, to the registered view listener.
 */
package com.pelnemex.lightpdf.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.pelnemex.lightpdf.animation.AnimationFactory;
import com.pelnemex.lightpdf.browse.PhotoGridItem;
import com.paroz.barnert.R;
import com.melvovan.odbc.model.FileBase;

import app.base.ui.view.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class FileGridAdapter<T extends FileBase> extends BaseFileAdapter<T, PhotoGridItem> {

    private boolean selectEnabled;
    private boolean selectMode;
    private OnItemClickListener<View> viewClickListener;
    private List<T> selectedItems;

    public FileGridAdapter(Context context) {
        this.selectedItems = new ArrayList<>();
    }

    public List<T> getSelectedItems(){
        return selectedItems;
    }

    /**
     * Empties both the data list and the selection, which leaves the grid with no items. No
     * refresh is requested here.
     */
    public void clearSelection(){
        getDataList().clear();
        getSelectedItems().clear();
    }

    public boolean isSelectMode() {
        return this.selectMode;
    }

    /**
     * Rebinds every cell, so each holder redraws with the new mode passed to bind.
     */
    public void setSelectMode(boolean mode) {
        this.selectMode = mode;
        notifyDataSetChanged();
    }

    @Override
    protected Class<PhotoGridItem> getItemClass() {
        return PhotoGridItem.class;
    }

    @Override
    protected void bindItemView(final int position, final PhotoGridItem holder) {
        super.bindItemView(position, holder);

        holder.radioIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position, holder);
            }
        });
    }

    @Override
    protected void bindView(int position, PhotoGridItem holder) {
        bindSelection(position, holder, (T) getItem(position));
        holder.gridIcon.getWidth();
    }

    /**
     * The checked state comes from membership in selectedItems, so recycled cells match the
     * selection list.
     */
    private void bindSelection(int position, PhotoGridItem holder, T item){
        holder.bind(item, selectMode);
        holder.setChecked(selectedItems.contains(item));
    }

    /**
     * Flips the item's membership and updates the radio icon directly. The enter animation plays
     * only when adding, and clearAnimation first stops any animation already running. The view
     * listener is called even when nothing was toggled.
     */
    public void onItemClick(int position, PhotoGridItem holder) {
        T item = (T) getItem(position);

        if (selectEnabled || selectMode) {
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

        if(viewClickListener != null) {
            View view = holder.getItemView();
            // The listener receives only the view, so the position travels in the view's tag under
            // R.id.tag_data.
            view.setTag(R.id.tag_data, position);
            viewClickListener.onItemClick(view);
        }
    }

    public void setViewListener(OnItemClickListener clickListener) {
        this.viewClickListener = clickListener;
    }

}
