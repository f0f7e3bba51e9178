/*
 * Configures WebView settings and exposes JsBridge, whose @JavascriptInterface methods let the H5
 * pages bundled in assets call into the app for navigation, login state, payment, downloads, file
 * opening and feedback. The download methods share two maps. onDownload returns a task id, and
 * startDownload writes that task's progress into downloadProgress, which the page polls through
 * getDownloadProgress. Each finished file's absolute path is appended to downloadedFiles under its
 * batch id, and onOpenFile, openDownloadFile and shareDownloadFile later read those lists. Methods
 * that touch the WebView post to the main handler because interface calls arrive off the UI
 * thread.
 */
package com.pelnemex.lightpdf.image;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.core.common.LanguageUtil;
import app.common.MainHandler;
import app.core.common.util.HashUtil;
import app.core.common.net.NetworkUtil;
import lib.support.feedback.upload.FeedbackUploader;
import lib.support.feedback.zip.ZipUtil;

import com.pelnemex.account.ui.activity.AccountLoginActivity;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.storage.FileUtils;
import com.pelnemex.common.storage.MediaScanner;
import com.pelnemex.lightpdf.GlobalApplication;
import com.pelnemex.lightpdf.bean.ProductBean;
import com.pelnemex.lightpdf.bean.UserInfo;
import com.pelnemex.lightpdf.c.DownloadFileNameCallback;
import com.pelnemex.lightpdf.c.PaymentManager;
import com.pelnemex.lightpdf.c.UserInfoManager;
import com.pelnemex.lightpdf.storage.AppConfig;
import com.pelnemex.lightpdf.storage.FileOpener;
import com.pelnemex.lightpdf.storage.StorageUtil;
import com.pelnemex.lightpdf.ui.activity.FileDoneActivity;
import com.pelnemex.lightpdf.ui.widget.FixedWebView;
import com.pelnemex.lightpdf.util.ToastUtils;
import com.google.gson.Gson;
import com.paroz.barnert.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

/**
 * 用于H5页面的WebView初始化、配置、相关js接口等
 */
public class WebViewHelper {

