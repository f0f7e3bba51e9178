/*
 * Exchanges a Facebook user id and access token for a passport session by posting them as a form
 * to the sessions endpoint with provider facebook; the OkHttp callback receives the server's
 * answer.
 */
package app.auth.social;

import app.constant.ThirdPartyConfig;

import app.core.account.AccountSdk;
import app.core.common.LanguageUtil;

import com.pelnemex.account.logic.PassportUrl;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

/**
 * Facebook登录
 */
public class FacebookLogin {

    public static void requestFacebookSession(String userId, String accessToken, Callback callback) {
        String url = PassportUrl.passportUrl("/sessions");
        PostFormBuilder builder = OkHttpUtils.post();
        builder.url(url);
        builder.addParams("unique_id", userId);
        builder.addParams("access_token", accessToken);
        builder.addParams("brand", "ExampleBrand");
        builder.addParams("registed_app", AccountSdk.getConfig().getAppName());
        builder.addParams("language", LanguageUtil.getLanguage());
        builder.addParams("provider", "facebook");
        builder.addParams("is_native", "1");

        // The account field is sent only when an app token is configured; a null or empty token
        // leaves the field out rather than sending a blank value.
        if (ThirdPartyConfig.appToken != null && !ThirdPartyConfig.appToken.isEmpty()) {
            builder.addParams("account", ThirdPartyConfig.appToken);
        }
        builder.build().execute(callback);
    }
}
