// Stand-in for the DingTalk share SDK (not served), under its obfuscated names: only what DingTalkLogin calls; the sign-in issue completes it.
package com.android.dingtalk.share.ddsharemodule.message;

/** SendAuth.Req: b is the scope, c the state. */
public class f {
    public String b;
    public String c;

    /** The DingTalk API level the request needs. */
    public int b() {
        return 20160101;
    }
}
