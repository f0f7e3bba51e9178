/*
 * Runs the password sign-in screen and its social sign-in buttons. onCreate caches the host
 * activity and the spinner animation, and onCreateView inflates the layout. initViews then finds
 * the views, wires the listeners and registers a callback with AuthCallbackManager. Password login
 * is checked in login() and sent through LoginLogic.loginByPassword. The HTTP status saved in
 * validateReponse chooses the failure message, while a delivered body goes to parseLoginResponse,
 * which the social callback also uses. showLoading, hideLoading and the back-key handler share the
 * isLoading flag, and login clicks and outcomes become EventSink objects that are serialized with
 * Gson and handed to LogRecordManager.
 */
package com.pelnemex.account.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.paroz.barnert.R;
import app.core.account.AccountConfig;
import app.events.EventSink;
import app.notifiers.StatusNotifier;
import app.auth.callback.AuthCallbackManager;
import app.auth.FacebookLoginHelper;
import app.auth.GoogleLoginHelper;
import app.auth.social.DingTalkLogin;
import app.auth.social.WeChatLogin;
import app.constant.ClickThrottle;
import app.core.common.LanguageUtil;
import app.common.StringMatchUtil;
import app.core.common.net.NetworkUtil;
import app.common.util.ToastUtil;
import app.core.logrecord.LogRecordManager;
import com.zhy.http.okhttp.callback.StringCallback;

