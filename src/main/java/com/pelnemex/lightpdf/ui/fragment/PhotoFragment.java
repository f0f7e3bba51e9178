package com.pelnemex.lightpdf.ui.fragment;

import com.pelnemex.lightpdf.browse.PhotoGridFragment;
import com.pelnemex.mvpframe.presenter.PresenterFragment;
import com.melvovan.odbc.model.FileBase;

import java.util.List;

public class PhotoFragment extends PresenterFragment<PhotoGridFragment> {

    private int loadType;

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    /**
     * The load type reaches the delegate only here, so setLoadType must be called before
     * the delegate is created; otherwise the load type is 0.
     */
    @Override
    protected void onDelegateCreated() {
        super.onDelegateCreated();
        delegate.setLoadType(loadType);
    }

    @Override
    protected Class<PhotoGridFragment> getDelegateClass() {
        return PhotoGridFragment.class;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (hasDelegate()) {
            delegate.refreshData();
        }
    }

    /**
     * Returns null until both the delegate and its adapter exist.
     */
    public List<FileBase> getFiles() {
        if (hasDelegate() && delegate.adapter != null) {
            return delegate.adapter.getFileList();
        }
        return null;
    }
}
