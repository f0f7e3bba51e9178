// Stand-in for the Facebook login SDK (not served): only what FacebookLoginHelper calls; the sign-in issue completes it.
package com.facebook;

public class AccessToken {
    private final String token, userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /** getToken */
    public String j() {
        return token;
    }

    /** getUserId */
    public String k() {
        return userId;
    }
}
