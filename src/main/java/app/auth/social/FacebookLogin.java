package app.auth.social;

import app.constant.ThirdPartyConfig;

import app.core.account.AccountSdk;
import app.core.common.LanguageUtil;

import com.pelnemex.account.logic.PassportUrl;

/**
 * Facebook登录
 */
public class FacebookLogin {

    public static void requestFacebookSession(String userId, String accessToken, b.g.a.a.c.a_2 callback) {
        String url = PassportUrl.passportUrl("/sessions");
        b.g.a.a.b.b_2 baseRequestBuilder = b.g.a.a.a_2.e();
        baseRequestBuilder.a(url);
        b.g.a.a.b.d builder = (b.g.a.a.b.d) baseRequestBuilder;
        // The Facebook user id goes in unique_id and its token in access_token.
        builder.b("unique_id", userId);
        builder.b("access_token", accessToken);
        builder.b("brand", "ExampleBrand");
        builder.b("registed_app", AccountSdk.getConfig().getAppName());
        builder.b("language", LanguageUtil.getLanguage());
        builder.b("provider", "facebook");
        builder.b("is_native", "1");

        // account is sent only when appToken is set and non-empty; otherwise the field is left
        // out.
        if (ThirdPartyConfig.appToken != null && !ThirdPartyConfig.appToken.isEmpty()) {
            builder.b("account", ThirdPartyConfig.appToken);
        }
        builder.a().b(callback);
    }
}
