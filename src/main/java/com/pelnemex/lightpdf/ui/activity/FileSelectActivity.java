/*
 * Runs the FileBrowserActivity delegate as a picker and turns its selection into an activity
 * result. The folder button flips the delegate's useStorage and attaches the fragment manager
 * again. Done collects the selected rows of whichever list fragment is current. Every exit goes
 * through returnFiles, which sets the result and then finishes.
 */
package com.pelnemex.lightpdf.ui.activity;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelnemex.lightpdf.page.FileBrowserActivity;
import com.pelnemex.lightpdf.storage.FileOpener;
import com.pelnemex.lightpdf.ui.fragment.CategoryFragment;
import com.pelnemex.lightpdf.ui.fragment.PhotoFragment;
import com.pelnemex.lightpdf.ui.fragment.StorageFragment;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.pelnemex.mvpframe.presenter.PresenterFragment;
import com.melvovan.odbc.model.FileBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The file picker behind the page's file input. "Done" returns the chosen files' Uris: the first
 * as the result's data, all of them in its ClipData. Back and cancel return none.
 */
public class FileSelectActivity extends PresenterActivity<FileBrowserActivity> implements View.OnClickListener {

    @Override
    protected Class<FileBrowserActivity> getDelegateClass() {
        return FileBrowserActivity.class;
    }

    @Override
    protected void onDelegateCreated() {
        super.onDelegateCreated();
        // The delegate finishes the activity when the intent names no type.
        if (isFinishing()) {
            return;
        }
        delegate.attachFragmentManager(getSupportFragmentManager());
        delegate.backButton.setOnClickListener(this);
        delegate.doneButton.setOnClickListener(this);
        delegate.folderButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == delegate.folderButton) {
            // attachFragmentManager is called again after the flip so the delegate can act on the
            // new useStorage value.
            delegate.useStorage = !delegate.useStorage;
            delegate.attachFragmentManager(getSupportFragmentManager());
        } else if (v == delegate.doneButton) {
            returnFiles(chosenFiles());
        } else {
            // Any other clicked view, here the back button, cancels.
            returnFiles(null);
        }
    }

    /**
     * The back key goes up a folder first.
     */
    @Override
    public void onBackPressed() {
        // When the current fragment answers true, the picker stays open. With no current fragment,
        // the key cancels.
        if (delegate.currentFragment == null || !delegate.currentFragment.isLazyLoadEnabled()) {
            returnFiles(null);
        }
    }

    /**
     * The shown files that are selected in the current list.
     */
    private List<FileBase> chosenFiles() {
        // Returns an empty list, never null, so returnFiles treats "nothing selected" the same as
        // a cancel.
        List<FileBase> chosen = new ArrayList<>();
        List<FileBase> files = delegate.getCurrentFiles();
        if (files != null) {
            PresenterFragment fragment = delegate.currentFragment;
            // Each adapter is reached through its fragment type's delegate. Any fragment that is
            // neither a StorageFragment nor a CategoryFragment is taken to be a PhotoFragment.
            List selected = fragment instanceof StorageFragment
                    ? ((StorageFragment) fragment).delegate.adapter.getSelectedItems()
                    : fragment instanceof CategoryFragment
                    ? ((CategoryFragment) fragment).delegate.adapter.getSelectedItems()
                    : ((PhotoFragment) fragment).delegate.adapter.getSelectedItems();
            // Walking the shown files rather than the selection keeps the list's order and drops
            // selected items that are no longer shown. contains() compares with equals.
            for (FileBase file : files) {
                if (selected.contains(file)) {
                    chosen.add(file);
                }
            }
        }
        return chosen;
    }

    private void returnFiles(List<FileBase> files) {
        // null comes from back and cancel, and an empty list from Done with nothing selected. Both
        // give RESULT_CANCELED with no data.
        if (files == null || files.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            ClipData clip = null;
            for (FileBase file : files) {
                Uri uri = FileOpener.getUri(this, new File(file.mPath));
                // The first file sets both the Intent's data and the ClipData; later files are
                // only added to the clip. For three files, data is the first Uri and the clip
                // holds all three.
                if (clip == null) {
                    data.setData(uri);
                    clip = ClipData.newRawUri(null, uri);
                } else {
                    clip.addItem(new ClipData.Item(uri));
                }
            }
            data.setClipData(clip);
            // Lets the caller that receives this Intent read the Uris in both its data and its
            // ClipData.
            data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            setResult(RESULT_OK, data);
        }
        // Runs in both branches, so the result set just above is what the caller receives.
        finish();
    }
}
