// Stand-in for AppsFlyer's OAID client (com.appsflyer.oaid, not served here): no OAID provider
// exists on this host, so fetch finds none and returns null.
package com.appsflyer.oaid;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public class OaidClient {

    /**
     * Context and timeout go unused here; fetch below never waits.
     */
    public OaidClient(Context context, long timeout, TimeUnit unit) {
    }

    public Info fetch() {
        return null;
    }

    public static class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
