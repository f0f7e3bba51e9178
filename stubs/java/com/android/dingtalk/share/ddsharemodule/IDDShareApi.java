// Stand-in for the DingTalk share SDK's IDDShareApi.
package com.android.dingtalk.share.ddsharemodule;

import android.content.Intent;

import com.android.dingtalk.share.ddsharemodule.message.SendAuth;

public interface IDDShareApi {
    int getDDSupportAPI();

    boolean isDDAppInstalled();

    boolean sendReq(SendAuth.Req req);

    boolean handleIntent(Intent intent, IDDAPIEventHandler handler);
}
