/*
 * Starts a DingTalk authorization and exchanges the returned auth code for a passport session.
 * login builds the SendAuth request, then shows a toast and stops when there is no network, when
 * DingTalk is not installed, or when the installed app supports a lower API level than the request
 * needs. Only when all three checks pass is the request sent. requestSession posts the auth code
 * as a form to the passport sessions endpoint and hands the reply to the supplied OkHttp callback.
 */
package app.auth.social;

import android.app.Activity;
import android.widget.Toast;

import app.constant.ThirdPartyConfig;

import app.core.account.AccountSdk;
import com.paroz.barnert.R;
import app.core.common.LanguageUtil;
import app.core.common.net.NetworkUtil;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.pelnemex.account.logic.PassportUrl;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

/**
 * 钉钉登录
 */
public class DingTalkLogin {

    public static void login(Activity activity) {
        IDDShareApi mIDDShareApi = DDShareApiFactory.createDDShareApi(activity, ThirdPartyConfig.wechatAppSecret, false);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "sns_login";
        req.state = "test";

        //无网络
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getString(R.string.account_not_net), Toast.LENGTH_SHORT).show();
            return;
        }
        //钉钉客户端未安装
        if (!mIDDShareApi.isDDAppInstalled()) {
            Toast.makeText(activity, "未检测到钉钉客户端", Toast.LENGTH_SHORT).show();
            return;
        }

        //钉钉版本过低，不支持授权
        if (req.getSupportVersion() > mIDDShareApi.getDDSupportAPI()) {
            Toast.makeText(activity, "钉钉版本过低，不支持登录授权", Toast.LENGTH_SHORT).show();
            return;
        }

        mIDDShareApi.sendReq(req);
    }

    /**
     * The auth code travels in the access_token field with provider dingtalk, and execute delivers
     * the server's reply to callback.
     */
    public static void requestSession(String authCode, Callback callback) {
        String url = PassportUrl.passportUrl("/sessions");
        PostFormBuilder okHttpRequest = OkHttpUtils.post();
        okHttpRequest.url(url);
        okHttpRequest.addParams("access_token", authCode);
        okHttpRequest.addParams("provider", "dingtalk");
        okHttpRequest.addParams("unique_id", "12345678");
        okHttpRequest.addParams("is_native", "1");
        okHttpRequest.addParams("account", ThirdPartyConfig.appKey);
        okHttpRequest.addParams("brand", "ExampleBrand");
        okHttpRequest.addParams("language", LanguageUtil.getLanguage());
        okHttpRequest.addParams("registed_app", AccountSdk.getConfig().getAppName());
        okHttpRequest.build().execute(callback);
    }
}
