/*
 * Builds and fires the passport form POSTs for signing in and for requesting verification codes,
 * and each one passes its reply to the caller's OkHttpUtils callback. Three sign-in paths post to
 * /sessions: phone and code, email and code, or account and password. The two captcha requests
 * post to /captchas with a scene. Every request adds the current language and a brand value, and
 * the code-based logins also send the registered app from AccountConfig.
 */
package com.pelnemex.account.logic;

import android.text.TextUtils;

import app.core.account.AccountConfig;
import app.core.common.LanguageUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

public class LoginLogic {

    /**
     * Each constant's name() is sent verbatim as the scene field of a captcha request, so renaming
     * a constant changes what the server receives.
     */
    public enum SceneType {
        register,
        login,
        resetpwd,
        bind
    }

    public static void loginByPhone(String dialCode, String phone, String verifyCode, Callback accountRequestCallback) {
        String url = PassportUrl.passportUrl("/sessions");
        PostFormBuilder postRequest = OkHttpUtils.post();
        postRequest.url(url);
        postRequest.addParams("country_code", dialCode);
        postRequest.addParams("telephone", phone);
        postRequest.addParams("captcha", verifyCode);
        postRequest.addParams("language", LanguageUtil.getLanguage());
        postRequest.addParams("brand", "ExampleBrand");
        postRequest.addParams("registed_app", AccountConfig.getInstance().getRegisteredApp());
        postRequest.build().execute(accountRequestCallback);
    }

    /**
     * Unlike the code-based logins, this request sends no country code and no registed_app.
     */
    public static void loginByPassword(String account, String passWord, Callback accountRequestCallback) {
        String url = PassportUrl.passportUrl("/sessions");
        PostFormBuilder postRequest = OkHttpUtils.post();
        postRequest.url(url);
        if (!TextUtils.isEmpty(account) && account.contains("@")) {
            postRequest.addParams("email", account);
        } else {
            postRequest.addParams("telephone", account);
        }
        postRequest.addParams("password", passWord);
        postRequest.addParams("language", LanguageUtil.getLanguage());
        postRequest.addParams("brand", "ExampleBrand");
        postRequest.build().execute(accountRequestCallback);
    }

    public static void loginByEmail(String email, String verifyCode, Callback accountRequestCallback) {
        String url = PassportUrl.passportUrl("/sessions");
        PostFormBuilder postRequest = OkHttpUtils.post();
        postRequest.url(url);
        postRequest.addParams("email", email);
        postRequest.addParams("captcha", verifyCode);
        postRequest.addParams("language", LanguageUtil.getLanguage());
        postRequest.addParams("brand", "ExampleBrand");
        postRequest.addParams("registed_app", AccountConfig.getInstance().getRegisteredApp());
        postRequest.build().execute(accountRequestCallback);
    }

    /**
     * Unlike loginByPhone, no registed_app is sent with captcha requests.
     */
    public static void sendPhoneCaptcha(String countryCode , String phone, SceneType type, Callback accountRequestCallback) {
        String url = PassportUrl.passportUrl("/captchas");
        PostFormBuilder postRequest = OkHttpUtils.post();
        postRequest.url(url);
        postRequest.addParams("country_code", countryCode);
        postRequest.addParams("telephone", phone);
        postRequest.addParams("scene", type.name());
        postRequest.addParams("language", LanguageUtil.getLanguage());
        // Captcha requests read the brand from AccountConfig, while the login and register requests
        // send a fixed brand value.
        postRequest.addParams("brand", AccountConfig.getInstance().getBrand());
        postRequest.build().execute(accountRequestCallback);
    }

    /**
     * Works like sendPhoneCaptcha but uses the email alone, with no country code.
     */
    public static void sendEmailCaptcha(String email, SceneType type, Callback accountRequestCallback) {
        String url = PassportUrl.passportUrl("/captchas");
        PostFormBuilder postRequest = OkHttpUtils.post();
        postRequest.url(url);
        postRequest.addParams("email", email);
        postRequest.addParams("scene", type.name());
        postRequest.addParams("language", LanguageUtil.getLanguage());
        postRequest.addParams("brand", AccountConfig.getInstance().getBrand());
        postRequest.build().execute(accountRequestCallback);
    }
}
