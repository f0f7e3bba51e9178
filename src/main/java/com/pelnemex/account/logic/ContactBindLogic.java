package com.pelnemex.account.logic;

import android.text.TextUtils;

import okhttp3.FormBody;

public class ContactBindLogic {
    /**
     * A non-empty countryCode selects phone binding with recipient as the number. A null or empty
     * one binds recipient as an email. userId is placed in the path as is.
     */
    public static void bindContact(String userId, String bearerToken, String recipient, String verifyCode, String countryCode, b.g.a.a.c.a_2 accountRequestCallback) {
        String url = PassportUrl.passportUrl("/users/" + userId + "/bindings/contactinfo");
        b.g.a.a.b.b_2 requestBuilder = b.g.a.a.a_2.g();
        requestBuilder.a(url);
        b.g.a.a.b.c putRequestBuilder = (b.g.a.a.b.c) requestBuilder;
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (!TextUtils.isEmpty(countryCode)) {
            bodyBuilder.add("telephone", recipient);
            bodyBuilder.add("country_code", countryCode);
            bodyBuilder.add("captcha", verifyCode);
        } else {
            bodyBuilder.add("email", recipient);
            bodyBuilder.add("captcha", verifyCode);
        }
        // The request is authorized by sending the token as a Bearer header.
        putRequestBuilder.a("authorization", "Bearer " + bearerToken);
        putRequestBuilder.a(bodyBuilder.build());
        putRequestBuilder.a().b(accountRequestCallback);
    }
}
