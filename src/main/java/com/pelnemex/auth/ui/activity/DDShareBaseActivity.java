/*
 * Receives DingTalk's sign-in answer in an activity that exists only to hand its intent to the
 * DingTalk API and then close. On success the auth code goes to DingTalkLogin.requestSession,
 * whose result reaches the listener through WXEntryBaseActivity.reportTo. onStart, and on failure
 * onFailure, go to the listener held by AuthCallbackManager.
 */
package com.pelnemex.auth.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import app.auth.callback.AuthCallbackManager;
import app.auth.social.DingTalkLogin;
import app.constant.ThirdPartyConfig;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
/**
 * 钉钉登录回调页面: DingTalk's sign-in answer arrives here; its auth code goes to the session request
 * and the outcome to AuthCallbackManager's listener.
 */
public class DDShareBaseActivity extends Activity implements IDDAPIEventHandler {
    /**
     * Label passed as the type to every listener call, so the listener can tell this sign-in from
     * the WeChat one.
     */
    private static final String TYPE = "Ding";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same app id DingTalkLogin.login registers the request with.
        if (!DDShareApiFactory.createDDShareApi(this, ThirdPartyConfig.wechatAppSecret, false)
                .handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onResp(SendAuth.Resp resp) {
        final AuthCallbackManager.Listener listener = AuthCallbackManager.getInstance().getListener();
        // With no listener registered the answer is dropped, but the page still closes.
        if (listener != null) {
            if (resp.mErrCode == SendAuth.Resp.ERR_OK) {
                listener.onStart();
                DingTalkLogin.requestSession(resp.code, WXEntryBaseActivity.reportTo(listener, TYPE));
            } else {
                // The reason is just the numeric error code as text.
                listener.onFailure(TYPE, String.valueOf(resp.mErrCode));
            }
        }
        // Runs on every path, so the page never stays open after an answer.
        finish();
    }
}
