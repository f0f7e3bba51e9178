// Stand-in for the WeChat OpenSDK (not served): only what WeChatLogin calls; the sign-in issue completes it.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
