/*
 * Sends an authenticated PUT to the user's contact-binding endpoint, which attaches a phone number
 * or an email address verified by a captcha, and hands the reply to the caller's callback. The
 * country code argument picks the form: a non-empty code sends telephone and country_code, while
 * null or empty sends the recipient as email.
 */
package com.pelnemex.account.logic;

import android.text.TextUtils;

import okhttp3.FormBody;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.OtherRequestBuilder;
import com.zhy.http.okhttp.callback.Callback;

public class ContactBindLogic {
    public static void bindContact(String userId, String bearerToken, String recipient, String verifyCode, String countryCode, Callback accountRequestCallback) {
        // userId is inserted into the path as given, so 42 gives /users/42/bindings/contactinfo.
        String url = PassportUrl.passportUrl("/users/" + userId + "/bindings/contactinfo");
        OtherRequestBuilder putRequestBuilder = OkHttpUtils.put();
        putRequestBuilder.url(url);
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (!TextUtils.isEmpty(countryCode)) {
            bodyBuilder.add("telephone", recipient);
            bodyBuilder.add("country_code", countryCode);
            bodyBuilder.add("captcha", verifyCode);
        } else {
            bodyBuilder.add("email", recipient);
            bodyBuilder.add("captcha", verifyCode);
        }
        putRequestBuilder.addHeader("authorization", "Bearer " + bearerToken);
        putRequestBuilder.requestBody(bodyBuilder.build());
        putRequestBuilder.build().execute(accountRequestCallback);
    }
}
