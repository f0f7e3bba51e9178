// Stand-in for Google Sign-In's GoogleSignIn. The sign-in result Intent (what the Google Play services
// app returns) carries "googleSignInStatus" (a status code, absent on success) and the account as
// "id", "email", "idToken".
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** CommonStatusCodes.INTERNAL_ERROR: no result or no account came back. */
    private static final int INTERNAL_ERROR = 8;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        int status = data == null ? INTERNAL_ERROR
                : data.getIntExtra("googleSignInStatus", data.hasExtra("id") ? 0 : INTERNAL_ERROR);
        if (status != 0) {
            return new Task<>(null, new ApiException(status));
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                data.getStringExtra("idToken")), null);
    }
}
