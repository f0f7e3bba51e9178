// Stand-in for the Facebook login SDK (not served): only what FacebookLoginHelper calls; the sign-in issue completes it.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
