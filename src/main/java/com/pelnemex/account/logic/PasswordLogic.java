package com.pelnemex.account.logic;

import okhttp3.FormBody;

public class PasswordLogic {

    /**
     * password and password2 are sent exactly as given, and this method does not compare them.
     */
    public static void updatePassword(String userId, String bearerToken, String password, String password2, b.g.a.a.c.a_2 accountRequestCallback) {
        String url = PassportUrl.passportUrl("/users/" + userId + "/passwords");
        b.g.a.a.b.b_2 requestBuilder = b.g.a.a.a_2.g();
        requestBuilder.a(url);
        b.g.a.a.b.c putRequestBuilder = (b.g.a.a.b.c) requestBuilder;
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("password", password);
        bodyBuilder.add("password2", password2);
        // The user's token is sent as a Bearer header.
        putRequestBuilder.a("authorization", "Bearer " + bearerToken);
        putRequestBuilder.a(bodyBuilder.build());
        putRequestBuilder.a().b(accountRequestCallback);
    }
}
