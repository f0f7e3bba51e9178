/*
 * Browses external storage as a list. At the top level it shows the storage roots, and inside a
 * root it shows the contents of a directory from StorageUtil. navigateTo is the central path: it
 * adds a trailing separator to the path, decides in onPreExecute whether to list roots, loads in
 * an AsyncTask, then fills the adapter, restores the scroll position and updates the path bar and
 * the loading, empty, error or list layer. The loading flag drops navigation requests while one is
 * in flight, and ready keeps refresh and state updates from acting until initView has finished.
 * Scroll positions are kept per directory depth in a 20-slot list, saved when entering a directory
 * and looked up when returning to it.
 */
package com.pelnemex.lightpdf.browse;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.base.BaseView;
import app.base.ui.view.OnItemClickListener;

import com.pelnemex.common.storage.StorageManager;
import com.pelnemex.lightpdf.ui.adapter.StorageListAdapter;
import com.pelnemex.lightpdf.ui.bar.PathBar;
import com.pelnemex.lightpdf.storage.StorageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.paroz.barnert.R;
import com.melvovan.odbc.model.FileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 外部存储浏览
public class StorageFragment2 extends BaseView {

    /**
     * Set only at the end of initView. refresh, updateViewState and notifySelectionChanged do
     * nothing before then.
     */
    public boolean ready = false;
    public SwipeRefreshLayout refreshLayout;
    public PathBar pathNavigator;
    public RelativeLayout topBar;
    public StorageListAdapter adapter;
    /**
     * A saved list position: the first visible adapter position and that row's top offset in
     * pixels, the two arguments setSelectionFromTop takes.
     */
    public static class ScrollPosition {
        public int firstVisible, offset;

        public ScrollPosition(int firstVisible, int offset) {
            this.firstVisible = firstVisible;
            this.offset = offset;
        }
    }

    private String logTag = "StorageDlg";
    private FrameLayout hintLayout;
    private RelativeLayout emptyLayout, errorLayout, loadingLayout;
    private ListView listView;
    /**
     * Read once when the object is created, and at least one path is required: with an empty list,
     * the get(0) below throws during construction.
     */
    private List<String> storageRoots = StorageManager.getStoragePaths();
    private String rootPath = storageRoots.get(0);
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // update selection
            FileModel item = (FileModel) adapter.getItem(position);
            // Tapping one of the storage roots makes it the current root, which later sets the
            // root-or-directory decision and the path bar's root.
            if (storageRoots.contains(item.mPath)) {
                rootPath = item.mPath;
            }