    /**
     * Disables universal access from file URLs on the given WebView's settings; if that attempt
     * throws, it instead tries to disable file access from file URLs.
     */
    public static void configure(WebView web) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        WebSettings webSetting = web.getSettings();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Looking the setter up by reflection means an absent method raises an exception
                // that is caught and logged below rather than escaping configure.
                Method method = webSetting.getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(webSetting, false);
                }
            }
        } catch (Exception e) {
            Logger.e(e, "WebViewHelper setAllowUniversalAccessFromFileURLs exception:");
            // This fallback runs only when the first lookup or invoke threw; after a successful
            // first call, file access from file URLs is left untouched.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Method method = webSetting.getClass().getMethod("setAllowFileAccessFromFileURLs", boolean.class);
                    if (method != null) {
                        method.invoke(webSetting, false);
                    }
                }
            } catch (Exception e1) {
                Logger.e(e1, "WebViewHelper setAllowFileAccessFromFileURLs exception:");
            }
        }
    }

    /**
     * 用于网页和App之间的交互
     */
    public static class JsBridge {
        private Context context;
        private FixedWebView webView;
        /**
         * Maps a task id to its latest progress as a float string: the callback's value while
         * running, "1.0" after a saved file and "-1.0" after any failure.
         */
        private final SparseArray<String> downloadProgress = new SparseArray<>();
        /**
         * Maps a batch id to the absolute paths of the files saved for it, in completion order;
         * entries are only added, never removed.
         */
        private final Map<Long, ArrayList<String>> downloadedFiles = new HashMap<>();
        private String TAG = "WebInterface";

        public JsBridge(Context context, FixedWebView webView) {
            this.context = context;
            this.webView = webView;
        }

        /**
         * 打开文件
         */
        @JavascriptInterface
        public void onOpenFile() {
            // Collects every saved path across all batches in HashMap iteration order; with
            // nothing downloaded, the empty list still opens FileDoneActivity, just without the
            // extra.
            ArrayList<String> files = new ArrayList<>();
            if (downloadedFiles.size() > 0) {
                for (Map.Entry<Long, ArrayList<String>> entry : downloadedFiles.entrySet()) {
                    files.addAll(entry.getValue());
                }
            }
            openFiles(files);
        }

        /**
         * 打开网页-浏览器
         *
         * @param url 网页
         */
        @JavascriptInterface
        public void onOpenBrowser(String url) {
            try {
                // A failure to start the activity, such as ActivityNotFoundException when nothing
                // handles the URI, is caught and printed instead of reaching the page.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 打开网页
         *
         * @param url   网页
         * @param page  页面
         * @param view  视图
         * @param query 查询
         */
        @JavascriptInterface
        public void onWebJump(String url, String page, String view, String query) {
            // Loading a URL must happen on the UI thread, so the work is posted rather than run on
            // the bridge thread that invoked this method.
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    String language = LanguageUtil.getLanguage();
                    String url1 = "file:///android_asset" + "/" + page + "/index.html" + "#" + view + "?lang=" + language;
                    if (!TextUtils.isEmpty(query)) {
                        url1 += "&" + query;
                    }
                    Logger.d(TAG, "onWebJump: " + url1);
                    webView.loadUrl(url1);
                }
            });
        }

        /**
         * 保存日志
         */
        @JavascriptInterface
        public void onSaveLog(String data) {
            // Only writes the page's text to the debug log; nothing is stored.
            Logger.d(TAG, "onSaveLog: " + data);
        }

        /**
         * 提交用户意见反馈
         */
        @JavascriptInterface
        public void onFeedback(String email, String content, String logs) {
            // Passes the three strings positionally to sendFeedback's email, title and content
            // parameters, with log upload enabled.
            sendFeedback(email, content, logs, true);
        }

        /**
         * Parses the page's product JSON: is_oversea selects payOversea with the Google and PayPal
         * SKUs, prices and currency, otherwise payChina with the product id; a null bean is
         * ignored and parse errors are only logged.
         */
        @JavascriptInterface
        public void onPayForProduct(String data) {
            Logger.d(TAG, "onPayForProduct: " + data);
            try {
                Gson gson = new Gson();
                ProductBean productBean = gson.fromJson(data, ProductBean.class);
                if (productBean != null) {
                    if (productBean.isIs_oversea()) {
                        PaymentManager.getInstance().payOversea(productBean.getProduct_name(), productBean.getGoogle_sku(), productBean.getPaypal_sku(), productBean.getProduct_price_show(), productBean.getProduct_price(), productBean.getCurrency());
                    } else {
                        PaymentManager.getInstance().payChina(productBean.getProduct_name(), productBean.getProduct_id(), productBean.getProduct_price_show());
                    }
                }
            } catch (Exception e) {
                Logger.e(e, "onPayForProduct e:");
            }
        }

        /**
         * 网页登录后调用，参数 data 为web页面登录拿到的json 对象。
         */
        @JavascriptInterface
        public void onLogin(String data) {
            // Logs only the payload length, never its content.
            Logger.d(TAG, "onLogin：" + (data == null ? "" : data.length()));
            // An empty payload or "{}" goes to saveUserInfo as null, which shows a toast and
            // leaves the current user unchanged rather than logging out.
            if (TextUtils.isEmpty(data) || data.equals("{}")) {
                saveUserInfo(context, null);
            } else {
                UserInfo userInfo = UserInfo.parse2Bean(data);
                saveUserInfo(context, userInfo);
            }
        }

        @JavascriptInterface
        public void onLogout() {
            Logger.d(TAG, "onLogout");
            UserInfoManager.getInstance().clearUser();
        }

        /**
         * Handled exactly like onLogin, so a page-side data refresh replaces the stored user the
         * same way.
         */
        @JavascriptInterface
        public void onDataChanged(String data) {
            Logger.d(TAG, "onDataChanged:" + (data == null ? "" : data.length()));
            if (TextUtils.isEmpty(data) || data.equals("{}")) {
                saveUserInfo(context, null);
            } else {
                UserInfo userInfo = UserInfo.parse2Bean(data);
                saveUserInfo(context, userInfo);
            }
        }

        /**
         * 调用登录页面
         */
        @JavascriptInterface
        public void callNativeLogin(String data) {
            // The data argument is ignored; the native login screen opens unconditionally.
            Intent intent = new Intent(context, AccountLoginActivity.class);
            context.startActivity(intent);
        }

        /**
         * 网页后退一页（能后退时）
         */
        @JavascriptInterface
        public void onBackToNative() {
            Logger.d(TAG, "onBackToNative");
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Only steps back when history exists; at the first page this does nothing.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });
        }

        /**
         * 获取下载进度
         */
        @JavascriptInterface
        public String getDownloadProgress(int taskId) {
            // Returns null for an unknown task id or before the first progress callback has
            // arrived.
            return downloadProgress.get(taskId);
        }

        @JavascriptInterface
        public void onOpenFile(long batchId) {
            // An unknown batch id yields a null list, and openFiles then opens FileDoneActivity
            // with no file extra.
            openFiles(downloadedFiles.get(batchId));
        }

        @JavascriptInterface
        public void openDownloadFile(long batchId) {
            ArrayList<String> files = downloadedFiles.get(batchId);
            if (files != null && files.size() > 0) {
                // Only the first saved file of the batch is opened, even when the batch holds
                // several.
                FileOpener.openFile(context, files.get(0));
            }
        }

        @JavascriptInterface
        public void shareDownloadFile(long batchId) {
            ArrayList<String> files = downloadedFiles.get(batchId);
            if (files != null && files.size() > 0) {
                FileOpener.shareFiles(context, files);
            }
        }

        private void openFiles(ArrayList<String> newFiles) {
            try {
                Intent intent = new Intent(context, FileDoneActivity.class);
                // The extra is omitted for a null or empty list, so the activity cannot tell "no
                // files" from "no extra".
                if (newFiles != null && newFiles.size() > 0) {
                    intent.putStringArrayListExtra("newFiles", newFiles);
                }
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public boolean isWifiConnect() {
            return NetworkUtil.isWifiConnected(context);
        }

        @JavascriptInterface
        public boolean isNetConnect() {
            return NetworkUtil.isNetConnected(context);
        }

        @JavascriptInterface
        public String getAppInfo() {
            // A JSON object with appName, version and appChannel; if a put throws, the error is
            // logged and whatever keys were already added are returned.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("appName", context.getString(R.string.app_name));
                jsonObject.put("version", GlobalApplication.getVersionName());
                jsonObject.put("appChannel", AppConfig.appChannel);
            } catch (Exception e) {
                Logger.e(e, TAG + " getAppInfo:");
            }
            return jsonObject.toString();
        }

        @JavascriptInterface
        public String getData() {
            Logger.d(TAG, "getData");
            UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
            if (userInfo != null) {
                // Returns the raw JSON the current user was built from, or "" when nobody is
                // logged in.
                return userInfo.getOriginal_data();
            }
            return "";
        }

        @JavascriptInterface
        public int onDownload(final long batchId, final String url, String fileName) {
            Log.d(TAG, "onDownload: batchId=" + batchId + ", url=" + url + ", fileName=" + fileName);
            // The task id is the hash of a random UUID string, so it can be negative; the page
            // must keep it to poll progress.
            int taskId = UUID.randomUUID().toString().hashCode();
            startDownload(batchId, taskId, url, fileName);
            return taskId;
        }

        private void saveUserInfo(Context context, UserInfo userInfo) {
            // A null user shows a help toast and returns without clearing the stored user.
            if (userInfo == null) {
                ToastUtils.showToastResId(context, R.string.help_text);
                return;
            }
            UserInfoManager.getInstance().setCurrentUser(userInfo, true);
        }

        private void startDownload(final long batchId, final int taskId, String url, final String fileName) {
            try {
                String filePath = StorageUtil.appFilePath;
                String realFileName = fileName;
                // An empty name skips both the directory check and the renaming, and the empty
                // name goes to the callback as given.
                if (!TextUtils.isEmpty(realFileName)) {
                    // Rejects names that resolve outside the download directory, such as
                    // "../a.pdf"; the exception is caught below and the task is marked -1.
                    if (!isInsideDir(filePath, realFileName)) {
                        throw new IllegalArgumentException("Invalid file name: " + realFileName);
                    }
                    // Checking existence, picking a free path and creating it all happen under the
                    // bridge's lock, so a concurrent download of the same name sees the reserved
                    // file and picks another.
                    synchronized (this) {
                        File realFile = new File(filePath, realFileName);
                        if (realFile.exists()) {
                            realFile = new File(FileUtils.getAvailablePath(realFile));
                            StorageUtil.createFile(realFile);
                            realFileName = realFile.getName();
                        }
                    }
                }
                GetBuilder req = OkHttpUtils.get();
                req.url(url);
                // The request id is the task id, though the callbacks use the captured taskId
                // rather than the id argument.
                req.id(taskId);
                req.build().execute(new DownloadFileNameCallback(filePath, realFileName) {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        downloadProgress.put(taskId, String.valueOf(progress));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.e(e, TAG + " download onError");
                        downloadProgress.put(taskId, String.valueOf(-1f));

                    }

                    @Override
                    public void onResponse(File response, int id) {
                        // A null response gives an empty path, which records no completion and no
                        // file, but the media scan below still runs with that path.
                        String savePath = response == null ? "" : response.getAbsolutePath();
                        Logger.d(TAG, "download onResponse savePath: " + savePath);
                        if (!TextUtils.isEmpty(savePath)) {
                            downloadProgress.put(taskId, String.valueOf(1f));
                            ArrayList<String> savedFiles = downloadedFiles.get(batchId);
                            // The batch list is created on the first file of a batch; later files
                            // append to the same list.
                            synchronized (downloadedFiles) {
                                if (savedFiles == null) {
                                    savedFiles = new ArrayList<>();
                                    downloadedFiles.put(batchId, savedFiles);
                                }
                            }
                            savedFiles.add(savePath);
                        }
                        MediaScanner.scanFiles(context, new String[]{savePath}, false);
                    }
                });
            } catch (Exception e) {
                Logger.e(e, TAG + " download error");
                downloadProgress.put(taskId, String.valueOf(-1f));
            }
        }

        private static boolean isInsideDir(String dir, String name) throws IOException {
            // Both paths are canonicalized, which resolves ".." segments and symbolic links before
            // they are compared.
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            // Appending the separator stops a sibling such as "/data/filesX/a" from matching base
            // "/data/files"; a name resolving to the directory itself, like ".", fails because it
            // lacks the trailing separator.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        }

        private void sendFeedback(String email, String title, String content, boolean uploadLogs) {
            final Context ctx = context;
            // Joins title and content with ". ", so "Bug" and "crash" become "Bug. crash".
            final String feedback = title + ". " + content;
            // Email and title are required; either empty shows a toast and nothing is sent.
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(title)) {
                ToastUtils.showToast(ctx, context.getString(R.string.feedback_toast_no_null));
                return;
            }
            if (!NetworkUtil.isNetConnected(ctx)) {
                ToastUtils.showToast(ctx, ctx.getString(R.string.current_no_net));
                return;
            }
            // Zipping logs and uploading happen on a new thread, away from the bridge thread that
            // called in.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(ctx, ctx.getString(R.string.feedback_toast_uploading));
                    File logFolder = new File(StorageUtil.logPath);
                    String zipFilePath = null;
                    // The whole log folder is zipped into the cache directory under a hashed
                    // random name; with no folder, zipFilePath stays null and the feedback is
                    // uploaded without an attachment.
                    if (uploadLogs && logFolder.exists()) {// 如果有日志文件夹，将压缩后日志文件同提交意见一起。
                        String logFileName = HashUtil.hash(UUID.randomUUID().toString()) + ".zip";
                        zipFilePath = StorageUtil.cachePath + File.separator + logFileName;
                        ZipUtil.zip(
                                new String[]{StorageUtil.logPath}, zipFilePath);
                    }
                    // The uploader's boolean result alone chooses between the success toast and
                    // the failure toast.
                    if (FeedbackUploader.upload(email, feedback, zipFilePath, false)) {
                        ToastUtils.postToast(ctx, ctx.getString(R.string.feedback_toast_success_hint), true);
                    } else {
                        ToastUtils.postToast(ctx, ctx.getString(R.string.feedback_toast_upload_fail), true);
                    }
                }
            }).start();
        }
    }
}
