/*
 * Hosts a StorageFragment2 folder browser as its delegate; isLazyLoadEnabled moves it up to the
 * parent folder, and getFiles returns its adapter's items, or null before the delegate and adapter
 * exist.
 */
package com.pelnemex.lightpdf.ui.fragment;

import android.text.TextUtils;

import com.pelnemex.lightpdf.browse.StorageFragment2;
import com.pelnemex.mvpframe.presenter.PresenterFragment;
import com.melvovan.odbc.model.FileBase;

import java.util.List;

public class StorageFragment extends PresenterFragment<StorageFragment2> {


    @Override
    protected void onDelegateCreated() {
        super.onDelegateCreated();
    }

    @Override
    protected Class<StorageFragment2> getDelegateClass() {
        return StorageFragment2.class;
    }

    @Override
    public boolean isLazyLoadEnabled() {
        if (hasDelegate() && delegate.ready) {
            String path = delegate.pathNavigator.getParentPath();
            // An empty parent path, or a delegate not yet ready, returns false; otherwise the
            // refresh indicator is stopped before navigating up and true is returned.
            if (TextUtils.isEmpty(path))
                return false;
            delegate.refreshLayout.setRefreshing(false);
            delegate.navigateTo(path);
            return true;
        }
        return false;
    }

    public List<FileBase> getFiles() {
        if (hasDelegate() && delegate.adapter != null) {
            return delegate.adapter.getFileItems();
        }
        return null;
    }
}
