/*
 * Hosts the FileDoneActivity2 delegate and wires its bars to the list. Taps on the share and
 * delete views, and the names in the "newFiles" extra, become messages to the delegate's
 * presenter. The list reports select-mode changes back through the ProgressListener calls. The
 * presenter may be null, so sendToList drops messages until it exists.
 */
package com.pelnemex.lightpdf.ui.activity;

import android.os.Message;
import android.view.View;

import com.pelnemex.lightpdf.listener.ProgressListener;
import com.pelnemex.lightpdf.page.FileDoneActivity2;
import com.pelnemex.lightpdf.ui.bar.TitleBar;
import com.pelnemex.mvpframe.presenter.PresenterActivity;

/**
 * The converted-files screen. The files of the "newFiles" extra get a NEW badge; the selection
 * bar follows select mode (onFinish shows it, onProgress counts, onReset hides it).
 */
public class FileDoneActivity extends PresenterActivity<FileDoneActivity2>
        implements ProgressListener, View.OnClickListener {

    @Override
    protected Class<FileDoneActivity2> getDelegateClass() {
        return FileDoneActivity2.class;
    }

    @Override
    protected void onDelegateCreated() {
        super.onDelegateCreated();
        delegate.setFragmentManager(getSupportFragmentManager());
        // Message 65 carries the extra's list exactly as read, which is null when the intent has
        // no "newFiles".
        sendToList(65, getIntent().getStringArrayListExtra("newFiles"));
        delegate.titleBar.setBackClickListener(this);
        delegate.bottomBar.shareView.setOnClickListener(this);
        delegate.bottomBar.deleteView.setOnClickListener(this);
    }

    /**
     * Posts what and obj to the presenter's handler, so they are handled on that handler's thread
     * after the current call returns, not at once. While presenter is null nothing is sent and the
     * message is lost.
     */
    private void sendToList(int what, Object obj) {
        if (delegate.presenter != null) {
            Message.obtain(delegate.presenter.getMessageHandler(), what, obj).sendToTarget();
        }
    }

    public TitleBar getTitleBar() {
        return delegate.titleBar;
    }

    @Override
    public void onClick(View v) {
        if (v == delegate.bottomBar.shareView) {
            sendToList(7, null);
        } else if (v == delegate.bottomBar.deleteView) {
            sendToList(9, null);
        } else {
            // Any other clicked view, here the title bar's back view, acts as the back key.
            onBackPressed();
        }
    }

    /**
     * The list gets the back key first: in select mode it only leaves select mode.
     */
    @Override
    public void onBackPressed() {
        // When the presenter answers true the activity stays open. With no presenter, back is
        // always handled normally.
        if (delegate.presenter == null || !delegate.presenter.isLazyLoadEnabled()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onReset() {
        delegate.bottomBar.hide();
    }

    @Override
    public void onProgress(int progress, int max) {
        // progress and max go to the bar as given. Nothing here checks that progress is at most
        // max.
        delegate.bottomBar.updateCount(progress, max);
    }

    @Override
    public void onFinish() {
        delegate.bottomBar.show();
    }
}
