package com.pelnemex.lightpdf.listener;

/**
 * Callbacks a page receives for start, stop, refresh, select and close events.
 */
public interface PageEventListener {

    void onStart();

    void onStop();

    void onRefresh2();

    void onSelect();

    void onClose();
}
