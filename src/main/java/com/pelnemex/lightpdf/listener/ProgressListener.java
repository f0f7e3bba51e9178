/*
 * Callbacks for a progress run: reset it, report progress against a maximum, and finish.
 */
package com.pelnemex.lightpdf.listener;

public interface ProgressListener {

    void onReset();

    void onProgress(int progress, int max);

    void onFinish();
}
