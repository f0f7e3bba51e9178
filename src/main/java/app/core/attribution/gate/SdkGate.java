/*
 * Two separate checks that a caller combines; neither one starts or stops attribution itself.
 */
package app.core.attribution.gate;

import android.content.Context;

import app.core.common.LanguageUtil;

/**
 * Whether install attribution may run: only outside mainland China, and while the setting
 * (AppsflyerConfig / TrackingEnabled, on by default) allows it.
 */
public class SdkGate {

    public static boolean isRegionSupported(Context context) {
        return !LanguageUtil.isChinaRegion();
    }

    public static boolean isEnabled(Context context) {
        // A missing key reads as true, so a fresh install stays enabled until something writes
        // false.
        return context.getSharedPreferences("AppsflyerConfig", Context.MODE_PRIVATE).getBoolean("TrackingEnabled", true);
    }
}
