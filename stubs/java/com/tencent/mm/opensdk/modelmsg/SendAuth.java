// Stand-in for the WeChat OpenSDK (not served): only what WeChatLogin calls; the sign-in issue completes it.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
