package app.auth.social;

import app.core.account.AccountSdk;
import app.core.common.LanguageUtil;

import com.pelnemex.account.logic.PassportUrl;

/**
 * Google登录
 */
public class GoogleLogin {

    public static void requestGoogleSession(String userId, String idToken, b.g.a.a.c.a_2 callback) {
        String url = PassportUrl.passportUrl("/sessions");
        b.g.a.a.b.b_2 baseRequestBuilder = b.g.a.a.a_2.e();
        baseRequestBuilder.a(url);
        b.g.a.a.b.d builder = (b.g.a.a.b.d) baseRequestBuilder;
        builder.b("unique_id", userId);
        // Sends id_token instead of access_token, and adds no account field, unlike the Facebook
        // and DingTalk requests.
        builder.b("id_token", idToken);
        builder.b("brand", "ExampleBrand");
        builder.b("registed_app", AccountSdk.getConfig().getAppName());
        builder.b("language", LanguageUtil.getLanguage());
        builder.b("provider", "google");
        builder.b("is_native", "1");
        builder.a().b(callback);
    }
}
