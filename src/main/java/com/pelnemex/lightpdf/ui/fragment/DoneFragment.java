/*
 * Hosts a FileGridFragment delegate and forwards work to it: message codes from the base class
 * trigger sharing, delete confirmation or a new path selection, and the data reloads each time the
 * page becomes visible.
 */
package com.pelnemex.lightpdf.ui.fragment;

import android.os.Message;

import com.pelnemex.lightpdf.browse.FileGridFragment;
import com.pelnemex.mvpframe.presenter.PresenterFragment;

import java.util.List;

public class DoneFragment extends PresenterFragment<FileGridFragment> {
    @Override
    protected void onDelegateCreated() {
        delegate.bindTitleBar();
        super.onDelegateCreated();
    }

    @Override
    protected Class<FileGridFragment> getDelegateClass() {
        return FileGridFragment.class;
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        if (hasDelegate()) {
            // Messages are ignored before the delegate exists, and codes other than 7, 9 and 65 do
            // nothing here.
            switch (msg.what) {
                case 7:
                    delegate.shareSelected();
                    break;
                case 9:
                    delegate.showDeleteConfirm();
                    break;
                case 65:
                    // Code 65 carries a List in obj; without obj the delegate receives null.
                    List paths = null;
                    if (msg.obj != null) {
                        paths = (List) msg.obj;
                    }
                    delegate.setSelectedPaths(paths);
                    break;
            }
        }
    }

    @Override
    public boolean isLazyLoadEnabled() {
        // Returns true, after telling the delegate its selection changed, only while its page is
        // showing and its adapter is in select mode.
        if (hasDelegate() && delegate.isPageShowing() && delegate.adapter.isSelectMode()) {
            delegate.onSelectionChanged();
            return true;
        }
        return false;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (hasDelegate()) {
            delegate.refreshData();
        }
    }
}
