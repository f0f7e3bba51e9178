/*
 * A process-wide singleton over private SharedPreferences, created lazily by the holder class the
 * first time getInstance runs; file names are passed on every call.
 */
package com.pelnemex.common.storage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in named private SharedPreferences files. init must run before any get or put.
 */
public class PreferenceStorage {
    /**
     * Null until init; any get or put before then fails on this null in prefs.
     */
    private Application application;

    public static PreferenceStorage getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Application app) {
        application = app;
    }

    public String getString(String file, String key, String defValue) {
        return prefs(file).getString(key, defValue);
    }

    public void putString(String file, String key, String value) {
        // apply writes to disk in the background, but a get right after it already returns the new
        // value from memory.
        prefs(file).edit().putString(key, value).apply();
    }

    public boolean getBoolean(String file, String key, boolean defValue) {
        return prefs(file).getBoolean(key, defValue);
    }

    public void putBoolean(String file, String key, boolean value) {
        prefs(file).edit().putBoolean(key, value).apply();
    }

    private SharedPreferences prefs(String file) {
        return application.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * Holder idiom: class loading creates the instance once and thread-safely, on the first
     * getInstance.
     */
    private static class Holder {
        static final PreferenceStorage INSTANCE = new PreferenceStorage();
    }
}
