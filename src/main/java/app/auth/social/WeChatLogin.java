/*
 * Starts a WeChat authorization and trades the returned code for a passport session. login
 * registers the app id with the WeChat API and builds a SendAuth request for the snsapi_userinfo
 * scope. It sends the request only when the network is up and the WeChat client is installed;
 * otherwise it shows a toast and returns. requestSession posts the code to a WeChat code endpoint,
 * not the shared sessions path.
 */
package app.auth.social;

import android.app.Activity;
import android.widget.Toast;

import app.constant.ThirdPartyConfig;
import app.constant.WeChatUtil;

import app.core.account.AccountSdk;
import com.paroz.barnert.R;
import app.core.common.LanguageUtil;
import app.core.common.net.NetworkUtil;

import com.pelnemex.account.logic.PassportUrl;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

/**
 * 微信登录
 */
public class WeChatLogin {

    public static void login(Activity activity) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, ThirdPartyConfig.wechatAppId, false);
        // Registration happens before the network and install checks, so it runs even when login
        // is then refused.
        wxapi.registerApp(ThirdPartyConfig.wechatAppId);

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";

        //无网络
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getString(R.string.account_not_net), Toast.LENGTH_SHORT).show();
            return;
        }

        //未安装微信
        if (!WeChatUtil.isWeChatInstalled(activity)) {
            Toast.makeText(activity, "未检测到微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }

        wxapi.sendReq(req);
    }

    public static void requestSession(String authCode, Callback callback) {
        String url = PassportUrl.passportUrl("/wechat/sessions/code");
        PostFormBuilder builder = OkHttpUtils.post();
        builder.url(url);
        // The code goes in the code field with provider weixin; this request sends no unique_id or
        // is_native field.
        builder.addParams("code", authCode);
        builder.addParams("account", ThirdPartyConfig.appName);
        builder.addParams("provider", "weixin");
        builder.addParams("language", LanguageUtil.getLanguage());
        builder.addParams("brand", "ExampleBrand");
        builder.addParams("registed_app", AccountSdk.getConfig().getAppName());
        builder.build().execute(callback);
    }
}
