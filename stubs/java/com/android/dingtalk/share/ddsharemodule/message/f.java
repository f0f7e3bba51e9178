// Stand-in for the DingTalk share SDK's sign-in request (obfuscated as called: b = scope, c = state,
// b() = the API version the request needs).
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public class f {
    public static final int SUPPORT_VERSION = 20160101;

    public String b;
    public String c;

    public int b() {
        return SUPPORT_VERSION;
    }

    public void toBundle(Bundle bundle) {
        bundle.putString("_dd_auth_scope", b);
        bundle.putString("_dd_auth_state", c);
    }
}