import com.pelnemex.account.logic.LoginLogic;
import com.pelnemex.account.ui.activity.AccountLoginActivity;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.lightpdf.dialog.TermsDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class PwdFragment extends Fragment {
    private View rootView;//根布局
    private ConstraintLayout loadingLayout;
    private ImageView loadingIcon;
    /**
     * Prefix for the Logger.error messages written by the password callback and by
     * parseLoginResponse.
     */
    private String logTag = "PwdFragment";

    /**
     * Set in onCreate by a cast, so a host that is not an AccountLoginActivity throws
     * ClassCastException there; it is then used as the Context for toasts and the network check.
     */
    private AccountLoginActivity activity;

    /**
     * Only one of these two layouts is visible at a time; initViews picks it from
     * LanguageUtil.isChinaRegion().
     */
    private ConstraintLayout authCnLayout;
    private ConstraintLayout authLayout;

    private EditText accountEdit;
    private TextView accountErrorText;

    private ImageView clearPasswordIcon;
    private EditText passwordEdit;
    private TextView passwordErrorText;

    private ImageView clearAccountIcon;
    private TextView loginButton;
    private ImageView checkBox;
    private TextView policyText;

    private ImageView wechatIcon;
    private ImageView dingtalkIcon;
    private ImageView facebookIcon;
    private ImageView googleIcon;
    // 密码可见性切换图标
    private ImageView togglePasswordIcon;

    /**
     * Flips the selected state that login() requires before it sends anything. It then re-applies
     * the same enable rule as the text watchers: the button is enabled only when both fields hold
     * text, whether or not the box is ticked.
     */
    private View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkBox.setSelected(!checkBox.isSelected());

            if (TextUtils.isEmpty(accountEdit.getText().toString()) || TextUtils.isEmpty(passwordEdit.getText().toString())) {
                loginButton.setEnabled(false);
            } else {
                loginButton.setEnabled(true);
            }
        }
    };

    /**
     * The click is tracked before login() validates anything, so a click event is recorded even
     * when login() returns early on a bad field.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            trackLoginClick("pwd");

            login();
        }
    };

    private View.OnClickListener dingTalkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tap rejected by ClickThrottle starts no sign-in and records no event; the same
            // gate guards all four social listeners.
            if (ClickThrottle.isFastClick()) {
                return;
            }

            // The tracking call runs only after the sign-in call has been started.
            DingTalkLogin.login(getActivity());

            trackThirdPartyLogin("Ding");
        }
    };

    private View.OnClickListener weChatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ClickThrottle.isFastClick()) {
                return;
            }

            WeChatLogin.login(getActivity());

            trackThirdPartyLogin("WeChat");
        }
    };

    private View.OnClickListener googleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ClickThrottle.isFastClick()) {
                return;
            }

            GoogleLoginHelper.getInstance().signIn(getActivity(), 100);

            trackThirdPartyLogin("Google");
        }
    };

    private View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ClickThrottle.isFastClick()) {
                return;
            }

            FacebookLoginHelper.getInstance().login(getActivity());

            trackThirdPartyLogin("Facebook");
        }
    };

    /**
     * True from showLoading until hideLoading; the back-key listener reads it to decide whether to
     * consume back.
     */
    private boolean isLoading = false;

    /**
     * Loaded once in onCreate; until then showLoading and hideLoading do nothing.
     */
    private Animation loadingAnimation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (AccountLoginActivity) getActivity();
        loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.account_refresh_circle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With a null parent, the root's layout_* attributes in the XML are not resolved against
        // container.
        rootView = inflater.inflate(R.layout.layout_account_login_pwd, null);

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops the spinner and clears isLoading before the fragment is torn down.
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view is made focusable and focused so key events reach its OnKeyListener. Back
        // on ACTION_UP while loading only closes the overlay and is consumed; otherwise false lets
        // the activity handle back. The listener is set again on every resume.
        if (getView() != null) {
            // 聚焦，获取返回键事件
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            // 监听返回键
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (isLoading) {
                            hideLoading();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 显示加载动画
     */
    private void showLoading() {
        // Returns early if the views or the animation are not ready yet, so a call before
        // initViews or onCreate is harmless.
        if (loadingLayout == null || loadingIcon == null || loadingAnimation == null) {
            return;
        }
        loadingLayout.setVisibility(View.VISIBLE);
        // Resetting and clearing before starting makes a repeated call restart the spin from the
        // beginning.
        loadingAnimation.reset();
        loadingIcon.clearAnimation();
        loadingIcon.startAnimation(loadingAnimation);
        isLoading = true;
    }

    private void hideLoading() {
        if (loadingLayout == null || loadingIcon == null || loadingAnimation == null) {
            return;
        }
        // 停止动画
        loadingAnimation.reset();
        loadingIcon.clearAnimation();
        isLoading = false;

        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Checks run in a fixed order, and the first failure returns: privacy box, empty account,
     * phone-or-email format, empty password, network. For example, the account "abc" is not empty
     * but is neither a phone number nor an email, so account_account_illegal is shown and the
     * password is never examined.
     */
    private void login() {
        String account = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (!checkBox.isSelected()) {
            ToastUtil.showMessage(getContext(), getString(R.string.key_privacyToast));
            return;
        }
        if (TextUtils.isEmpty(account)) {
            accountErrorText.setText(R.string.account_account_empty);
            accountErrorText.setVisibility(View.VISIBLE);
            return;
        }
        if (!StringMatchUtil.isPhoneNumber(account) && !StringMatchUtil.isEmail(account)) {
            accountErrorText.setText(R.string.account_account_illegal);
            accountErrorText.setVisibility(View.VISIBLE);
            return;
        }

        // The account error is hidden only once the account has passed both account checks.
        accountErrorText.setVisibility(View.INVISIBLE);

        if (TextUtils.isEmpty(password)) {
            passwordErrorText.setText(R.string.account_password_empty);
            passwordErrorText.setVisibility(View.VISIBLE);
            return;
        }

        passwordErrorText.setVisibility(View.INVISIBLE);

        // The request is not sent without a network; the user sees a toast and no failure event is
        // recorded.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showError(activity, R.string.account_not_net);
            return;
        }

        LoginLogic.loginByPassword(account, password, new StringCallback() {
            // A new callback is made for each attempt, so statusCode starts at 0. If
            // validateReponse never ran for this request, onError sees 0.
            private int statusCode;

            @Override
            public boolean validateReponse(Response response, int id) {
                statusCode = response.code();
                return super.validateReponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.error(e, logTag + " loginByPassword onError: ");
                // 401 puts the message under the password field, 404 puts it under the account
                // field, and any other code, including 0, shows a toast. The code is then tracked
                // as text, for example "401".
                switch (statusCode) {
                    case 401:
                        passwordErrorText.setText(R.string.account_error_password);
                        passwordErrorText.setVisibility(View.VISIBLE);
                        break;
                    case 404:
                        accountErrorText.setText(R.string.account_error_not_exist);
                        accountErrorText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        ToastUtil.showError(activity, R.string.account_request_error);

                }

                trackLoginFailed("pwd", String.valueOf(statusCode));
            }

            @Override
            public void onResponse(String response, int id) {
                // The success event is recorded for every body delivered here, whatever status
                // field parseLoginResponse finds in it.
                parseLoginResponse(response);

                trackLoginSuccess("pwd");
            }
        });
    }

    /**
     * 密码可见性状态
     */
    private void showPassword() {
        // 显示密码
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        passwordEdit.setSelection(passwordEdit.getText().toString().length()); // 光标移到末尾
    }

    private void hidePassword() {
        // 隐藏密码
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordEdit.setSelection(passwordEdit.getText().toString().length()); // 光标移到末尾
    }

    /**
     * Visible means the field uses HideReturnsTransformationMethod; a null or password
     * transformation counts as hidden. The toggle listener branches on this result.
     */
    private boolean isPasswordVisible() {
        // 判断当前是否显示密码
        android.text.method.TransformationMethod method = passwordEdit.getTransformationMethod();
        return method != null && method instanceof android.text.method.HideReturnsTransformationMethod;
    }

    public static Fragment newInstance() {
        return new PwdFragment();
    }

    private void initViews(View rootView) {
        // 账号输入框
        accountEdit = rootView.findViewById(R.id.et_account);
        // 账号错误提示文字
        accountErrorText = rootView.findViewById(R.id.tv_account_error);
        // 密码输入框
        passwordEdit = rootView.findViewById(R.id.et_password);
        // 密码错误提示文字
        passwordErrorText = rootView.findViewById(R.id.tv_password_error);
        // 登录按钮
        loginButton = rootView.findViewById(R.id.tv_login);

        // 清除账号按钮
        clearAccountIcon = rootView.findViewById(R.id.iv_clear_account_icon);
        // 清除密码按钮
        clearPasswordIcon = rootView.findViewById(R.id.iv_clear_password_icon);
        // 密码可见性切换按钮
        togglePasswordIcon = rootView.findViewById(R.id.iv_set_pwd_icon);

        wechatIcon = rootView.findViewById(R.id.iv_wechat);
        dingtalkIcon = rootView.findViewById(R.id.iv_dingtalk);
        facebookIcon = rootView.findViewById(R.id.iv_facebook);
        googleIcon = rootView.findViewById(R.id.iv_google);

        loadingLayout = rootView.findViewById(R.id.cl_loading);
        loadingIcon = rootView.findViewById(R.id.iv_loading);

        authCnLayout = rootView.findViewById(R.id.cl_auth_cn);
        authLayout = rootView.findViewById(R.id.cl_auth);

        policyText = rootView.findViewById(R.id.tv_policy);
        checkBox = rootView.findViewById(R.id.iv_check_box);


        // 默认隐藏错误提示
        accountErrorText.setVisibility(View.INVISIBLE);
        passwordErrorText.setVisibility(View.INVISIBLE);

        if (LanguageUtil.isChinaRegion()) {
            authCnLayout.setVisibility(View.VISIBLE);
            authLayout.setVisibility(View.GONE);
        } else {
            authCnLayout.setVisibility(View.GONE);
            authLayout.setVisibility(View.VISIBLE);
        }

        // Each field gets its own clear icon; see bindClearButton.
        bindClearButton(clearAccountIcon, accountEdit);
        bindClearButton(clearPasswordIcon, passwordEdit);

        // 登录按钮点击事件
        loginButton.setOnClickListener(loginClickListener);

        // 默认不可用
        loginButton.setEnabled(false);

        wechatIcon.setOnClickListener(weChatClickListener);
        dingtalkIcon.setOnClickListener(dingTalkClickListener);
        checkBox.setOnClickListener(checkBoxClickListener);
        facebookIcon.setOnClickListener(facebookClickListener);
        googleIcon.setOnClickListener(googleClickListener);
        // 设置密码输入框字体
        passwordEdit.setTypeface(Typeface.DEFAULT);

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // DONE, SEND or an Enter key-down each call login() directly. This path skips
                // trackLoginClick and ignores whether the button is enabled. Returning false
                // leaves the IME to do its default handling as well.
                if (actionId == EditorInfo.IME_ACTION_DONE// 完成键按下
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || ((event != null) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode())
                        && (event.getAction() == KeyEvent.ACTION_DOWN))) {
                    login();
                }
                return false;
            }
        });

        // 添加文本变化监听
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This watcher and the account watcher below apply the same rule from opposite
                // sides, so editing either field re-checks both.
                if (s == null || TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(accountEdit.getText().toString())) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }
            }
        });

        // 添加文本变化监听
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }
            }
        });

        // 设置账号输入框字体
        accountEdit.setTypeface(Typeface.DEFAULT);
        // 账号明文显示
        accountEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        // 密码可见性切换按钮点击事件
        togglePasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the transformation and sets the icon to match, so the icon always
                // follows the state isPasswordVisible reports.
                if (isPasswordVisible()) {
                    hidePassword();
                    togglePasswordIcon.setImageResource(R.mipmap.account_hide_pwd);
                } else {
                    showPassword();
                    // 更换图标为睁眼图标
                    togglePasswordIcon.setImageResource(R.mipmap.account_show_pwd);
                }
            }
        });
        // 默认显示闭眼图标
        togglePasswordIcon.setImageResource(R.mipmap.account_hide_pwd);

        // A value of 0 from AccountConfig keeps the background from the layout; any other value
        // replaces it.
        int btnSolidResId = AccountConfig.getInstance().getButtonBackground();
        if (btnSolidResId != 0) {
            loginButton.setBackgroundResource(btnSolidResId);
        }

        TermsDialog.setTermsText(getActivity(), policyText);

        // Social sign-in results come back through this listener. onStart shows the spinner, and
        // onSuccess and onFailure hide it and record an event with the given type as the login
        // method. It is registered each time initViews runs.
        AuthCallbackManager.getInstance().setListener(new AuthCallbackManager.Listener() {
            @Override
            public void onSuccess(String type, String text) {
                parseLoginResponse(text);
                hideLoading();

                trackLoginSuccess(type);
            }

            @Override
            public void onFailure(String type, String msg) {// 错误码
                // A message with no letter 'e' is appended to account_login_fail in a toast. A
                // message containing 'e' shows nothing, but it is still tracked as the failure
                // cause.
                if (!msg.contains("e")) {
                    ToastUtil.showError(getContext(), getString(R.string.account_login_fail) + msg);
                }
                hideLoading();

                trackLoginFailed(type, msg);
            }

            @Override
            public void onStart() {
                showLoading();
            }
        });
    }

    /**
     * An empty body gives a generic failure toast. A body that is not valid JSON is only logged,
     * with no toast. Status "1" counts as success; any other status is matched against the known
     * codes.
     */
    private void parseLoginResponse(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            ToastUtil.showError(activity, R.string.account_login_fail);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(responseBody);

            String resultData = jsonObject.optString("status");
            if ("1".equals(resultData)) {
                // optString returns an empty string, not null, for a missing key. So the success
                // toast and postMessage still run when "data" is absent, posting an empty string.
                resultData = jsonObject.optString("data");
                if (resultData != null) {
                    ToastUtil.showMessage(activity, R.string.account_login_success);
                    StatusNotifier.getInstance().postMessage(resultData);
                }
            } else {
                // A missing status also comes back as an empty string and falls to the default
                // toast.
                switch (resultData) {
                    case "-207":
                        // 密码错误
                        passwordErrorText.setText(R.string.account_error_password);
                        passwordErrorText.setVisibility(View.VISIBLE);
                        break;
                    case "-221":
                        // 账号被禁用
                        accountErrorText.setText(R.string.account_error_banned);
                        accountErrorText.setVisibility(View.VISIBLE);
                        break;
                    case "-200":
                        // 账号不存在
                        accountErrorText.setText(R.string.account_error_not_exist);
                        accountErrorText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        // Unidentified error.
                        ToastUtil.showError(activity, R.string.account_login_fail);
                }
            }

        } catch (Exception e) {
            Logger.error(e, logTag + " parseResponse");
        }
    }

    /**
     * Shows the icon only while the field has text; until the first edit it keeps whatever
     * visibility the layout gives it. A tap empties the field, which fires the watchers again: the
     * icon hides and the login button is disabled.
     */
    private void bindClearButton(ImageView icon, EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                icon.setVisibility(TextUtils.isEmpty(editText.getText()) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
    }

    /**
     * Builds one "__loginMethod__" payload, wraps it in an EventSink named "click_login",
     * serializes it with Gson and hands the JSON to the "LogRecord" channel through setValue.
     */
    private void trackLoginClick(String loginMethod) {
        List<EventSink.Payload> paramArray = new ArrayList<>();
        paramArray.add(new EventSink.Payload("__loginMethod__", loginMethod));

        EventSink eventSink = new EventSink();
        eventSink.notifyName("click_login");
        eventSink.notifyItems(paramArray);

        String str = new Gson().toJson(eventSink);

        LogRecordManager.getInstance().with("LogRecord").setValue(str);
    }

    private void trackLoginSuccess(String loginMethod){
        List<EventSink.Payload> paramArray = new ArrayList<>();
        paramArray.add(new EventSink.Payload("__loginMethod__", loginMethod));

        EventSink eventSink = new EventSink();
        eventSink.notifyName("loginSuccessfully");
        eventSink.notifyItems(paramArray);

        String str = new Gson().toJson(eventSink);

        // Unlike the other tracking methods, success goes through setValueDelayed with a delay of
        // 3000L.
        LogRecordManager.getInstance().with("LogRecord").setValueDelayed(str, 3000L);
    }

    /**
     * The failure cause is the HTTP status text from the password flow or the msg string from the
     * social callback.
     */
    private void trackLoginFailed(String loginMethod, String errorReason){
        List<EventSink.Payload> paramArray = new ArrayList<>();
        paramArray.add(new EventSink.Payload("__loginMethod__", loginMethod));
        paramArray.add(new EventSink.Payload("__causeOfFailure__", errorReason));

        EventSink eventSink = new EventSink();
        eventSink.notifyName("loginFailed");
        eventSink.notifyItems(paramArray);

        String str = new Gson().toJson(eventSink);

        LogRecordManager.getInstance().with("LogRecord").setValue(str);
    }

    /**
     * Called from the social listeners only after the throttle check has passed.
     */
    private void trackThirdPartyLogin(String loginMethod) {
        List<EventSink.Payload> paramArray = new ArrayList<>();
        paramArray.add(new EventSink.Payload("__loginMethod__", loginMethod));

        EventSink eventSink = new EventSink();
        eventSink.notifyName("click_thirdPartyLogin");
        eventSink.notifyItems(paramArray);

        String str = new Gson().toJson(eventSink);

        LogRecordManager.getInstance().with("LogRecord").setValue(str);
    }
}