            // Before entering a directory, the current list position is saved under the current
            // path's depth. Tapping a file toggles its selection instead.
            if (item.bDirectory) {
                saveScrollPosition();
                // refresh with new path
                navigateTo(item.mPath);
            } else {
                // toggle selection
                adapter.toggleSelection(position);
                notifySelectionChanged();
            }
        }
    };

    private OnItemClickListener<Integer> selectionListener = new OnItemClickListener<Integer>() {
        @Override
        public void onItemClick(Integer position) {
        }
    };

    private void notifySelectionChanged() {
        if (ready && adapter != null) {
            int selectedSize = adapter.getSelectedItems().size();
            int numFiles = adapter.countFiles();

        }
    }

    /**
     * Reads the first visible position and its row's top edge, using 0 when the list has no child
     * views, and stores them under the path bar's current path.
     */
    private void saveScrollPosition() {
        int position = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        saveScrollPosition(pathNavigator.getCurrentPath(), position, top);
    }

    /**
     * Fills the list with 20 zeroed slots. It starts empty, and the first navigateTo in initView
     * (to the separator) takes the roots branch and fills it before any save or lookup happens.
     */
    private void resetScrollPositions() {
        scrollPositions.clear();
        for (int i = 0; i < 20; i++) {
            scrollPositions.add(new ScrollPosition(0, 0));
        }
    }

    /**
     * The slot index is the number of path segments. "/storage/emulated/0" becomes
     * "/storage/emulated/0/", which splits into "", "storage", "emulated", "0", so the length is
     * 4, depth is 3 and slot 4 is written. findScrollPosition reads the same slot for that path.
     * Paths with 20 or more segments are not saved.
     */
    private void saveScrollPosition(String path, int top, int offset) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        int depth = 0;
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        String[] splited = path.split(File.separator);
        if (splited != null && splited.length < 20) {
            depth = splited.length - 1;
            // save last scroll state
            ScrollPosition position = scrollPositions.get(depth + 1);
            position.firstVisible = top;
            position.offset = offset;

            // reset other positions
            depth++;
            // depth is 4 after the increment, so the loop clears slots 5 to 19. Every deeper level
            // starts at the top when entered next time.
            while (++depth < 20) {
                position = scrollPositions.get(depth);
                position.firstVisible = 0;
                position.offset = 0;
            }
        }
    }

    private void setupPathListener() {
        // Tapping a segment of the path bar stops any refresh spinner and navigates to that
        // segment's path.
        pathNavigator.setOnPathClickListener(new PathBar.OnPathClickListener() {
            @Override
            public void onPathClick(final String path) {
                refreshLayout.setRefreshing(false);
                navigateTo(path);
            }

        });
    }

    private final List<ScrollPosition> scrollPositions = new ArrayList<ScrollPosition>();

    /**
     * Builds the models for the roots that exist on disk, skipping missing ones. Phone storage and
     * SD cards get their labels from string resources, and other roots keep the name from
     * fileToModel. navigateTo calls this from doInBackground.
     */
    public List<FileModel> listStorageRoots() {
        List<FileModel> files = new ArrayList<FileModel>();
        for (String root : storageRoots) {
            File storageRoot = new File(root);
            if (!storageRoot.exists()) {
                continue;
            }
            FileModel rootModel = FileModel.fileToModel(storageRoot);
            if (rootModel != null) {
                if (StorageManager.getPhoneStoragePath().equals(rootModel.mPath)) {
                    rootModel.mShowName = getHostActivity().getResources().getString(R.string.space_phone);
                } else if (StorageManager.getSdCardPaths().contains(rootModel.mPath)) {
                    rootModel.mShowName = getHostActivity().getResources().getString(R.string.space_sd);
                }
                files.add(rootModel);
            }
        }

        return files;
    }

    @Override
    public void initView() {
        super.initView();
        Activity activity = getHostActivity();
        pathNavigator = new PathBar(getContentView());
        topBar = (RelativeLayout) findView(R.id.rl_top);

        hintLayout = (FrameLayout) findView(R.id.fl_hint_layout);
        loadingLayout = (RelativeLayout) findView(R.id.rl_loading_layout);
        emptyLayout = (RelativeLayout) findView(R.id.rl_empty_layout);
        errorLayout = (RelativeLayout) findView(R.id.rl_error_layout);
        hintLayout.setVisibility(View.VISIBLE);
        // The empty hint and the retry button both reload the current path through refresh.
        emptyLayout.findViewById(R.id.ll_empty_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        errorLayout.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        // 设置进度条
        refreshLayout = (SwipeRefreshLayout) findView(R.id.sfl_list);
        // 设置刷新监听
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh zeroes the saved position for the current depth, so the reload
                // opens at the top of the list.
                saveScrollPosition(pathNavigator.getCurrentPath(), 0, 0);
                refresh();
            }
        });
        adapter = new StorageListAdapter(activity);
        adapter.setSelectListener(selectionListener);
        adapter.clearSelection();
        listView = (ListView) findView(R.id.lv_list);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        setupPathListener();
        notifySelectionChanged();
        // ready is set before the first navigation, so the load started here can update the view
        // state when it finishes.
        ready = true;
        // Refresh view to show storages
        navigateTo(File.separator);

    }

    /**
     * Reloads whatever path the path bar shows. It is ignored before initView completes or when
     * the path is empty.
     */
    public void refresh() {
        if (!ready)
            return;

        String path = pathNavigator.getCurrentPath();
        if (!TextUtils.isEmpty(path)) {
            navigateTo(path);
        }
    }

    /**
     * null means the listing failed and shows the error layer, an empty list shows the empty
     * layer, and anything else shows the list.
     */
    private void updateViewState(List<FileModel> newFiles) {
        if (!ready) {
            return;
        }
        if (newFiles == null) {
            errorLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else if (newFiles.size() == 0) {
            errorLayout.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else {
            errorLayout.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set on entry to navigateTo and cleared only at the end of onPostExecute. Calls made while a
     * load runs are ignored, and it stays true if onPostExecute returns early.
     */
    public boolean loading = false;

    public void navigateTo(final String _path) {

        if (loading)
            return;
        loading = true;

        // delayed update list & path bar
        // file path
        String path = _path;
        // Adds a trailing separator so that "/storage/emulated/0" and "/storage/emulated/0/" both
        // become "/storage/emulated/0/", the form used by the root check and the path bar.
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }

        // root storage path
        final String root = rootPath;
        // root and target are captured when the call is made, so the task uses the values from
        // when navigation started even if rootPath changes before it finishes.
        final String target = path;
        // refresh data
        new AsyncTask<String, Integer, List<FileModel>>() {

            private boolean listRoots = false;

            @Override
            protected List<FileModel> doInBackground(String... params) {
                // execute(path) passes target as the only parameter. listRoots has already been
                // set by onPreExecute, which runs on the main thread before this.
                String path = params != null && params.length >= 1 ? params[0] : null;
                return listRoots ? listStorageRoots() :
                        StorageUtil.listFileModels(new File(path), false, true);
            }

            @Override
            protected void onPreExecute() {
                // Roots are listed for an empty path, for the bare separator, or for any path
                // shorter than the current root. With root "/storage/emulated/0" (19 characters),
                // "/storage/" (9 characters) takes this branch.
                if (TextUtils.isEmpty(target) ||
                        File.separator.equals(target) ||
                        target.length() < root.length()) {
                    listRoots = true;
                    resetScrollPositions();
                    // reset refresh state
                    refreshLayout.setRefreshing(false);
                    topBar.setVisibility(View.GONE);
                } else {
                    listRoots = false;
                    topBar.setVisibility(View.VISIBLE);
                }

                // show loading
                errorLayout.setVisibility(View.INVISIBLE);
                emptyLayout.setVisibility(View.INVISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            }

            @Override
            protected void onPostExecute(List<FileModel> newFiles) {
                // Results that arrive after the view is destroyed are discarded.
                if (isDestroyed()) {
                    return;
                }
                if (adapter == null) {
                    return;
                }

                // update state
                adapter.setStorageMode(listRoots);

                // update list
                adapter.clearSelection();
                adapter.addData(newFiles);
                adapter.notifyDataSetChanged();

                // refresh list (can scroll to right position ?)
                ScrollPosition position = findScrollPosition(_path);
                if (position == null) {
                    listView.setSelectionFromTop(0, 0);
                } else {
                    listView.setAdapter(adapter);
                    Log.d(logTag, "refreshList : " + position.firstVisible + ", " + position.offset);
                    listView.setSelectionFromTop(position.firstVisible, position.offset);
                }
                adapter.notifyDataSetChanged();

                // The path bar label is the phone storage name when target contains the phone
                // path, otherwise the first SD card's name when target contains that path, and
                // null for anything else.
                String label = null;
                if (!TextUtils.isEmpty(target)) {
                    if (target.contains(StorageManager.getPhoneStoragePath())) {
                        label = getHostActivity().getResources().getString(R.string.space_phone);
                    } else if (StorageManager.getSdCardPaths().size() > 0 && target.contains(StorageManager.getSdCardPaths().get(0))) {
                        label = getHostActivity().getResources().getString(R.string.space_sd);
                    }
                }
                // update path
                pathNavigator.setPath(getHostActivity(), target, root, label, false);
                updateViewState(newFiles);
                refreshLayout.setRefreshing(false);
                loading = false;
            }

        }.execute(path);
    }


    /**
     * Returns the stored slot whose index is the number of segments in the path, so
     * "/storage/emulated/0" gives slot 4. An empty path, or a path whose segment count is not
     * below the list size, gets a new zeroed position that is not stored.
     */
    public ScrollPosition findScrollPosition(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (!path.endsWith(File.separator)) {
                path = path + File.separator;
            }
            String[] splited = path.split(File.separator);
            if (splited != null && splited.length < scrollPositions.size()) {
                return scrollPositions.get(splited.length);
            }
        }
        return new ScrollPosition(0, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_storage;
    }
}
