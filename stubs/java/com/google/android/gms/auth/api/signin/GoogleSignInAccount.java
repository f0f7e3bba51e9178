// Stand-in for Google Sign-In (play-services-auth, not served): only what GoogleLoginHelper calls; the sign-in issue completes it.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id, email, idToken;

    GoogleSignInAccount(String id, String email, String idToken) {
        this.id = id;
        this.email = email;
        this.idToken = idToken;
    }

    /** getId */
    public String r() {
        return id;
    }

    /** getEmail */
    public String u() {
        return email;
    }

    /** getIdToken */
    public String v() {
        return idToken;
    }
}
