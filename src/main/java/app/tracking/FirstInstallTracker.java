/*
 * Sends an AppsFlyer af_first_install event with an empty parameter map when conversion data marks
 * a first launch.
 */
package app.tracking;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class FirstInstallTracker {
    public static void trackFirstInstall (Context context) {
        Map<String, Object> params = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(context, "af_first_install", params);
    }
}
