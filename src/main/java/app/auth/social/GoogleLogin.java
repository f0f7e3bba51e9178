/*
 * Exchanges a Google user id and ID token for a passport session by posting a form to the sessions
 * endpoint with provider google, and delivers the reply to the OkHttp callback.
 */
package app.auth.social;

import app.core.account.AccountSdk;
import app.core.common.LanguageUtil;

import com.pelnemex.account.logic.PassportUrl;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

/**
 * Google登录
 */
public class GoogleLogin {

    public static void requestGoogleSession(String userId, String idToken, Callback callback) {
        String url = PassportUrl.passportUrl("/sessions");
        PostFormBuilder builder = OkHttpUtils.post();
        builder.url(url);
        builder.addParams("unique_id", userId);
        // Here the token is sent as id_token rather than access_token, and no account field is
        // added.
        builder.addParams("id_token", idToken);
        builder.addParams("brand", "ExampleBrand");
        builder.addParams("registed_app", AccountSdk.getConfig().getAppName());
        builder.addParams("language", LanguageUtil.getLanguage());
        builder.addParams("provider", "google");
        builder.addParams("is_native", "1");
        builder.build().execute(callback);
    }
}
