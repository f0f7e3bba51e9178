/*
 * Adapter with two row layouts. In storage mode every row inflates list_item_storage and shows a
 * storage volume's icon, name and space usage. Otherwise rows are FileItemHolder file entries
 * bound through the base class. Tapping a file row's radio toggles its selection unless its
 * detected file type is 1. toggleSelection changes the selection from code without that type
 * check.
 */
package com.pelnemex.lightpdf.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnemex.common.storage.StorageManager;
import com.pelnemex.lightpdf.file.FileCategoryHelper;
import com.pelnemex.lightpdf.file.FileTypeDetector;
import com.pelnemex.lightpdf.animation.AnimationFactory;
import com.pelnemex.lightpdf.browse.FileItemHolder;
import com.pelnemex.lightpdf.util.FileSizeFormatter;
import com.paroz.barnert.R;
import com.melvovan.odbc.model.FileBase;

import app.base.ui.view.OnItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageListAdapter<T extends FileBase> extends BaseFileAdapter<T, FileItemHolder> {
    private List<T> selectedItems;
    private Activity activity;
    private boolean storageMode;
    private OnItemClickListener<Integer> selectListener;

    public StorageListAdapter(Activity activity) {
        selectedItems = new ArrayList<>();
        this.activity = activity;
    }

    /**
     * Empties both the data list and the selection without requesting a refresh.
     */
    public void clearSelection(){
        getDataList().clear();
        selectedItems.clear();
    }

    /**
     * Queries the filesystem for each entry on every call. A path that does not exist is not a
     * directory, so it is counted as a file.
     */
    public int countFiles(){
        int size = 0;
        for(T item:getDataList()){
            if(!new File(item.mPath).isDirectory())
                ++size;
        }
        return size;
    }

    public List<T> getSelectedItems(){
        return selectedItems;
    }

    /**
     * Two view types give the list separate recycling pools, so a storage row is never handed back
     * as a file row. Type 1 from getItemViewType must stay below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Storage mode makes every row type 1. Otherwise the base class decides.
     */
    @Override
    public int getItemViewType(int position) {
        if(storageMode)
            return 1;
        return super.getItemViewType(position);
    }

    /**
     * Type 1 rows skip the base holder machinery. A reused convertView comes from the type-1 pool,
     * so it already has the storage layout and only needs rebinding.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(getItemViewType(position) == 1){
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_storage, null);
            }
            bindStorageView(position, convertView);
            return convertView;
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    protected Class<FileItemHolder> getItemClass() {
        return FileItemHolder.class;
    }

    @Override
    protected void bindItemView(final int position, final FileItemHolder holder) {
        super.bindItemView(position, holder);
        holder.radioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position, holder);
            }
        });
    }

    @Override
    protected void bindView(int position, FileItemHolder holder) {
        // Always binds with true as the second argument and shows the radio as selected if the
        // node is in selectedItems.
        FileBase node = (FileBase) getItem(position);
        holder.bind(node, true);
        holder.setRadioSelected(selectedItems.contains(node));
    }

    /**
     * A click on a type-1 item does nothing at all, and the listener is not notified either. Other
     * items toggle with the same icon and animation handling as the other adapters, then report
     * their position.
     */
    private void onItemClick(int position, FileItemHolder holder) {
        T node = (T) getItem(position);

        if(FileTypeDetector.getFileType(new File(node.mPath)) == 1){
            // items of type 1 are not selectable
        }else {
            if(selectedItems.contains(node)){
                selectedItems.remove(node);
                holder.radioView.setSelected(false);
            }else {
                selectedItems.add(node);
                holder.radioView.setSelected(true);
                holder.radioView.clearAnimation();
                Animation animation = AnimationFactory.createEnterAnimation();
                holder.radioView.startAnimation(animation);
            }

            if(selectListener != null) {
                selectListener.onItemClick(position);
            }
        }
    }

    /**
     * A node counts as external storage only if its mPath exactly matches one of the SD card
     * paths. Any other node is shown with the internal storage figures.
     */
    private void bindStorageView(int position, View convertView){
        ImageView iv_icon = convertView.findViewById(R.id.iv_item_icon);
        TextView tv_name = convertView.findViewById(R.id.tv_item_name);
        TextView tv_file_count = convertView.findViewById(R.id.tv_item_count);
        ProgressBar progressBar = convertView.findViewById(R.id.pb_progressbar);

        FileBase node = (FileBase) getItem(position);
        boolean isExternalStorage = StorageManager.getSdCardPaths().contains(node.mPath);
        long totalBytes = 0;
        long availableBytes = 0;

        if(isExternalStorage){
            iv_icon.setImageResource(R.mipmap.storage_sd);
            FileCategoryHelper.StorageInfo extInfo = FileCategoryHelper.getSecondaryStorageInfo();
            totalBytes = extInfo.totalBytes;
            availableBytes = extInfo.availableBytes;

            // Used space is scaled to 0..10000. With total 64000 and available 16000,
            // (64000-16000)*10000/64000 gives 7500. A total of 0 yields 0 and avoids dividing by
            // zero. SD usage goes into secondary progress, while internal usage goes into primary
            // progress.
            long secondaryUsed = totalBytes > 0 ? (totalBytes - availableBytes) * 10000 / totalBytes : 0;
            progressBar.setSecondaryProgress((int)secondaryUsed);

            // The string receives the free space first, then the total.
            String totalSpaceText = FileSizeFormatter.formatFileSize(activity, totalBytes);
            String freeSpaceText = FileSizeFormatter.formatFileSize(activity, availableBytes);
            tv_file_count.setText(activity.getString(R.string.storage_root_space, freeSpaceText, totalSpaceText));

        }else {
            iv_icon.setImageResource(R.mipmap.storage_phone);
            FileCategoryHelper.StorageInfo phoneInfo = FileCategoryHelper.getInternalStorageInfo();
            totalBytes = phoneInfo.totalBytes;
            availableBytes = phoneInfo.availableBytes;

            long primaryUsed = totalBytes > 0 ? (totalBytes - availableBytes) * 10000 / totalBytes : 0;
            progressBar.setProgress((int) primaryUsed);

            String totalSpaceText = FileSizeFormatter.formatFileSize(activity, totalBytes);
            String freeSpaceText = FileSizeFormatter.formatFileSize(activity, availableBytes);
            tv_file_count.setText(activity.getString(R.string.storage_root_space, freeSpaceText, totalSpaceText));
        }

        tv_name.setText(node.mShowName);
    }

    /**
     * Only stores the flag. Rows keep their old type until the adapter is refreshed.
     */
    public void setStorageMode(boolean mode){
        this.storageMode = mode;
    }

    public void setSelectListener(OnItemClickListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Positions past the last item return early. Unlike onItemClick, there is no file-type or mode
     * check, and a refresh is always requested.
     */
    public void toggleSelection(int position) {
        if(position > getCount() - 1)
            return;
        T item = (T) getItem(position);
        if(selectedItems.contains(item)){
            selectedItems.remove(item);
        }else {
            selectedItems.add(item);
        }
        notifyDataSetChanged();
    }



}
