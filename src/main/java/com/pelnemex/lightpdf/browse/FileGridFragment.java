/*
 * Shows the visible plain files of the app's file directory in a grid, ordered by
 * FileModelDateComparator. Loading runs getLoadResult on a background executor, and the adapter is
 * then refilled from the shared fileList on the main thread. Multi-select is driven by the title
 * bar through the PageEventListener callbacks. Each selection change pushes selected and total
 * counts to both the title bar and the host's ProgressListener. Deleting asks for confirmation,
 * deletes on a background thread, rescans the deleted paths, then removes them from the adapter on
 * the main thread. onActivityReady must run before any callback, because it sets hostActivity,
 * toolbarHost and titleBar.
 */
package com.pelnemex.lightpdf.browse;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import app.common.MainHandler;
import app.common.executor.BackgroundExecutor;
import app.base.ui.view.OnItemClickListener;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.storage.MediaScanner;
import com.pelnemex.lightpdf.sort.FileModelDateComparator;
import com.pelnemex.lightpdf.dialog.ConfirmDialog;
import com.pelnemex.lightpdf.ui.adapter.SelectableFileAdapter;
import com.pelnemex.lightpdf.listener.PageEventListener;
import com.pelnemex.lightpdf.listener.ProgressListener;
import com.pelnemex.lightpdf.page.BaseListFragment;
import com.pelnemex.lightpdf.storage.FileOpener;
import com.pelnemex.lightpdf.storage.StorageUtil;
import com.pelnemex.lightpdf.ui.activity.FileDoneActivity;
import com.pelnemex.lightpdf.ui.bar.TitleBar;
import com.pelnemex.lightpdf.ui.widget.LoadingPage;
import com.pelnemex.lightpdf.util.ToastUtils;
import com.paroz.barnert.R;
import com.melvovan.odbc.model.FileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 已完成文件列表界面
 */
public class FileGridFragment extends BaseListFragment implements PageEventListener {

    /**
     * Tag passed to Logger when a single file fails to delete or the whole delete task throws.
     */
    private String logTag = "DoneGridDlg";

    /**
     * getLoadResult clears and refills this same list, and the adapter is given this list object
     * through setItems.
     */
    private List<FileModel> fileList = new ArrayList<>();

    private GridView gridView;
    public SelectableFileAdapter adapter;

    //下拉刷新
    private SwipeRefreshLayout refreshLayout;
    //标题栏
    public TitleBar titleBar;
    private ProgressListener toolbarHost;

    private Activity hostActivity;
    /**
     * Fragment-owned list of checked paths. setSelectedPaths replaces its contents in place, and
     * createSuccessView hands it to the adapter, so paths set before the view exists still apply.
     */
    private List<String> selectedPaths = new ArrayList<String>();

