/*
 * Singleton that sets up and starts the AppsFlyer SDK on a background thread, then turns its
 * conversion callbacks into one media-source string for a listener. init stores the application
 * and key and queues setUp, which picks ID collection by API level and the SdkGate check before
 * calling startSdk; on API 23-28 with READ_PHONE_STATE denied, the start waits for a later
 * startLegacyTracking call. Conversion data flows through handleConversionData, which prefers the
 * ad set ID over the media source. It saves that value both to SharedPreferences and to a file
 * under the public Downloads folder, and on later launches with no value it reads the value back
 * from those same stores.
 */
package app.tracking;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import app.core.attribution.gate.SdkGate;
import app.common.PermissionUtil;
import app.core.common.callback.ResultCallback;
import app.common.executor.BackgroundExecutor;

import com.pelnemex.common.logger.Logger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.oaid.OaidClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 初始化 AppsFlyer SDK
 * 广告归因数据的采集
 *
 */
public class AppsFlyerHelper {
    /**
     * Log tag shared by the Logger and android.util.Log calls in this class.
     */
    private String TAG = "AppsFlyerHelper";
    private String devKey;
    private Application application;
    private Context appContext;
    private String channel;
    private boolean debugMode;
    /**
     * Gets the resolved media source, or null on conversion failure or when nothing is stored; it
     * is invoked on the background executor's thread when the value has to come from the file.
     */
    private AppsFlyerHelper.MediaSourceCallback mediaSourceListener;

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, under
     * class-initialisation locking.
     */
    private static class SingletonHolder {
        public static final AppsFlyerHelper INSTANCE = new AppsFlyerHelper();
    }

    public static AppsFlyerHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * No setup happens here; the setters and init provide all state.
     */
    private AppsFlyerHelper() {

    }

    /**
     * Runs on the background executor from init. When tracking is allowed the SDK starts without
     * extra ID collection. Otherwise IDs are collected, and the start is held back only on API
     * 23-28 with READ_PHONE_STATE denied; startLegacyTracking is the later entry point for that
     * case.
     */
    private void setUp() {
        //判断是否能追踪数据
        if (canTrack()) {
            // With tracking allowed, the SDK starts with no extra IMEI, Android ID or OAID
            // collection settings.
            startSdk();
        } else {
            //采集设备ID
            collectDeviceIds();
            //判断是否需要延迟启动
            if (!(isAndroid6To9() && PermissionUtil.hasAnyPermissionDenied(appContext, Manifest.permission.READ_PHONE_STATE))) {
                // isAndroid6To9 already includes isInactive, which is true in this branch, so the
                // start is held back only on API 23-28 with the phone-state permission denied.
                // Every other API level, or a granted permission, starts right away with the flags
                // collectDeviceIds just set.
                startSdk();
            }
        }
        //调试模式或多渠道打包
        if (this.debugMode) {
            // Debug mode wins over channel: with debugMode true the store is labelled "Debug" and
            // the channel is ignored; with neither set, no out-of-store value is applied. These
            // settings run after startSdk may already have been called earlier in setUp.
            AppsFlyerLib.getInstance().setOutOfStore("Debug");
            AppsFlyerLib.getInstance().setDebugLog(true);
        } else if (this.channel != null) {
            AppsFlyerLib.getInstance().setOutOfStore(this.channel);
        }
    }

