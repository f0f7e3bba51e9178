// Stand-in for Google Sign-In's GoogleSignInClient. The sign-in Intent goes to the
// Google Play services app, which answers the host's onActivityResult with the account in its extras.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms")
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("requestEmail", options.requestEmail);
    }

    /** The stand-in keeps no signed-in account, so signing out completes at once. */
    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
