/*
 * Screen for picking a file of one type. parseIntent reads the first AcceptTypes entry and sets
 * either a document category or a photo type, plus the title. It finishes the activity if that
 * entry is missing. attachFragmentManager later uses those fields to pick the fragment: storage
 * while useStorage is true, else the category list, else photos. showFragment records the shown
 * fragment in currentFragment, and getCurrentFiles reads from it. So initData, which parses the
 * intent, has to run before attachFragmentManager.
 */
package com.pelnemex.lightpdf.page;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelnemex.lightpdf.ui.fragment.CategoryFragment;
import com.pelnemex.lightpdf.ui.fragment.FragmentHelper;
import com.pelnemex.lightpdf.ui.fragment.PhotoFragment;
import com.pelnemex.lightpdf.ui.fragment.StorageFragment;
import com.pelnemex.mvpframe.presenter.PresenterFragment;
import com.paroz.barnert.R;
import com.melvovan.odbc.dao.impl.FileDaoImpl;
import com.melvovan.odbc.model.FileBase;

import java.util.List;

public class FileBrowserActivity extends BaseStatusBarActivity {
    private Activity activity;
    private TextView titleView;
    public FragmentManager fragmentManager;
    public PresenterFragment currentFragment;
    /**
     * Stays null for image types and for unrecognised extensions.
     */
    public FileDaoImpl.FileCategory category;
    /**
     * Set only for .jpg and .png and passed to PhotoFragment.setLoadType.
     */
    public int photoType;
    /**
     * While true, attachFragmentManager shows the storage fragment whatever category was parsed.
     */
    public boolean useStorage = true;
    public ImageView backButton;
    public TextView doneButton;
    public ImageView folderButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_base;
    }

    private void initViews() {

        RelativeLayout rlLeft = (RelativeLayout) findView(R.id.rl_left);
        backButton = (ImageView) findView(R.id.iv_back);
        RelativeLayout rlRight = (RelativeLayout) findView(R.id.rl_right);
        doneButton = (TextView) findView(R.id.tv_done);
        titleView = (TextView) findView(R.id.tv_title);
        folderButton = (ImageView) findView(R.id.iv_folder);
        FrameLayout flContent = (FrameLayout) findView(R.id.fl_content_layout);
        folderButton.setVisibility(View.VISIBLE);
    }

    /**
     * The casts rely on showFragment having found the fragment and replaced currentFragment with
     * it.
     */
    public void attachFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        if (useStorage) {
            showFragment(StorageFragment.class);
        } else if (category != null) {
            showFragment(CategoryFragment.class);
            ((CategoryFragment) currentFragment).setCategory(category);
        } else {
            showFragment(PhotoFragment.class);
            ((PhotoFragment) currentFragment).setLoadType(photoType);
        }
    }

    private void parseIntent() {
        Intent intent = activity.getIntent();
        // With no intent there is nothing to browse, so the screen closes before reading extras.
        if (intent == null) {
            activity.finish();
            return;
        }
        String[] acceptTypes = intent.getStringArrayExtra("AcceptTypes");
        // Only the first entry counts: {".docx", ".pdf"} gives category Doc and title DOC.
        if (acceptTypes == null || acceptTypes.length == 0 || TextUtils.isEmpty(acceptTypes[0])) {
            activity.finish();
            return;
        }
        String title = "";
        String acceptType = acceptTypes[0];
        // The match is exact and case-sensitive: ".PDF" falls to default, leaving category null,
        // photoType 0 and an empty title.
        switch (acceptType) {
            case ".pdf":
                category = FileDaoImpl.FileCategory.Pdf;
                title = "PDF";
                break;
            case ".doc":
            case ".docx":
                category = FileDaoImpl.FileCategory.Doc;
                title = "DOC";
                break;
            case ".ppt":
            case ".pptx":
                category = FileDaoImpl.FileCategory.Ppt;
                title = "PPT";
                break;
            case ".xls":
            case ".xlsx":
                category = FileDaoImpl.FileCategory.Xls;
                title = "XLS";
                break;
            case ".jpg":
                photoType = 10;
                title = "JPG";
                break;
            case ".png":
                photoType = 11;
                title = "PNG";
                break;
            default:
                break;
        }

        // titleView was bound by initViews, which initData calls first. An early return above
        // leaves the title as it was.
        titleView.setText(title);
    }

    @Override
    public void initData() {
        super.initData();
        activity = getActivity();
        initViews();
        // Views must be bound before parseIntent, because parseIntent writes to titleView.
        parseIntent();
    }

    /**
     * Returns the current fragment's file list, or null when none of the three fragment types is
     * showing.
     */
    public List<FileBase> getCurrentFiles() {
        if (currentFragment instanceof CategoryFragment) {
            return ((CategoryFragment) currentFragment).getFiles();
        } else if (currentFragment instanceof PhotoFragment) {
            return ((PhotoFragment) currentFragment).getFiles();
        } else if (currentFragment instanceof StorageFragment) {
            return ((StorageFragment) currentFragment).getFiles();
        }
        return null;
    }

    /**
     * If FragmentHelper returns no fragment, nothing is shown and currentFragment keeps its
     * previous value.
     */
    public void showFragment(Class clazz) {
        Fragment fragment = FragmentHelper.getFragment(fragmentManager, clazz);
        if (fragment != null) {
            FragmentHelper.showFragment(fragmentManager, fragment, R.id.fl_content_layout);
            currentFragment = (PresenterFragment) fragment;
        }
    }
}