    /**
     * 收集设备ID
     * Android Q以下获取 IMEI 和 ANDROID_ID
     * Android Q及以上获取 OAID
     */
    private void collectDeviceIds() {
        //Android Q以下获取 IMEI 和 ANDROID_ID
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below Android Q the SDK is told to collect IMEI and Android ID itself.
            AppsFlyerLib.getInstance().setCollectIMEI(true);
            AppsFlyerLib.getInstance().setCollectAndroidID(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only API 23-28 also get a minimum time between sessions of 5.
                AppsFlyerLib.getInstance().setMinTimeBetweenSessions(5);
            }
        } else {
            //Android Q及以上获取 OAID
            OaidClient.Info oaidInfo = new OaidClient(application, 1L, TimeUnit.SECONDS).fetch();
            if (oaidInfo != null) {
                Logger.log(TAG, "OaidClient.Info oaid: " + oaidInfo.getId());
                AppsFlyerLib.getInstance().setOaidData(oaidInfo.getId());
            }
            AppsFlyerLib.getInstance().setCollectOaid(true);
        }
    }

    private void startSdk() {
        // init registers conversionListener before startTracking, so conversion results reach
        // handleConversionData; every call repeats both steps with the same key.
        AppsFlyerLib.getInstance().init(devKey, conversionListener, application.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(application, devKey);
    }

    /**
     * 判断地区是否激活
     */
    public boolean canTrack() {
        // Both gate checks must pass; isInactive is the exact negation and drives the legacy-start
        // logic.
        return SdkGate.isRegionSupported(appContext) && SdkGate.isEnabled(appContext);
    }

    /**
     * 仅在Android 6(API 23)至Android 9(API 28)起作用
     * 采集 IMEI 和 ANDROID_ID 后启动 SDK
     */
    public void startLegacyTracking() {
        // Does nothing unless tracking is off and the device runs API 23-28. Needs init to have
        // run first, since devKey, application and appContext come from it.
        if (isAndroid6To9()) {
            AppsFlyerLib.getInstance().setCollectIMEI(true);
            AppsFlyerLib.getInstance().setCollectAndroidID(true);
            startSdk();
        }
    }

    /**
     * 保存到文件
     *
     * @param context 上下文
     * @param mediaSource 广告数据
     */
    private void saveToStorage(Context context, String mediaSource) {
        // Same name that readFromStorage looks up, so a later read finds this entry.
        String fileName = buildFileName(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri external = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = context.getContentResolver();
            ContentValues newValues = new ContentValues();
            newValues.put(MediaStore.Downloads.TITLE, fileName);
            newValues.put(MediaStore.Downloads.MIME_TYPE, "application/octet-stream");
            newValues.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
            // Entries land under Download/system_config.
            newValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "system_config");


            // Each insert adds a new row without checking for an existing one, so repeated saves
            // on Q+ can leave several entries with the same title; readFromStorage uses the first
            // row its query returns.
            Uri newUri = context.getContentResolver().insert(external, newValues);
            if (newUri != null) {
                OutputStream os = null;

                try {
                    os = resolver.openOutputStream(newUri);
                    if (os != null) {
                        // Written with the platform default charset, which the reader also uses.
                        os.write(mediaSource.getBytes());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            File rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File folder = new File(rootDir, "system_config");
            if (!folder.exists() && !folder.mkdirs()) {
                Log.e(TAG, "mkdirs fail: " + folder.getPath());
                return;
            }
            File file = new File(folder, fileName);
            // Below Q an existing file is never overwritten, so the first value saved stays on
            // disk.
            if (!file.exists()) {
                FileWriter fileWriter = null;
                try {
                    boolean result = true;
                    if (!file.createNewFile()) {
                        result = false;
                        Log.e(TAG, "createNewFile fail：" + file.getPath());
                    }
                    if (result) {
                        fileWriter = new FileWriter(file, false);
                        fileWriter.write(mediaSource);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "createNewFile ex：" + file.getPath());
                    e.printStackTrace();
                } finally {
                    if (fileWriter != null) {
                        try {
                            fileWriter.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when tracking is off and the API is 23-28: for example API 26 with canTrack false
     * gives true, while API 29 or canTrack true gives false.
     */
    public boolean isAndroid6To9() {
        if (isInactive()) {
            //Android 6(API 23)-9(API 28)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null is forwarded to the listener as is; with no listener set, only the log line happens.
     */
    private void notifyMediaSource(String mediaSource) {
        Logger.log(TAG, "changeAppChannel mediaSource: " + mediaSource);
        if (this.mediaSourceListener != null) {
            this.mediaSourceListener.onMediaSource(mediaSource);
        }
    }

    /**
     * 缓存到Sp
     * @param context 上下文
     * @param mediaSource 广告数据
     */
    private void cacheMediaSource(Context context, String mediaSource) {
        try {
            // Same preference file and key that readCachedMediaSource reads; apply writes the
            // value to disk asynchronously.
            SharedPreferences sharedPref = context.getSharedPreferences("AppsflyerConfig", Context.MODE_PRIVATE);
            sharedPref.edit().putString("MediaSourceCache", mediaSource).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置广告归因的监听器
     *
     * @param callback 广告归因回调
     */
    public AppsFlyerHelper setMediaSourceListener(AppsFlyerHelper.MediaSourceCallback callback) {
        // Read at notification time, so a listener set after init still sees results that arrive
        // later.
        this.mediaSourceListener = callback;
        return this;
    }

    /**
     * channel and debugMode are read only inside setUp, so they take effect only if set before the
     * queued setUp runs.
     */
    public AppsFlyerHelper setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public AppsFlyerHelper setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    /**
     * 初始化（多线程）
     *
     * @param application 上下文
     * @param devKey      AppsFlyer key
     */
    public void init(Application application, String devKey) {
        // Fields are assigned before the task is queued, because setUp, startSdk and the
        // conversion callbacks all read them.
        this.application = application;
        this.appContext = application.getApplicationContext();
        this.devKey = devKey;

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AppsFlyerHelper.this.setUp();
            }
        });
    }

    /**
     * Takes the text after the last dot: "com.example.demo" gives "system_demo". A name with no
     * dot gives lastIndexOf -1, so substring(0) keeps the whole name; any exception falls back to
     * "system_file_aps".
     */
    private String buildFileName(Context context) {
        try {
            String packageName = context.getPackageName();
            int start = packageName.lastIndexOf(".");
            return "system_" + packageName.substring(start + 1);
        } catch (Exception e) {
            return "system_file_aps";
        }
    }

    public boolean isInactive() {
        return !this.canTrack();
    }

    /**
     * 广告归因监听器
     */
    private AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
            handleConversionData(conversionData);
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
            Logger.log(TAG, "onConversionDataFail: " + errorMessage);
            // Failure reports null straight away, without checking the stored value.
            notifyMediaSource(null);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
            // App-open attribution is only logged and never changes the media source.
            Logger.log(TAG, "onAppOpenAttribution");
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            Logger.log(TAG, "onAttributionFailure: " + errorMessage);
        }
    };

    private void handleConversionData(Map<String, Object> conversionData) {
        // A null or empty map is ignored entirely, with no listener call.
        if (conversionData != null && conversionData.size() != 0) {
            String mediaSource = null;
            boolean isFirstLaunch = false;
            Log.d(TAG, "conversionData:" + conversionData.toString());
            String adSetID = null;

            // Only three keys are used. is_first_launch must hold a Boolean and the other two must
            // hold Strings, or the casts throw.
            for(String attrName : conversionData.keySet()) {
                switch(attrName) {
                    case "is_first_launch":
                        Object value = conversionData.get("is_first_launch");
                        if (value != null) {
                            isFirstLaunch = (Boolean)value;
                        }
                        break;
                    case "media_source":
                        mediaSource = (String)conversionData.get("media_source");
                        break;
                    case "af_adset_id":
                        adSetID = (String)conversionData.get("af_adset_id");
                }
            }

            if (isFirstLaunch) {
                //发送头次安装事件
                FirstInstallTracker.trackFirstInstall(application);
            }

            String mediaSourceForUse = null;
            // Ad set ID takes priority: adset "123" with source "fb" gives "123", an empty adset
            // gives "fb", and both empty leave null.
            if (!TextUtils.isEmpty(adSetID)) {
                mediaSourceForUse = adSetID;
            } else if (!TextUtils.isEmpty(mediaSource)) {
                mediaSourceForUse = mediaSource;
            }

            // First launch: store any non-empty value and notify even with null. A later launch
            // with no value reuses the stored one. A later launch with a value overwrites the
            // cache and notifies.
            if (isFirstLaunch) {
                if (!TextUtils.isEmpty(mediaSourceForUse)) {
                    persistMediaSource(appContext, mediaSourceForUse);
                }
                notifyMediaSource(mediaSourceForUse);
            } else if (TextUtils.isEmpty(mediaSourceForUse)) {
                loadMediaSource(appContext, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        String mediaSource = null;
                        if (result != null) {
                            mediaSource = (String)result;
                        }
                        notifyMediaSource(mediaSource);
                    }
                });
            } else {
                persistMediaSource(appContext, mediaSourceForUse);
                notifyMediaSource(mediaSourceForUse);
            }
        }
    }

    private void persistMediaSource(final Context context, final String mediaSource) {
        // The preference write happens on the caller's thread; only the file write goes to the
        // executor, and its exceptions are logged rather than thrown.
        cacheMediaSource(context, mediaSource);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    saveToStorage(context, mediaSource);
                } catch (Exception e) {
                    Logger.logException(e, TAG + " asyncSaveToStorage ex:");
                }

            }
        });
    }

    private void loadMediaSource(final Context context, final ResultCallback callback) {
        // A non-empty cached value answers the callback right away on the caller's thread.
        // Otherwise the file is read on the executor, and the callback runs there, possibly with
        // null.
        String mediaSource = readCachedMediaSource(context);
        if (!TextUtils.isEmpty(mediaSource)) {
            callback.onResult(mediaSource);
        } else {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String mediaSource = null;

                    try {
                        mediaSource = readFromStorage(context);
                    } catch (Exception e) {
                        Logger.logException(e, TAG + " asyncReadFromStorage ex:");
                    }

                    callback.onResult(mediaSource);
                }
            });
        }
    }

    /**
     * Returns only the first line of the stored entry, or null when no entry exists or reading
     * fails.
     */
    private String readFromStorage(Context context) {
        String result = null;

        String fileName = buildFileName(context);
        InputStream is;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri external = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = context.getContentResolver();
            String[] projection = new String[]{MediaStore.MediaColumns._ID};
            String selection = MediaStore.MediaColumns.TITLE + "=?";
            String[] selectionArgs = new String[]{fileName};
            // On Q+ the entry is found by a title match against the generated file name, and its
            // ID is used to build the content URI to open.
            Cursor cursor = resolver.query(external, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                Uri uri = ContentUris.withAppendedId(external, id);
                cursor.close();
                is = null;
                BufferedReader bufferedReader = null;

                try {
                    is = resolver.openInputStream(uri);
                    if (is != null) {
                        bufferedReader = new BufferedReader(new InputStreamReader(is));
                        result = bufferedReader.readLine();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (cursor != null) {
                // A query with no matching row closes the cursor and leaves result null.
                cursor.close();
            }
        } else {
            File rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File folder = new File(rootDir, "system_config");
            File file = new File(folder, fileName);
            // Below Q a missing file leaves result null without touching the folder.
            if (file.exists()) {
                BufferedReader bufferedReader = null;
                FileReader fr = null;

                try {
                    fr = new FileReader(file);
                    bufferedReader = new BufferedReader(fr);
                    result = bufferedReader.readLine();
                    bufferedReader.close();
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (fr != null) {
                        try {
                            fr.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return result;
    }

    private String readCachedMediaSource(Context context) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences("AppsflyerConfig", Context.MODE_PRIVATE);
            // Null when the key was never written or the lookup throws.
            return sharedPref.getString("MediaSourceCache", null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Implemented by callers of setMediaSourceListener to receive the chosen ad set ID or media
     * source.
     */
    public interface MediaSourceCallback {
        void onMediaSource(String mediaSource);
    }
}
