/*
 * Process entry point. It keeps itself in a static so code anywhere can reach the application
 * context. onCreate starts the app-wide services in a fixed order, and a lifecycle callback tracks
 * live activities so exitApp can close them all.
 */
package com.pelnemex.lightpdf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.common.AppInitializer;
import app.constant.ThirdPartyConfig;
import app.core.account.AccountSdk;
import app.core.logrecord.LogRecordManager;
import app.login.nav.CountryCodes;
import app.tracking.AppsFlyerHelper;
import com.paroz.barnert.R;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.lightpdf.c.AccountManager;
import com.pelnemex.lightpdf.c.ImageLoaderManager;
import com.pelnemex.lightpdf.c.PaymentManager;
import com.pelnemex.lightpdf.storage.StorageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The application: initialises storage and paths, and keeps the running activities so the app
 * can be closed as a whole.
 */
public class GlobalApplication extends Application {

    /**
     * Set in onCreate; getContext and getVersionName dereference it and fail if called before
     * then.
     */
    private static GlobalApplication instance;

    /** AppsFlyer dev key; the system property appsflyer.devkey overrides it. */
    private static final String APPSFLYER_DEV_KEY = "barnertAfDevKey";

    /** Writes each analytics event (JSON) set on the "LogRecord" channel into the log. */
    private static final Observer LOG_RECORD_WRITER = new Observer() {
        @Override
        public void update(Observable record, Object event) {
            // String.valueOf turns a null event into the text "null" instead of throwing.
            Logger.log("LogRecord", String.valueOf(event));
        }
    };

    /**
     * Touched only by ActivityTracker, in creation order; it holds the activities until they are
     * destroyed.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static GlobalApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        // The application context, which outlives every activity, so it may be kept long-term.
        return instance.getApplicationContext();
    }

    public static String getVersionName() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty text when the package lookup fails.
            return "";
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so static getContext works for the code onCreate calls next.
        instance = this;
        // Registered before any initialiser runs, so every activity created afterwards is tracked.
        registerActivityLifecycleCallbacks(new ActivityTracker());
        AppInitializer.getInstance().init(this).initStorage();
        // Until StorageUtil.logPath is set, Logger messages reach only logcat.
        StorageUtil.initPaths();
        ImageLoaderManager.getInstance().init(this);
        LogRecordManager.getInstance().with("LogRecord").addObserver(LOG_RECORD_WRITER);
        // The channel is null when the system property is unset. Debug mode follows the installed
        // app's FLAG_DEBUGGABLE bit. The system property appsflyer.devkey, when set, wins over the
        // constant.
        AppsFlyerHelper.getInstance()
                .setChannel(System.getProperty("appsflyer.channel"))
                .setDebugMode((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                .setMediaSourceListener(new AppsFlyerHelper.MediaSourceCallback() {
                    @Override
                    public void onMediaSource(String mediaSource) {
                        // The media source is only logged.
                        Logger.log("GlobalApplication", "media source: " + mediaSource);
                    }
                })
                .init(this, System.getProperty("appsflyer.devkey", APPSFLYER_DEV_KEY));
        AccountSdk.init(ThirdPartyConfig.appName, "ExampleBrand", R.drawable.account_btn_selector, true, true);
        CountryCodes.detectCountryCode(this);
        AccountManager.getInstance().registerObservers();
        PaymentManager.getInstance().init(this);
    }

    /**
     * Finishes every running activity and ends the process.
     */
    public void exitApp() {
        // Iterating over a copy keeps the loop apart from removals made by onActivityDestroyed.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // The process ends right after the finish calls, so finishing activities may never reach
        // onDestroy.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Inner class, so it adds to and removes from the outer activities list.
     */
    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
