/*
 * Lists the files of one category, read through FileDaoImpl, in a ListView whose adapter is put in
 * select mode when created, so taps toggle selection. setCategory must be called before loading,
 * or getLoadResult returns ERROR. Entries whose bExist flag is false are dropped. Loading and
 * pull-to-refresh follow a background-then-main-thread pattern, and onListUpdated is an empty hook
 * that runs after each load result and each select-mode selection change.
 */
package com.pelnemex.lightpdf.browse;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import app.common.executor.BackgroundExecutor;
import app.base.ui.view.OnItemClickListener;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.lightpdf.ui.adapter.FileListAdapter;
import com.pelnemex.lightpdf.page.BaseListFragment;
import com.pelnemex.lightpdf.ui.widget.LoadingPage;
import com.paroz.barnert.R;
import com.melvovan.odbc.dao.impl.FileDaoImpl;
import com.melvovan.odbc.model.FileBase;
import com.melvovan.odbc.model.FileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类下的文件列表
 */
public class FileListFragment extends BaseListFragment {

    private String logTag = "CategoryDlg";
    /**
     * Declared as FileBase but filled with FileModel entries by getLoadResult. The adapter is
     * given this same list object.
     */
    private List<FileBase> fileList = new ArrayList<>();
    private FileDaoImpl.FileCategory category = null;

    private ListView listView;
    public FileListAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    //文件选择监听事件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            // A tap toggles the selection of the item at that position instead of opening it.
            adapter.toggleSelection(index);
        }
    };

    private OnItemClickListener<Integer> dataObserver = new OnItemClickListener<Integer>() {
        @Override
        public void onItemClick(Integer value) {
            // Select mode is switched on in createSuccessView, so in practice each selection
            // change reaches onListUpdated.
            if (adapter.isSelectMode()) {
                onListUpdated();
            }
        }
    };

    /**
     * 异步加载数据
     */
    private void reloadAsync() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The category query runs on the background executor. The list refresh is posted
                // to the main thread only while the page is still attached and showing.
                final LoadingPage.LoadResult res = getLoadResult();

                // 不显示界面了，就不需要继续加载了
                if (isDetached() || !isPageShowing()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Selection is cleared on every reload, so previously checked positions
                        // cannot point at different files afterwards.
                        adapter.clearSelection();
                        adapter.setItems(fileList);
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                        //加载失败或为空时刷新显示
                        if (res != LoadingPage.LoadResult.SUCCEED) {
                            refreshState();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected View createSuccessView() {
        View view = inflater.inflate(R.layout.layout_list, null);
        refreshLayout = ButterKnife.findById(view, R.id.sfl_list);
        listView = ButterKnife.findById(view, R.id.lv_list);

        adapter = new FileListAdapter<>(getActivity());
        // Select mode is enabled before the items are set, so every row is selectable from the
        // first draw.
        adapter.setSelectMode(true);
        adapter.setItems(fileList);
        adapter.setSelectListener(dataObserver);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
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
        // Example: the query returns 5 models, 2 with bExist false. The log reads "5, 2", 3 models
        // are kept and the result is SUCCEED. A null category returns ERROR without querying.
        cancelLoad();
        fileList.clear();

        if (category == null) {
            return LoadingPage.LoadResult.ERROR;
        }

        FileDaoImpl fileDao = new FileDaoImpl(getActivity(), false);
        List<FileModel> temp = fileDao.queryByCategory(category);

        if (temp != null && temp.size() > 0) {
            List<FileModel> deletedList = new ArrayList<>();

            // 过滤已不存在的文件
            for (FileModel fileModel : temp) {
                if (!fileModel.bExist) {
                    deletedList.add(fileModel);
                }
            }

            if (deletedList.size() > 0) {
                Logger.info(logTag, "load() fileList: " + temp.size() + ", deletedList: " + deletedList.size());
                temp.removeAll(deletedList);
            }

            fileList.addAll(temp);
        }

        if (fileList.size() == 0) {
            return LoadingPage.LoadResult.EMPTY;
        }

        return LoadingPage.LoadResult.SUCCEED;

    }

    /**
     * 刷新状态
     */
    public void refreshState() {
        showLoadingPage();
        hideLoadingPage();
    }

    @Override
    public void onLoadResult(LoadingPage.LoadResult res) {
        if (adapter != null) {
            adapter.clearSelection();
            adapter.setItems(fileList);
            adapter.notifyDataSetChanged();
        }

        // The hook also runs when the adapter is still null, before any view is created.
        onListUpdated();
    }

    public void setCategory(FileDaoImpl.FileCategory category) {
        // The category is only stored; it takes effect at the next load.
        this.category = category;
    }

    @Override
    public void onActivityReady() {
        getActivity();
        super.onActivityReady();
    }

    /**
     * Empty here; it runs after each load result and after selection changes in select mode.
     */
    public void onListUpdated() {
    }

}
