// Stand-in for the DingTalk share SDK's IDDShareApi (obfuscated as called: a() = getDDSupportAPI,
// b() = isDDAppInstalled, a(req) = sendReq; a(intent, handler) = handleIntent).
package b.b.b.a.a;

import android.content.Intent;

import com.android.dingtalk.share.ddsharemodule.message.f;

public interface d {
    int a();

    boolean b();

    boolean a(f req);

    boolean a(Intent intent, c handler);
}
