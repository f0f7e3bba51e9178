package com.pelnemex.account.logic;

import android.text.TextUtils;

import app.core.account.AccountConfig;
import app.core.common.LanguageUtil;

public class RegisterLogic {

    /**
     * Phone registration always sends the dial code, the number and the verification code together
     * with the password.
     */
    public static void registerByPhone(String dialCode, String phone, String verifyCode, String password, b.g.a.a.c.a_2 accountRequestCallback) {
        String url = PassportUrl.passportUrl("/users");
        b.g.a.a.b.b_2 requestBuilder = b.g.a.a.a_2.e();
        requestBuilder.a(url);
        b.g.a.a.b.d postBuilder = (b.g.a.a.b.d) requestBuilder;
        postBuilder.b("country_code", dialCode);
        postBuilder.b("telephone", phone);
        postBuilder.b("captcha", verifyCode);
        postBuilder.b("password", password);
        postBuilder.b("language", LanguageUtil.getLanguage());
        postBuilder.b("brand", "ExampleBrand");
        postBuilder.b("registed_app", AccountConfig.getInstance().getRegisteredApp());
        postBuilder.a().b(accountRequestCallback);
    }

    public static void registerByEmail(String email, String verifyCode,String password,  b.g.a.a.c.a_2 accountRequestCallback) {
        String url = PassportUrl.passportUrl("/users");
        b.g.a.a.b.b_2 requestBuilder = b.g.a.a.a_2.e();
        requestBuilder.a(url);
        b.g.a.a.b.d postBuilder = (b.g.a.a.b.d) requestBuilder;
        postBuilder.b("email", email);
        // With a code, the captcha is sent with the password. With a null or empty code, the
        // password is sent twice, as password and password2.
        if (!TextUtils.isEmpty(verifyCode)) {
            postBuilder.b("captcha", verifyCode);
            postBuilder.b("password", password);
        } else {
            postBuilder.b("password", password);
            postBuilder.b("password2", password);
        }
        postBuilder.b("language", LanguageUtil.getLanguage());
        postBuilder.b("brand", "ExampleBrand");
        postBuilder.b("registed_app", AccountConfig.getInstance().getRegisteredApp());
        postBuilder.a().b(accountRequestCallback);
    }
}
