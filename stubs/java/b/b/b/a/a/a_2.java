// Stand-in for the DingTalk share SDK (not served), under its obfuscated names: only what DingTalkLogin calls; the sign-in issue completes it.
package b.b.b.a.a;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.dingtalk.share.ddsharemodule.message.f;

/** DDShareApiFactory */
public class a_2 {

    public static d a(final Context context, String appId, boolean checkSignature) {
        return new d() {
            @Override
            public boolean b() {
                try {
                    context.getPackageManager().getPackageInfo("com.alibaba.android.rimet", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public int a() {
                return 0;
            }

            @Override
            public boolean a(f req) {
                return false;
            }
        };
    }
}
