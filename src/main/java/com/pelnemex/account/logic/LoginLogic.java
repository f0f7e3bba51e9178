package com.pelnemex.account.logic;

import android.text.TextUtils;

import app.core.account.AccountConfig;
import app.core.common.LanguageUtil;

/**
 * Constant names are sent verbatim as the "scene" field, so renaming a constant changes the value
 * the server receives.
 */
public class LoginLogic {

    public enum SceneType {
        register,
        login,
        resetpwd,
        bind
    }

    /**
     * Phone login with a verification code. Password and email-code login use the same "/sessions"
     * path and differ only in the fields they send.
     */
    public static void loginByPhone(String dialCode, String phone, String verifyCode, b.g.a.a.c.a_2 accountRequestCallback) {
        String url = PassportUrl.passportUrl("/sessions");
        b.g.a.a.b.b_2 requestBuilder = b.g.a.a.a_2.e();
        requestBuilder.a(url);
        b.g.a.a.b.d postRequest = (b.g.a.a.b.d) requestBuilder;
        postRequest.b("country_code", dialCode);
        postRequest.b("telephone", phone);
        postRequest.b("captcha", verifyCode);
        postRequest.b("language", LanguageUtil.getLanguage());
        postRequest.b("brand", "ExampleBrand");
        postRequest.b("registed_app", AccountConfig.getInstance().getRegisteredApp());
        postRequest.a().b(accountRequestCallback);
    }

    public static void loginByPassword(String account, String passWord, b.g.a.a.c.a_2 accountRequestCallback) {
        String url = PassportUrl.passportUrl("/sessions");
        b.g.a.a.b.b_2 requestBuilder = b.g.a.a.a_2.e();
        requestBuilder.a(url);
        b.g.a.a.b.d postRequest = (b.g.a.a.b.d) requestBuilder;
        // A null or empty account, or one without "@", is sent as "telephone", with no country
        // code.
        if (!TextUtils.isEmpty(account) && account.contains("@")) {
            postRequest.b("email", account);
        } else {
            postRequest.b("telephone", account);
        }
        postRequest.b("password", passWord);
        postRequest.b("language", LanguageUtil.getLanguage());
        postRequest.b("brand", "ExampleBrand");
        postRequest.a().b(accountRequestCallback);
    }

    public static void loginByEmail(String email, String verifyCode, b.g.a.a.c.a_2 accountRequestCallback) {
        String url = PassportUrl.passportUrl("/sessions");
        b.g.a.a.b.b_2 requestBuilder = b.g.a.a.a_2.e();
        requestBuilder.a(url);
        b.g.a.a.b.d postRequest = (b.g.a.a.b.d) requestBuilder;
        postRequest.b("email", email);
        postRequest.b("captcha", verifyCode);
        postRequest.b("language", LanguageUtil.getLanguage());
        postRequest.b("brand", "ExampleBrand");
        postRequest.b("registed_app", AccountConfig.getInstance().getRegisteredApp());
        postRequest.a().b(accountRequestCallback);
    }

    public static void sendPhoneCaptcha(String countryCode , String phone, SceneType type, b.g.a.a.c.a_2 accountRequestCallback) {
        String url = PassportUrl.passportUrl("/captchas");
        b.g.a.a.b.b_2 requestBuilder = b.g.a.a.a_2.e();
        requestBuilder.a(url);
        b.g.a.a.b.d postRequest = (b.g.a.a.b.d) requestBuilder;
        postRequest.b("country_code", countryCode);
        postRequest.b("telephone", phone);
        // name() yields the constant as written, so SceneType.login sends "login".
        postRequest.b("scene", type.name());
        postRequest.b("language", LanguageUtil.getLanguage());
        // Captcha requests read the brand from AppConfig, while the login and register requests
        // send a fixed brand value.
        postRequest.b("brand", AccountConfig.getInstance().getBrand());
        postRequest.a().b(accountRequestCallback);
    }

    public static void sendEmailCaptcha(String email, SceneType type, b.g.a.a.c.a_2 accountRequestCallback) {
        String url = PassportUrl.passportUrl("/captchas");
        b.g.a.a.b.b_2 requestBuilder = b.g.a.a.a_2.e();
        requestBuilder.a(url);
        b.g.a.a.b.d postRequest = (b.g.a.a.b.d) requestBuilder;
        postRequest.b("email", email);
        postRequest.b("scene", type.name());
        postRequest.b("language", LanguageUtil.getLanguage());
        postRequest.b("brand", AccountConfig.getInstance().getBrand());
        postRequest.a().b(accountRequestCallback);
    }
}
