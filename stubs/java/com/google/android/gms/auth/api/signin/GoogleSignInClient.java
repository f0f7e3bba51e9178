// Stand-in for Google Sign-In (play-services-auth, not served): only what GoogleLoginHelper calls; the sign-in issue completes it.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
    }

    /** signOut: nothing is kept here, so it is done at once. */
    public Task<Void> j() {
        return Task.done(null);
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(context.getPackageName());
    }
}
