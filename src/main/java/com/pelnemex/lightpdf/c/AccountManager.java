/*
 * A singleton that turns string payloads from four notifiers into changes to the current user held
 * by UserInfoManager. registerObservers must run before any event reaches it. A single shared
 * observer then dispatches by notifier type: StatusNotifier carries full login JSON,
 * SessionNotifier carries token JSON, NoticeCenter carries telephone and email updates, and
 * ProgressNotifier payloads are ignored. Parsed login data is also handed to the callback set
 * through setLoginCallback. Toasts use the application context taken at construction.
 */
package com.pelnemex.lightpdf.c;

import android.content.Context;
import android.text.TextUtils;

import app.notifiers.NoticeCenter;
import app.notifiers.ProgressNotifier;
import app.notifiers.SessionNotifier;
import app.notifiers.StatusNotifier;
import app.core.common.callback.ResultCallback;
import app.common.util.ToastUtil;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.lightpdf.GlobalApplication;
import com.pelnemex.lightpdf.bean.User;
import com.pelnemex.lightpdf.bean.UserInfo;
import com.paroz.barnert.R;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户账户管理
 */
public class AccountManager extends Observable{

    private String tag = "MyAccountListener";

    private Context context;

    /**
     * Receives the rewritten login JSON after a successful parse in onLoginData. Each call to
     * setLoginCallback replaces it, and null means nothing is reported.
     */
    private ResultCallback loginCallback;

    /**
     * The holder class is loaded on the first getInstance call, so the single instance, and the
     * context read in its constructor, are created lazily and only once.
     */
    private static class SingletonHolder {
        public static final AccountManager instance = new AccountManager();
    }

    public static AccountManager getInstance() {
        return SingletonHolder.instance;
    }

    private AccountManager() {
        initContext();
    }

    private void initContext() {
        context = GlobalApplication.getInstance();
    }

    /**
     * An empty payload or the literal "{}" only shows an error toast. Otherwise both tokens on the
     * current user are overwritten and saved. optString yields "" for a missing key, so
     * {"api_token":"a"} stores api_token "a" and clears identity_token to "".
     */
    private void onTokenUpdate(String value) {
        Logger.log(tag, "onLoginData："+(value==null? "": value.length()));

        if (!TextUtils.isEmpty(value) && !value.equals("{}")) {
            try {
                JSONObject json = new JSONObject(value);
                String apiToken = json.optString("api_token");
                String identityToken = json.optString("identity_token");
                // When both tokens are empty, nothing changes and no toast is shown. A malformed
                // string is only printed by the catch.
                if(!(apiToken.isEmpty() && identityToken.isEmpty())) {
                    //如果tolen都为空，那么会话是失败的
                    UserInfo user = UserInfoManager.getInstance().getCurrentUser();
                    if (user != null) {
                        user.setApi_token(apiToken);
                        user.setIdentity_token(identityToken);
                        // false saves the user to the cache file without notifying UserInfoManager
                        // observers.
                        UserInfoManager.getInstance().setCurrentUser(user, false);
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            //会话失败
            ToastUtil.show(context, R.string.account_request_error);
        }
    }

    /**
     * All four notifiers share the one observer field. java.util.Observable skips an observer that
     * is already registered, so a second call does not cause duplicate deliveries.
     */
    public void registerObservers() {
        //启动监听
        NoticeCenter.getInstance().addObserver(observer);
        SessionNotifier.getInstance().addObserver(observer);
        StatusNotifier.getInstance().addObserver(observer);
        ProgressNotifier.getInstance().addObserver(observer);
    }

    //账户更新了
    private void onAccountUpdate(String value) {
        // An empty payload is dropped silently, with no toast.
        if(TextUtils.isEmpty(value)) {
            return;
        }

        //更新账号信息
        try {
            JSONObject json = new JSONObject(value);
            String telephone = json.optString("telephone");
            String email = json.optString("email");
            // The update runs when either field is non-empty, and both are written.
            // {"email":"a@b"} therefore sets the email and clears the stored telephone to "".
            if(!(telephone.isEmpty() && email.isEmpty())) {
                UserInfo user = UserInfoManager.getInstance().getCurrentUser();
                if(user != null) {
                    // If the stored user has no nested User, the next call throws, and the catch
                    // only logs it.
                    User userData = user.getUserInfo();
                    userData.setTelephone(telephone);
                    userData.setEmail(email);

                    user.setUserInfo(userData);

                    //更新用户资料说明是附加信息，tolen保持原状态即可
                    UserInfoManager.getInstance().setCurrentUser(user, true);
                }
            }
        }catch (Exception e) {
            Logger.e(e, tag + " update user info");
        }
    }

    /**
     * A non-empty payload is parsed, stored with notification, and its rewritten JSON is passed to
     * loginCallback. If parsing returns null, nothing is stored, the callback is skipped and no
     * toast appears.
     */
    private void onLoginData(String value) {
        Logger.log(tag, "onLoginData："+(value==null? "": value.length()));

        if (!TextUtils.isEmpty(value) && !value.equals("{}")) {
            UserInfo user = UserInfo.parse2Bean(value);
            updateUserInfo(user);

            if(null != loginCallback && null != user) {
                //保存登录信息=保存源数据=原始登录数据
                loginCallback.onResult(user.getOriginal_data());
            }
        } else {
            //参数错误，弹个提醒
            ToastUtil.show(context, R.string.account_login_fail);
            updateUserInfo(null);
        }
    }

    private void onUnhandledEvent(String value) {
    }

    /**
     * A null user is ignored. Any other user replaces the single cached user and notifies
     * observers.
     */
    public void updateUserInfo(UserInfo user) {
        if(user != null) {
            //更新信息
            UserInfoManager.getInstance().setCurrentUser(user, true);
        }
    }

    public void setLoginCallback(ResultCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    /**
     * arg is cast to String, so every notifier must deliver a String or null. Each notifier
     * matches exactly one branch.
     */
    private Observer observer = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            if (observable instanceof StatusNotifier) { //场景-登录事件
                onLoginData((String) arg);
            }
            if (observable instanceof ProgressNotifier) { //场景-未处理事件
                onUnhandledEvent((String) arg);
            }
            if (observable instanceof NoticeCenter) { //场景-用户信息更新
                onAccountUpdate((String) arg);
            }
            if (observable instanceof SessionNotifier) { //场景-apiToken信息更新
                onTokenUpdate((String) arg);
            }
        }
    };
}
