/*
 * Lists images from ImageRepository in a swipe-to-refresh grid, built on BaseListFragment's
 * loading-page hooks. setLoadType chooses the query kind and should be called before loading
 * starts. There are two load paths. getLoadResult rebuilds photos from offset 0 and maps the
 * outcome to ERROR, EMPTY or SUCCEED. loadDataInBackground queries from a given offset, and
 * onDataLoaded appends each non-empty batch and asks for the next one from the adapter's new
 * count. reloadData runs the full reload on BackgroundExecutor and posts the grid update through
 * handler. onContentReady is an empty hook that is called after each content change.
 */
package com.pelnemex.lightpdf.browse;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.executor.BackgroundExecutor;
import app.base.ui.view.OnItemClickListener;
import butterknife.ButterKnife;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.lightpdf.c.ImageRepository;
import com.pelnemex.lightpdf.ui.adapter.FileGridAdapter;
import com.pelnemex.lightpdf.page.BaseListFragment;
import com.pelnemex.lightpdf.ui.widget.LoadingPage.LoadResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.paroz.barnert.R;
import com.melvovan.odbc.model.ImageModel;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridFragment extends BaseListFragment {

    public FileGridAdapter adapter;
    private GridView gridView;
    private int loadType;
    /**
     * Prefix used in the log lines written by getLoadResult.
     */
    private String logTag = "PhotoGridDlg";
    /**
     * First page of images. getLoadResult replaces it off the main thread, and onLoadResult and
     * reloadData's posted runnable hand it to the adapter on the main thread.
     */
    private List<ImageModel> photos = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    /**
     * Receives item clicks from the adapter's views and reacts only while the adapter is in select
     * mode, which createSuccessView switches on.
     */
    private OnItemClickListener<View> selectionListener = new OnItemClickListener<View>() {
        @Override
        public void onItemClick(View view) {
            if (adapter.isSelectMode()) {
                onContentReady();
            }
        }
    };

    @Override
    protected List loadDataInBackground(int firstVisibleItem) {
        return ImageRepository.getInstance().queryImages(getHostActivity(), firstVisibleItem, loadType);
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    @Override
    protected View createSuccessView() {
        View view = inflater.inflate(R.layout.layout_grid, null);

        refreshLayout = ButterKnife.findById(view, R.id.sfl_list);
        gridView = ButterKnife.findById(view, R.id.gv_grid);

        adapter = new FileGridAdapter(getHostActivity());
        // Select mode is on from the start, so cells show their radio icons and clicks reach
        // selectionListener.
        adapter.setSelectMode(true);
        adapter.addData(photos);
        adapter.setViewListener(selectionListener);
        // Passing true twice pauses ImageLoader while the grid is scrolled by touch and while it
        // flings, and resumes it when scrolling stops.
        gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        setupViews();

        // 设置刷新监听
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });

        // Paging starts at the adapter's current count, which already includes photos. With 30
        // photos, the first incremental query asks from offset 30.
        loadData(adapter.getCount());
        return view;
    }

    @Override
    protected LoadResult getLoadResult() {

        // Any pending paged load is cancelled before photos is rebuilt from offset 0.
        cancelLoad();
        if (photos != null) {
            photos.clear();
        }
        // If queryImages throws, photos keeps the list cleared above, so the result is EMPTY. Only
        // a null return from queryImages leads to ERROR.
        try {
            photos = ImageRepository.getInstance().queryImages(getHostActivity(), 0, loadType);
        } catch (Exception e) {
            Logger.logException(e, logTag + " load");
        }
        Logger.log(logTag, "LoadData:" + (photos == null ? "null" : photos.size()));
        if (photos == null) {
            return LoadResult.ERROR;
        } else if (photos.size() <= 0) {
            return LoadResult.EMPTY;
        }
        return LoadResult.SUCCEED;

    }

    /**
     * Does the full reload (getLoadResult) on BackgroundExecutor and posts the grid update to the
     * main thread. The update is dropped if the fragment was destroyed or the page is no longer
     * showing by the time the query returns.
     */
    public void reloadData() {
        // start background query
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final LoadResult loadResult = PhotoGridFragment.this.getLoadResult();
                if (PhotoGridFragment.this.isDestroyed() || !isPageShowing())
                    return;

                // update ui from loadResult
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The selection is cleared before the fresh list goes to the adapter,
                        // because selected positions refer to the old list.
                        adapter.clearSelection();
                        adapter.addData(photos);
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                        // After a successful reload, paging continues from the refreshed count.
                        // Any other result switches to the error state.
                        if (loadResult == LoadResult.SUCCEED) {
                            loadData(adapter.getCount());
                        } else {
                            PhotoGridFragment.this.showErrorState();
                        }
                        onContentReady();
                    }
                });
            }
        });

    }

    public void showErrorState() {
        showLoadingPage();
        hideLoadingPage();
    }

    @Override
    public void onLoadResult(LoadResult result) {
        if (adapter != null) {
            adapter.clearSelection();
            adapter.addData(photos);
            adapter.notifyDataSetChanged();
        }
        onContentReady();
    }

    @Override
    public void initView() {
        super.initView();
        getHostActivity();
    }

    @Override
    protected void onDataLoaded(List newData) {

        // Batches that arrive after the fragment is destroyed or hidden are dropped, and this also
        // ends the paging chain.
        if (isDestroyed() || !isPageShowing()) {
            return;
        }

        // update view
        if (newData != null && newData.size() > 0) {
            adapter.addData(newData);
            adapter.notifyDataSetChanged();
            onContentReady();
            loadData(adapter.getCount());
        }
    }

    private void setupViews() {

    }

    public void onContentReady() {
    }
}
