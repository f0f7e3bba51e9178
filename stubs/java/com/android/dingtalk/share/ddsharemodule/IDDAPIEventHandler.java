// Stand-in for the DingTalk share SDK's event handler: receives DingTalk's answer.
package com.android.dingtalk.share.ddsharemodule;

import com.android.dingtalk.share.ddsharemodule.message.SendAuth;

public interface IDDAPIEventHandler {
    void onResp(SendAuth.Resp resp);
}
