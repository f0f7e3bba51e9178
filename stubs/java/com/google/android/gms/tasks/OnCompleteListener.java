// Stand-in for Google Sign-In (play-services-auth, not served): only what GoogleLoginHelper calls; the sign-in issue completes it.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