    //非多选模式下点击打开文件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            // A tap opens the file only outside select mode. The item is marked ignored in the
            // adapter before the opener is launched.
            if (!adapter.isSelectMode()) {
                FileModel model = (FileModel) adapter.getItem(index);
                adapter.markIgnored(model.mPath);
                FileOpener.open(hostActivity, model.mPath);
            }
        }
    };

    //被选状态更新回调
    private OnItemClickListener<Integer> dataObserver = new OnItemClickListener<Integer>() {
        @Override
        public void onItemClick(Integer value) {
            // The adapter reports every selection change here, but counts are refreshed only while
            // select mode is on.
            if (adapter.isSelectMode()) {
                updateSelectionUi();
            }
        }
    };

    /**
     * 异步加载数据
     */
    private void reloadAsync() {
        // getLoadResult touches the file system, so it runs off the main thread. Its result is
        // applied through handler.post, because adapter and view calls must happen on the main
        // thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final LoadingPage.LoadResult res = getLoadResult();

                // 不显示界面了，就不需要继续加载了
                if (isDetached() || !isPageShowing()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter's contents are cleared and the items are set again from
                        // fileList before notifying, so the grid matches the freshly loaded list.
                        adapter.clearAll();
                        adapter.setItems(fileList);
                        adapter.notifyDataSetChanged();
                        // The pull-to-refresh spinner is stopped whatever the result, otherwise it
                        // would keep spinning after an EMPTY load.
                        refreshLayout.setRefreshing(false);
                        //加载失败或为空时刷新显示
                        if (res != LoadingPage.LoadResult.SUCCEED) {
                            refreshState();
                        }

                        //刷新选择状态
                        updateSelectionUi();
                    }
                });
            }
        });
    }

    @Override
    protected View createSuccessView() {
        View view = inflater.inflate(R.layout.layout_grid, null);
        refreshLayout = ButterKnife.findById(view, R.id.sfl_list);
        gridView = ButterKnife.findById(view, R.id.gv_grid);

        // The adapter receives the same fileList and selectedPaths objects that this fragment
        // mutates, rather than copies.
        adapter = new SelectableFileAdapter<>(getActivity());
        adapter.setItems(fileList);
        adapter.setCheckedPaths(selectedPaths);
        adapter.setSelectListener(dataObserver);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        // A transparent selector removes the grid's default press highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        //设置刷新监听
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        //刷新执行
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadAsync();
            }
        });
        return view;
    }

    @Override
    protected LoadingPage.LoadResult getLoadResult() {
        // Pending loads are cancelled and the list is emptied first. Example: the directory holds
        // a.pdf, .hidden and sub/; only a.pdf is kept and the result is SUCCEED. With no entries
        // left, the result is EMPTY.
        cancelLoad();
        fileList.clear();

        List<FileModel> tempList = new ArrayList<>();

        File appRootPath = new File(StorageUtil.appFilePath);
        // listFiles returns null when the directory is missing or cannot be read; that case falls
        // through to EMPTY.
        File[] files = appRootPath.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (!file.isHidden() && !file.isDirectory()) {
                    tempList.add(FileModel.fileToModel(file));
                }
            }
            // 文件排序
            Collections.sort(tempList, new FileModelDateComparator());
        }


        if (tempList.size() > 0) {
            fileList.addAll(tempList);
        }

        if (fileList.size() == 0) {
            return LoadingPage.LoadResult.EMPTY;
        }

        return LoadingPage.LoadResult.SUCCEED;
    }

    public void onSelectionChanged() {
        // Nothing happens unless the page is showing and select mode is on; then it behaves like
        // tapping cancel.
        if (!isPageShowing() || !adapter.isSelectMode()) {
            return;
        }
        onClose();
    }

    public void bindTitleBar() {
        // This fragment is registered as the title bar's PageEventListener. titleBar is null until
        // onActivityReady, so calling earlier does nothing.
        if (titleBar != null) {
            titleBar.setSelectionListener(this);
        }
    }

    @Override
    public void onSelectStart() {
        if (!isPageShowing()) {
            return;
        }

        adapter.setSelectMode(true);
        // showDefaultMode runs after updateSelectionUi, so the bar ends in default mode with
        // select-all visible, whatever updateSelection picked.
        updateSelectionUi();
        titleBar.showDefaultMode();
        // The host activity is told that select mode has started.
        toolbarHost.onFinish();
    }

    @Override
    public void onCancelAll() {
        if (!isPageShowing()) {
            return;
        }

        // Clearing the selection drops the count to zero, so the bar returns to default mode with
        // select-all offered.
        adapter.clearSelection();
        updateSelectionUi();
        titleBar.showDefaultMode();
    }

    @Override
    public void onSelectAll() {
        if (!isPageShowing()) {
            return;
        }
        // The adapter syncs its selection, and then the bar is forced into edit mode, which shows
        // cancel-all instead of select-all.
        adapter.syncSelection();
        updateSelectionUi();
        titleBar.showEditMode();
    }

    @Override
    public void onClose() {
        if (!isPageShowing()) {
            return;
        }

        // Select mode is turned off before the selection is cleared. The bar goes back to the
        // entry state with the select button, and the host is told to reset.
        adapter.setSelectMode(false);
        adapter.clearSelection();
        //退出多选模式，取消全选
        titleBar.showSelectionMode(true);
        toolbarHost.onReset();
    }

    @Override
    public void onBackClick() {
    }

    public void showDeleteConfirm() {
        if (!isPageShowing()) {
            return;
        }

        // The selection is captured when the dialog is built; confirming deletes exactly these
        // items. Nothing is shown when the selection is empty.
        final List<FileModel> files = adapter.getSelectedItems();

        if (files.size() > 0) {
            final ConfirmDialog dialog = new ConfirmDialog(hostActivity);
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    deleteFiles(files);
                }
            });
            dialog.show();
        }
    }

    public void shareSelected() {
        if (!isPageShowing()) {
            return;
        }

        List<FileModel> files = adapter.getSelectedItems();
        if (files.size() > 0) {

            // The selected items are reduced to their paths, and the whole list goes to the
            // multi-path FileOpener.open overload.
            List<String> paths = new ArrayList<String>();
            for (FileModel file : files) {
                paths.add(file.mPath);
            }

            FileOpener.open(hostActivity, paths);
        }
    }

    /**
     * 删除多个文件
     *
     * @param items 删除的文件
     */
    private void deleteFiles(final List<FileModel> items) {
        // Each file is deleted on its own. A file whose delete returns false or throws is left out
        // of itemList and stays in the grid. Example: of 3 selected files 1 fails, so 2 paths are
        // rescanned and removed.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<FileModel> itemList = new ArrayList<>();
                    for (FileModel temp : items) {
                        try {
                            File f = new File(temp.mPath);
                            if (f.delete()) {
                                itemList.add(temp);
                            }
                        } catch (Exception e) {
                            Logger.warn(logTag, "deleteFile fail path：" + temp.mPath);
                        }
                    }

                    //通知更新媒体库
                    if (itemList.size() > 0) {
                        String[] paths = new String[itemList.size()];
                        for (int i = 0; i < itemList.size(); ++i) {
                            paths[i] = itemList.get(i).mPath;
                        }
                        // Only paths that were actually deleted are passed to the media scanner.
                        MediaScanner.scanFiles(hostActivity.getApplicationContext(), paths, true);
                    }

                    removeFromAdapter(itemList);
                } catch (Exception e) {
                    // Any failure outside the per-file loop is logged, and a delete-failed toast
                    // is shown unless the activity is finishing.
                    Logger.error(e, "" + logTag);
                    if (!hostActivity.isFinishing()) {
                        ToastUtils.showToastResId(hostActivity, R.string.delete_failed);
                    }
                }
            }
        });
    }

    /**
     * 从adapter移除多个item
     *
     * @param removed 移除的item
     */
    private void removeFromAdapter(final List<FileModel> removed) {
        // This is called from the delete worker thread, so the adapter change is posted to the
        // main looper.
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (adapter == null) {
                    // 适配器为空，界面已销毁，不再继续
                    return;
                }

                adapter.removeItems(removed);
                //取消全选
                onCancelAll();

                // When the grid becomes empty, select mode is left and a reload is started, so the
                // loading page can show its empty state.
                if (adapter.getCount() == 0) {
                    //显示空页面
                    onClose();
                    reloadAsync();
                }
            }
        });
    }

    public void updateSelectionUi() {
        if (adapter != null) {
            // Example: with 2 of 5 items selected in select mode, the title bar gets
            // updateSelection(2, 5) and shows default mode, and the host gets onProgress(2, 5).
            // Outside select mode nothing is updated.
            int count = adapter.getSelectedItems().size();
            int total = adapter.getCount();
            if (adapter.isSelectMode()) {
                titleBar.updateSelection(count, total);
                toolbarHost.onProgress(count, total);
            }
        }
    }

    /**
     * 刷新状态
     */
    public void refreshState() {
        // The base loading page is shown and then hidden again. Reloads that do not SUCCEED use
        // this to refresh what is displayed.
        showLoadingPage();
        hideLoadingPage();
    }

    @Override
    public void onLoadResult(LoadingPage.LoadResult res) {
        // Called after a base-class load. The adapter is null until createSuccessView runs, in
        // which case only the count update is attempted.
        if (adapter != null) {
            adapter.clearAll();
            adapter.setItems(fileList);
            adapter.notifyDataSetChanged();
        }

        updateSelectionUi();
    }

    public void setSelectedPaths(List<String> paths) {
        // The contents are replaced in place, and null clears them, so an adapter already holding
        // this list sees the change too.
        selectedPaths.clear();
        if (paths != null) {
            selectedPaths.addAll(paths);
        }
        if (adapter != null) {
            adapter.setCheckedPaths(selectedPaths);
        }
    }

    @Override
    public void onActivityReady() {
        // The host must be a FileDoneActivity that also implements ProgressListener, otherwise
        // these casts throw. The fields are set before super.onActivityReady.
        hostActivity = getActivity();
        toolbarHost = (ProgressListener) getActivity();
        titleBar = ((FileDoneActivity) getActivity()).getTitleBar();
        super.onActivityReady();
    }

}
