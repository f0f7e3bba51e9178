// Stand-in for the Facebook login SDK (not served): only what FacebookLoginHelper calls; the sign-in issue completes it.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
