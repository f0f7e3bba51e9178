/*
 * Wraps a FileListFragment delegate built by the PresenterFragment base. The stored category is
 * handed to the delegate once it exists, the delegate reloads its data whenever this page becomes
 * visible, and getFiles reads its adapter's list.
 */
package com.pelnemex.lightpdf.ui.fragment;

import com.pelnemex.lightpdf.browse.FileListFragment;
import com.pelnemex.mvpframe.presenter.PresenterFragment;
import com.melvovan.odbc.dao.impl.FileDaoImpl;
import com.melvovan.odbc.model.FileBase;

import java.util.List;

public class CategoryFragment extends PresenterFragment<FileListFragment> {

    private FileDaoImpl.FileCategory category = null;

    public void setCategory(FileDaoImpl.FileCategory category) {
        this.category = category;
    }

    @Override
    protected void onDelegateCreated() {
        super.onDelegateCreated();
        // Only a category set before the delegate is created reaches it; without a setCategory
        // call the delegate gets null.
        delegate.setCategory(category);
    }

    @Override
    protected Class<FileListFragment> getDelegateClass() {
        return FileListFragment.class;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (hasDelegate()) {
            delegate.refreshData();
        }
    }

    public List<FileBase> getFiles() {
        if (hasDelegate() && delegate.adapter != null) {
            return delegate.adapter.getFileList();
        }
        return null;
    }

}
