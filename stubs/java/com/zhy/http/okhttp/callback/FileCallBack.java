// Stand-in for okhttputils (com.zhy:okhttputils, not served): FileCallBack.
package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Saves the response body as destFileName in destDir, reporting progress on the main thread.
 */
public abstract class FileCallBack extends Callback<File> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String destDir;
    private String destFileName;

    public FileCallBack(String destDir, String destFileName) {
        this.destDir = destDir;
        this.destFileName = destFileName;
    }

    /** The folder the file is saved in. */
    public String getDestDir() {
        return destDir;
    }

    /** The file name. */
    public String getDestFileName() {
        return destFileName;
    }

    public void setDestFileName(String destFileName) {
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, int id) throws Exception {
        return saveFile(response, id);
    }

    /** Writes the body to the file and returns it. */
    public File saveFile(Response response, final int id) throws IOException {
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        ResponseBody body = response.body();
        final long total = body.contentLength();
        long done = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                final float progress = total > 0 ? done * 1f / total : 0f;
                // Posted only when the whole percent changes.
                int percent = (int) (progress * 100);
                // okhttputils posts progress after every read; here this test caps posts at one
                // per whole percent, so an unknown length (total -1) keeps progress at 0 and gives
                // a single post.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            inProgress(progress, total, id);
                        }
                    });
                }
            }
        }
        return file;
    }
}
