package com.pelnemex.lightpdf.listener;

/**
 * Title bar callbacks: select mode start, select all, cancel all, back and close.
 */
public interface PageEventListener {

    void onSelectStart();

    void onSelectAll();

    void onCancelAll();

    void onBackClick();

    void onClose();
}
