/*
 * Sends an authenticated PUT to the user's passwords endpoint with the new password in two fields,
 * password and password2, and the bearer token in the authorization header. The reply, whether
 * success or failure, goes to the given callback.
 */
package com.pelnemex.account.logic;

import okhttp3.FormBody;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.OtherRequestBuilder;
import com.zhy.http.okhttp.callback.Callback;

public class PasswordLogic {

    public static void updatePassword(String userId, String bearerToken, String password, String password2, Callback accountRequestCallback) {
        String url = PassportUrl.passportUrl("/users/" + userId + "/passwords");
        OtherRequestBuilder putRequestBuilder = OkHttpUtils.put();
        putRequestBuilder.url(url);
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("password", password);
        bodyBuilder.add("password2", password2);
        putRequestBuilder.addHeader("authorization", "Bearer " + bearerToken);
        putRequestBuilder.requestBody(bodyBuilder.build());
        putRequestBuilder.build().execute(accountRequestCallback);
    }
}
