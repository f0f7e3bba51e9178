// Stand-in for the Facebook SDK's LoginManager.
// The log-in Intent goes to the Facebook app, which answers the host's onActivityResult (request
// code 0xface): RESULT_OK with "user_id" and "access_token", an "error" message, or a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 0xface;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("access_token"),
                        data.getStringExtra("user_id"))));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    /** The stand-in keeps no session of its own, so there is nothing to log out of. */
    public void logOut() {
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Unlike the Facebook SDK, which falls back to a web log-in, this only targets the
        // Facebook app, so without it installed startActivityForResult throws
        // ActivityNotFoundException.
        Intent intent = new Intent("com.facebook.katana.ProxyAuth").setPackage("com.facebook.katana")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
