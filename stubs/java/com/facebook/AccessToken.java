// Stand-in for the Facebook SDK's AccessToken (obfuscated getters as called: j = getToken,
// k = getUserId).
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String j() {
        return token;
    }

    public String k() {
        return userId;
    }
}
