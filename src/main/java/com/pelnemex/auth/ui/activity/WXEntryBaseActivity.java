/*
 * Receives WeChat's sign-in answer. onCreate hands the launching intent to the WeChat API, which
 * calls back onResp. A successful auth code is exchanged for a session, and the listener held by
 * AuthCallbackManager hears onStart, then onSuccess or onFailure. reportTo builds the network
 * callback that the DingTalk page uses as well.
 */
package com.pelnemex.auth.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import app.auth.callback.AuthCallbackManager;
import app.auth.social.WeChatLogin;
import app.constant.ThirdPartyConfig;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 微信登录回调页面: WeChat's sign-in answer arrives here; its auth code goes to the session request
 * and the outcome to AuthCallbackManager's listener.
 */
public class WXEntryBaseActivity extends Activity implements IWXAPIEventHandler {
    private static final String TYPE = "WeChat";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When handleIntent does not accept the intent, no callback follows, so the page closes at
        // once.
        if (!WXAPIFactory.createWXAPI(this, ThirdPartyConfig.wechatAppId, false).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        final AuthCallbackManager.Listener listener = AuthCallbackManager.getInstance().getListener();
        // Only sign-in (SendAuth) responses are acted on; any other response type just closes the
        // page.
        if (listener != null && baseResp instanceof SendAuth.Resp) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // onStart fires before the session request goes out.
                listener.onStart();
                WeChatLogin.requestSession(((SendAuth.Resp) baseResp).code, reportTo(listener, TYPE));
            } else {
                // The reason is the numeric error code as text.
                listener.onFailure(TYPE, String.valueOf(baseResp.errCode));
            }
        }
        finish();
    }

    /**
     * The session request's outcome goes to the sign-in listener as the given type.
     */
    static StringCallback reportTo(final AuthCallbackManager.Listener listener, final String type) {
        // Package-private so DDShareBaseActivity, in the same package, can reuse it.
        return new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The reason is the exception's toString, so the listener gets its class name and
                // message.
                listener.onFailure(type, e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                // The raw response body is passed on unparsed.
                listener.onSuccess(type, response);
            }
        };
    }
}
