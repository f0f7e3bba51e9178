/*
 * Creates passport accounts by posting to /users, either by phone or by email, and passes the
 * server's reply to the caller's callback. Both paths send the password, the current language, a
 * fixed brand value and the registered app from AccountConfig. The phone path also sends the
 * country code and the captcha every time.
 */
package com.pelnemex.account.logic;

import android.text.TextUtils;

import app.core.account.AccountConfig;
import app.core.common.LanguageUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

public class RegisterLogic {

    public static void registerByPhone(String dialCode, String phone, String verifyCode, String password, Callback accountRequestCallback) {
        String url = PassportUrl.passportUrl("/users");
        PostFormBuilder postBuilder = OkHttpUtils.post();
        postBuilder.url(url);
        postBuilder.addParams("country_code", dialCode);
        postBuilder.addParams("telephone", phone);
        postBuilder.addParams("captcha", verifyCode);
        postBuilder.addParams("password", password);
        postBuilder.addParams("language", LanguageUtil.getLanguage());
        postBuilder.addParams("brand", "ExampleBrand");
        postBuilder.addParams("registed_app", AccountConfig.getInstance().getRegisteredApp());
        postBuilder.build().execute(accountRequestCallback);
    }

    public static void registerByEmail(String email, String verifyCode,String password,  Callback accountRequestCallback) {
        String url = PassportUrl.passportUrl("/users");
        PostFormBuilder postBuilder = OkHttpUtils.post();
        postBuilder.url(url);
        postBuilder.addParams("email", email);
        // A non-empty code registers with captcha and password. With a null or empty code no
        // captcha is sent, and the password is posted again as password2, so the same value fills
        // both fields.
        if (!TextUtils.isEmpty(verifyCode)) {
            postBuilder.addParams("captcha", verifyCode);
            postBuilder.addParams("password", password);
        } else {
            postBuilder.addParams("password", password);
            postBuilder.addParams("password2", password);
        }
        postBuilder.addParams("language", LanguageUtil.getLanguage());
        postBuilder.addParams("brand", "ExampleBrand");
        postBuilder.addParams("registed_app", AccountConfig.getInstance().getRegisteredApp());
        postBuilder.build().execute(accountRequestCallback);
    }
}
