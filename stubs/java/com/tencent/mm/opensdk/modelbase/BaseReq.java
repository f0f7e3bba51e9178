// Stand-in for the WeChat OpenSDK (not served): only what WeChatLogin calls; the sign-in issue completes it.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
