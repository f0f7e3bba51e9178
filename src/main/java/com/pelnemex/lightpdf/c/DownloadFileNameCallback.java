package com.pelnemex.lightpdf.c;

import android.text.TextUtils;

import app.base.common.file.FileNameUtils;
import com.pelnemex.common.storage.FileUtils;

import java.io.File;

import com.zhy.http.okhttp.callback.FileCallBack;

import okhttp3.Response;

/*
 *文件下载，保存到指定目录，自动处理文件名重名等情况
 */
public abstract class DownloadFileNameCallback extends FileCallBack {

    public DownloadFileNameCallback(String destDir, String destFileName) {
        super(destDir, destFileName);
    }

    @Override
    public File parseNetworkResponse(Response response, int id) throws Exception {
        //解析出文件名字段
        if (TextUtils.isEmpty(getDestFileName())) {
            // Runs only when getDestFileName() is empty. The header name is sanitized, falls back
            // to "unnamed file", and is made unique if a file with that name already exists in
            // getDestDir().
            String fileName = parseFileName(response);
            fileName = FileNameUtils.sanitizeFileName(fileName);
            if(TextUtils.isEmpty(fileName)) {
                fileName = "unnamed file";//命名不能为空
            }
            File f = new File(getDestDir(), fileName);
            // Only the name of the unique path is kept and passed to setDestFileName.
            if(f.exists()) {
                f = new File(FileUtils.getUniquePath(f));

                fileName = f.getName();
            }

            //设置待下载的文件名
            setDestFileName(fileName);
        }

        return saveFile(response, id);
    }

    /**
     * Takes everything after the first "=" and strips a leading UTF-8'' or utf-8''. For
     * "attachment; filename*=UTF-8''report.pdf" this gives "report.pdf". Returns "" when the
     * header is missing or has no text after "=".
     */
    private String parseFileName(Response response) {
        //取 Content-Disposition 中 "=" 之后的部分，去掉 UTF-8'' 前缀
        String cd = response.header("Content-Disposition");
        if (!TextUtils.isEmpty(cd)) {
            int index = cd.indexOf("=") + 1;
            // With no "=", indexOf gives -1, so index is 0 and this test fails.
            if ((index > 0) && (index <= cd.length())) {
                String result = cd.substring(index);
                if (!TextUtils.isEmpty(result)) {
                    if (result.startsWith("UTF-8''")) {
                        result = result.replace("UTF-8''", "");
                    } else {
                        String tag = "UTF-8''".toLowerCase();
                        if (result.startsWith(tag)) {
                            result = result.replace(tag, "");
                        }
                    }
                    return result;
                }
            }
        }
        return "";
    }
}
