/*
 * Links Facebook SDK login to the app's shared auth listener through a single instance. Creating
 * the instance makes one CallbackManager and registers the result callback with LoginManager.
 * login() checks the network, signs out and starts the read-permission flow. The host Activity
 * must pass its onActivityResult to this helper so the SDK can reach that callback. On success,
 * the callback trades the user ID and access token for a server session through
 * FacebookLogin.requestFacebookSession and reports the outcome under the tag "Facebook".
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.auth.callback.AuthCallbackManager;
import app.auth.social.FacebookLogin;
import app.core.common.net.NetworkUtil;
import com.paroz.barnert.R;
import com.zhy.http.okhttp.callback.StringCallback;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import okhttp3.Call;

/**
 * Facebook 登录助手类
 */
public class FacebookLoginHelper {
    /**
     * Static, and set only by the constructor through initCallback; onActivityResult checks it for
     * null before forwarding.
     */
    private static CallbackManager callbackManager;
    private static FacebookLoginHelper instance;

    // 私有构造器
    private FacebookLoginHelper() {
        initCallback();
    }

    // 单例模式
    public static FacebookLoginHelper getInstance() {
        if (instance == null) {
            synchronized (FacebookLoginHelper.class) {
                if (instance == null) {
                    // The first call builds the instance, and its constructor registers the
                    // LoginManager callback, so that callback is registered once per instance.
                    instance = new FacebookLoginHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化Facebook回调
     */
    private void initCallback() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The listener is read when the SDK reports, not when login() was called, so the
                // current listener gets the result; with no listener the result is dropped without
                // any callback.
                final AuthCallbackManager.Listener listener = AuthCallbackManager.getInstance().getListener();
                if (listener != null && loginResult != null) {
                    // onStart fires before the network exchange, and the StringCallback below
                    // later sends onSuccess with the raw response string or onFailure with the
                    // exception text.
                    listener.onStart();
                    FacebookLogin.requestFacebookSession(loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken(), new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            listener.onFailure("Facebook", e.toString());
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            listener.onSuccess("Facebook", s);
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
                final AuthCallbackManager.Listener listener = AuthCallbackManager.getInstance().getListener();
                if (listener != null) {
                    // A cancel is reported as a failure with the code "-1", which is kept apart
                    // from the exception text sent by onError.
                    listener.onFailure("Facebook", "-1");
                }
            }

            @Override
            public void onError(FacebookException error) {
                final AuthCallbackManager.Listener listener = AuthCallbackManager.getInstance().getListener();
                if (listener != null) {
                    listener.onFailure("Facebook", error.toString());
                }
            }
        });
    }

    /**
     * 开始Facebook登录
     *
     * @param activity 当前Activity
     */
    public void login(Context activity) {
        // With no network, a toast is shown and the SDK is not touched, so the listener gets no
        // callback at all.
        if (!NetworkUtil.isNetworkConnected(activity)) {
            Toast.makeText(activity, activity.getString(R.string.account_not_net), Toast.LENGTH_SHORT).show();
            return;
        }
        // Signing out first means each login starts from a signed-out SDK state rather than from a
        // previous session.
        LoginManager.getInstance().logOut();
        // Only "public_profile" is requested; the Context is cast to Activity, so a non-Activity
        // context throws ClassCastException.
        LoginManager.getInstance().logInWithReadPermissions((Activity) activity, Arrays.asList("public_profile"));
    }

    /**
     * 处理Facebook登录回调结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            // Without this forwarding call, none of onSuccess, onCancel or onError registered in
            // initCallback will ever run.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
