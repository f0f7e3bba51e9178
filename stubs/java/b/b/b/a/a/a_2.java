// Stand-in for the DingTalk share SDK's DDShareApiFactory (a = createDDShareApi) and its api.
// DingTalk is the package com.alibaba.android.rimet; its version code is the API version it supports.
// sendReq starts DingTalk with the request in the Intent's extras; DingTalk answers by starting the
// app's ddshare.DDShareActivity, whose handleIntent reads the answer.
package b.b.b.a.a;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.message.SendAuthResp;
import com.android.dingtalk.share.ddsharemodule.message.f;

public class a_2 {
    private static final String DINGTALK_PACKAGE = "com.alibaba.android.rimet";

    public static d a(Context context, String appId, boolean checkSignature) {
        return new DDShareApi(context, appId);
    }

    private static class DDShareApi implements d {
        private final Context context;
        private final String appId;

        DDShareApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public int a() {
            PackageInfo dingTalk = dingTalk();
            return dingTalk == null ? 0 : dingTalk.versionCode;
        }

        @Override
        public boolean b() {
            return dingTalk() != null;
        }

        private PackageInfo dingTalk() {
            try {
                return context.getPackageManager().getPackageInfo(DINGTALK_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean a(f req) {
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            context.startActivity(new Intent().setPackage(DINGTALK_PACKAGE).putExtras(bundle)
                    .putExtra("_dd_appid", appId)
                    .putExtra("_dd_app_package", context.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }

        @Override
        public boolean a(Intent intent, c handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null) {
                return false;
            }
            SendAuthResp resp = new SendAuthResp();
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
