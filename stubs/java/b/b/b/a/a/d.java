// Stand-in for the DingTalk share SDK (not served), under its obfuscated names: only what DingTalkLogin calls; the sign-in issue completes it.
package b.b.b.a.a;

import com.android.dingtalk.share.ddsharemodule.message.f;

/** IDDShareApi */
public interface d {
    /** isDDAppInstalled */
    boolean b();

    /** getDDSupportAPI */
    int a();

    /** sendReq */
    boolean a(f req);
}
