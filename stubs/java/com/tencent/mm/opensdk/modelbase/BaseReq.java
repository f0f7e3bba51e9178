// Stand-in for the WeChat OpenSDK (not served): a request the app sends to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
