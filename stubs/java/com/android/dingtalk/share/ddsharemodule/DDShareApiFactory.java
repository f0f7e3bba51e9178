// Stand-in for the DingTalk share SDK's DDShareApiFactory and its api.
// DingTalk is the package com.alibaba.android.rimet; its version code is the API version it supports.
// sendReq starts DingTalk with the request in the Intent's extras; DingTalk answers by starting the
// app's ddshare.DDShareActivity, whose handleIntent reads the answer.
package com.android.dingtalk.share.ddsharemodule;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.message.SendAuth;

public class DDShareApiFactory {
    private static final String DINGTALK_PACKAGE = "com.alibaba.android.rimet";

    /**
     * checkSignature is ignored here; nothing checks DingTalk's signing certificate, unlike the
     * real factory when it is true.
     */
    public static IDDShareApi createDDShareApi(Context context, String appId, boolean checkSignature) {
        return new DDShareApi(context, appId);
    }

    private static class DDShareApi implements IDDShareApi {
        private final Context context;
        private final String appId;

        DDShareApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public int getDDSupportAPI() {
            PackageInfo dingTalk = dingTalk();
            return dingTalk == null ? 0 : dingTalk.versionCode;
        }

        @Override
        public boolean isDDAppInstalled() {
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
        public boolean sendReq(SendAuth.Req req) {
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            context.startActivity(new Intent().setPackage(DINGTALK_PACKAGE).putExtras(bundle)
                    .putExtra("_dd_appid", appId)
                    .putExtra("_dd_app_package", context.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IDDAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
