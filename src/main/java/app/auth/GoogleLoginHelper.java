/*
 * Runs Google Sign-In through one shared instance and turns its result into a server session. The
 * constructor builds sign-in options that ask for an ID token for ThirdPartyConfig.googleClientId
 * and for the email. signIn signs out the cached account, then starts the sign-in intent with the
 * caller's request code. The host's onActivityResult must then call this helper's onActivityResult
 * with that same code as expectCode. That method pulls out the account, posts the email and ID
 * token through GoogleLogin.requestGoogleSession and reports to the AuthCallbackManager listener
 * under the tag "Google".
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.auth.callback.AuthCallbackManager;
import app.auth.social.GoogleLogin;
import app.core.common.net.NetworkUtil;
import app.constant.ThirdPartyConfig;
import com.paroz.barnert.R;
import com.zhy.http.okhttp.callback.StringCallback;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import okhttp3.Call;

/**
 * Google 登录助手类
 * 处理Google账号登录相关功能
 */
public class GoogleLoginHelper {
    private static GoogleLoginHelper instance;

    /**
     * Built once by the constructor; initSignInOptions is public, so calling it again after
     * changing googleClientId rebuilds the options used by later signIn calls.
     */
    private GoogleSignInOptions signInOptions;

    // 私有构造器
    private GoogleLoginHelper() {
        initSignInOptions();
    }

    // 单例模式
    public static GoogleLoginHelper getInstance() {
        if (instance == null) {
            synchronized (GoogleLoginHelper.class) {
                if (instance == null) {
                    instance = new GoogleLoginHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化Google登录选项
     */
    public void initSignInOptions() {
        GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Asking for an ID token here is what lets account.getIdToken() return a token in
        // onActivityResult.
        optionsBuilder.requestIdToken(ThirdPartyConfig.googleClientId);
        optionsBuilder.requestEmail();
        signInOptions = optionsBuilder.build();
    }

    /**
     * 开始Google登录流程
     *
     * @param activity    当前Activity
     * @param requestCode 请求码
     */
    public void signIn(Activity activity, final int requestCode) {
        if (!NetworkUtil.isNetworkConnected(activity)) {
            Toast.makeText(activity, activity.getString(R.string.account_not_net), Toast.LENGTH_SHORT).show();
            return;
        }

        // 获取登录客户端并开始登录流程
        final GoogleSignInClient client = GoogleSignIn.getClient(activity, signInOptions);
        // The sign-in intent is started in onComplete whether or not signOut succeeded; because
        // the listener is tied to the activity, the Tasks API drops it if that activity stops
        // first.
        client.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Intent signInIntent = client.getSignInIntent();
                activity.startActivityForResult(signInIntent, requestCode);
            }
        });
    }

    /**
     * 处理Google登录回调结果
     *
     * @param requestCode 请求码
     * @param data        返回数据
     * @param expectCode  预期请求码
     */
    public void onActivityResult(int requestCode, Intent data, int expectCode) {
        // Results with other request codes are ignored entirely, so a shared onActivityResult can
        // call this for every result.
        if (requestCode == expectCode) {
            final AuthCallbackManager.Listener listener = AuthCallbackManager.getInstance().getListener();
            // With no listener, the method returns before reading the intent, so nothing is
            // reported.
            if (listener == null) return;
            listener.onStart();

            // 获取Google账户信息
            GoogleSignInAccount account;
            try {
                // getResult(ApiException.class) turns a failed sign-in task into ApiException, and
                // its numeric status code becomes the failure message as a string.
                account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            } catch (ApiException e) {
                e.printStackTrace();
                listener.onFailure("Google", String.valueOf(e.getStatusCode()));
                return;
            }

            if (account == null) {
                // A null account is reported as "-2", apart from the numeric status codes above.
                listener.onFailure("Google", "-2");
                return;
            }

            String idToken = account.getIdToken();
            String email = account.getEmail();
            account.getId();
            // The server exchange gets the email and ID token; its error text or raw response
            // string goes to the same listener that got onStart.
            GoogleLogin.requestGoogleSession(email, idToken, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    listener.onFailure("Google", e.toString());
                }

                @Override
                public void onResponse(String response, int id) {
                    listener.onSuccess("Google", response);
                }
            });
        }
    }
}
