// Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib): the SDK is not served
// here and its service can't be reached. It sends nothing; it keeps what the app gives it (settings,
// the key, events) for a test to read, and hands conversion data to the listener only when a test
// calls deliverConversionData.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Setter name (without "set") to the value last given. */
    public final Map<String, Object> settings = new ConcurrentHashMap<>();
    /** Tracked events as name followed by their values, e.g. "af_first_install{}". */
    public final List<String> events = new CopyOnWriteArrayList<>();
    public volatile String initKey;
    public volatile String trackingKey;
    public volatile Application trackedApplication;
    private volatile AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setOutOfStore(String store) {
        settings.put("OutOfStore", store);
    }

    public void setDebugLog(boolean debug) {
        settings.put("DebugLog", debug);
    }

    public void setCollectIMEI(boolean collect) {
        settings.put("CollectIMEI", collect);
    }

    public void setCollectAndroidID(boolean collect) {
        settings.put("CollectAndroidID", collect);
    }

    public void setMinTimeBetweenSessions(int seconds) {
        settings.put("MinTimeBetweenSessions", seconds);
    }

    public void setOaidData(String oaid) {
        settings.put("OaidData", oaid);
    }

    public void setCollectOaid(boolean collect) {
        settings.put("CollectOaid", collect);
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        initKey = devKey;
        conversionListener = listener;
    }

    public void startTracking(Application application, String devKey) {
        trackingKey = devKey;
        trackedApplication = application;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(eventName + eventValues);
    }

    /** A test's own conversion data, handed to the listener given to init. */
    public void deliverConversionData(Map<String, Object> conversionData) {
        conversionListener.onConversionDataSuccess(conversionData);
    }
}
