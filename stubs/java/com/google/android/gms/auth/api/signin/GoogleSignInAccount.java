// Stand-in for Google Sign-In's GoogleSignInAccount (obfuscated getters as called: r = getId,
// u = getEmail, v = getIdToken).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String idToken) {
        this.id = id;
        this.email = email;
        this.idToken = idToken;
    }

    public String r() {
        return id;
    }

    public String u() {
        return email;
    }

    public String v() {
        return idToken;
    }
}
