/*
 * Drives a phone-number login screen that uses a texted captcha. The user picks a country code in
 * a separate activity, and changes come back through the EventNotifier observer. The user then
 * types a phone number and asks for a captcha, which starts a 60-second countdown on the request
 * button, and finally submits the number and captcha to LoginLogic. Server replies and third-party
 * sign-in results, which arrive through AuthCallbackManager, both pass through
 * handleLoginResponse, which posts successful data to StatusNotifier. Each click and outcome is
 * turned into an EventSink, serialized with Gson and written to the "LogRecord" record. bindViews,
 * called from onCreateView, must run before any listener or request method, since they all read
 * the view fields it assigns.
 */
package com.pelnemex.account.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.core.account.AccountConfig;
import com.paroz.barnert.R;
import app.events.EventSink;
import app.events.EventSink.Payload;
import app.login.nav.ActivityNavigator;
import app.login.nav.CountryCodes;
import app.notifiers.EventNotifier;
import app.notifiers.StatusNotifier;
import app.core.logrecord.LogRecordManager;
import app.auth.callback.AuthCallbackManager;
import app.auth.social.DingTalkLogin;
import app.auth.social.WeChatLogin;
import app.constant.ClickThrottle;
import app.common.MainHandler;
import app.common.StringMatchUtil;
import app.core.common.net.NetworkUtil;
import app.common.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import com.pelnemex.account.logic.LoginLogic;
import com.pelnemex.account.ui.activity.AccountCountryAreaActivity;
import com.pelnemex.account.ui.activity.AccountLoginActivity;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.lightpdf.dialog.TermsDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The host must be an AccountLoginActivity: onCreate casts getActivity() to that type, and any
 * other host throws ClassCastException there.
 */
public class PwdLessCnFragment extends Fragment {
    /**
     * 当前 activity 实例
     */
    private AccountLoginActivity activity;

    /**
     * 存储默认背景资源 ID，用于登录按钮
     */
    private int loginButtonBackground;

    /**
     * 存储计时器的静态变量
     */
    private static Timer countdownTimer;

    /**
     * 国家区号选择的布局容器
     */
    private LinearLayout countryCodeLayout;

    /**
     * 国家区号文本
     */
    private TextView countryCodeText;

    // UI 元素
    private EditText phoneEdit; // 手机号输入框
    ///错误提示
    private TextView phoneErrorText; // 手机号错误提示
    // 验证码输入框
    private EditText captchaEdit;
    /// 验证码错误提示
    private TextView captchaErrorText;
    /**
     * Doubles as the countdown label. startCountdown disables it and sets text such as "60s", and
     * the timer task restores the enabled state and the original label when the countdown ends.
     */
    private TextView getCaptchaText; // 获取验证码按钮
    /**
     * Enabled only while both the phone and captcha fields are non-empty, as kept by the two text
     * watchers and the checkbox listener; agreement to the terms is checked later, inside login().
     */
    private TextView loginText; // 登录按钮
    /**
     * Agreement is stored in the view's selected state; login() stops with a toast while it is
     * unselected.
     */
    private ImageView checkBox; // 条款复选框
    private TextView policyText; // 用户条款文本
    private View rootView; // 根视图
    private ImageView wechatIcon; // 微信图标
    private ImageView dingtalkIcon; // 钉钉图标

    /**
     * 清空手机号输入框的图标
     */
    private ImageView clearPhoneIcon;

    // 加载动画相关变量
    private ConstraintLayout loadingLayout;
    /**
     * showLoading and hideLoading do nothing unless this icon, the layout and the animation are
     * all non-null. The animation is loaded in onCreate and the two views are found in bindViews.
     */
    private ImageView loadingIcon;
    private Animation loadingAnimation;
    // 日志标签
    private String tag = PwdLessCnFragment.class.getSimpleName();

    //观察者，收到通知时更新区号文本
    private Observer loginStateObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // The observer is registered in onCreate, before onCreateView binds the views, so a
            // notification can arrive while the label is still null.
            if (countryCodeText != null) {
                // The notifier's argument must be a String; any other type throws
                // ClassCastException here.
                String code = (String) arg;
                countryCodeText.setText(code);
            }
        }
    };

    /**
     * 监听手机区域点击事件，跳转到区域选择页面。
     */
    private View.OnClickListener countryAreaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, AccountCountryAreaActivity.class);
            // Passes the currently shown code so the selection screen can start from it; getText()
            // returns a CharSequence, so the extra is stored as a CharSequence.
            intent.putExtra("default_key", countryCodeText.getText());
            ActivityNavigator.startWithAnimation(activity, intent);

        }
    };

    /**
     * 监听获取验证码按钮点击事件，触发验证码获取逻辑并记录日志
     */
    private View.OnClickListener getCaptchaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestPhoneCaptcha();
            // The click is logged even when requestPhoneCaptcha rejects the input or finds no
            // network.
            logGetCaptchaClick("phone");
        }
    };

    /**
     * 监听登录按钮点击事件，触发登录逻辑并记录日志
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Logged before login() runs, so attempts stopped by validation still count as clicks.
            logLoginClick("phone");
            login();

        }
    };

    /**
     * 监听隐私协议复选框点击事件，更新复选框状态并根据输入框内容设置登录按钮状态
     */
    private View.OnClickListener policyCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkBox.setSelected(!checkBox.isSelected());
            // The toggle re-checks the inputs because the text watchers only react to typing, not
            // to checkbox changes.
            if (TextUtils.isEmpty(captchaEdit.getText().toString()) || TextUtils.isEmpty(phoneEdit.getText().toString())) {
                loginText.setEnabled(false);
            } else {
                loginText.setEnabled(true);
                // Zero means no configured background; the layout's own background is kept in that
                // case.
                if (loginButtonBackground != 0) {
                    loginText.setBackgroundResource(loginButtonBackground);
                }
            }
        }
    };

    /**
     * 监听钉钉登录按钮点击事件，触发钉钉登录逻辑并记录日志
     */
    private View.OnClickListener dingtalkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops rapid repeat taps so one gesture does not launch the external sign-in twice;
            // the analytics event is skipped too.
            if (ClickThrottle.isFastClick()) {
                return;
            }
            DingTalkLogin.login(PwdLessCnFragment.this.getActivity());
            logThirdPartyLogin("Ding");

        }
    };

    /**
     * 监听微信登录按钮点击事件，触发微信登录逻辑并记录日志
     */
    private View.OnClickListener wechatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            WeChatLogin.login(PwdLessCnFragment.this.getActivity());
            logThirdPartyLogin("WeChat");
        }
    };

    //返回键
    private boolean loadingShown = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here and used as the Context for toasts, network checks and navigation throughout
        // the fragment.
        activity = (AccountLoginActivity) getActivity();
        // 加载加载动画
        loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.account_refresh_circle);
        // 注册观察者
        EventNotifier.getInstance().addObserver(loginStateObserver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {//处理 Fragment 的视图创建。生命周期方法 onCreateView 来创建 Fragment 的视图，并在该方法中调用 bindViews(rootView) 来绑定视图中的组件。
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so root attributes that depend on a parent's LayoutParams
        // are not applied; the view is then bound right away.
        rootView = inflater.inflate(R.layout.layout_account_login_less_pwd_cn, null);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // 移除观察者
        EventNotifier.getInstance().deleteObserver(loginStateObserver);
        hideLoading();
        // The timer field is static and shared by every instance, so destroying this fragment
        // cancels whatever countdown is running and stops ticks that would post to its views.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // 设置 Fragment 获得焦点以接收键盘事件
        if (getView() != null) {
            // The root view must be focusable and focused, or it never receives key events and the
            // back-key handling below has no effect.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            // Runs on every resume; setOnKeyListener keeps a single listener, so the new one
            // replaces the previous one.
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {//逻辑（处理按键）： 监听按键事件。如果用户点击返回键，并且加载提示框显示出来，就隐藏提示框。
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Back is consumed only while the loading overlay is up; returning
                            // false in every other case leaves back handling to the activity.
                            if (loadingShown) {
                                hideLoading();
                                return true;
                            }
                        }
                    }
                    return false;

                }//KeyEvent 对象： 包含了按键事件的详细信息，如按键代码、事件类型等
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // 调用父类的onViewCreated方法，确保Fragment初始化的基本步骤被执行
        super.onViewCreated(view, savedInstanceState);
        // 注意：不需要调用bindViews(rootView)，因为它之前在onCreateView中已经执行过

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);


    }

    /**
     * 处理接口返回的数据
     *
     * @param response 响应体
     */
    private void handleLoginResponse(String response) {
        // An empty or null body counts as a failed login.
        if (TextUtils.isEmpty(response)) {
            ToastUtil.show(activity, R.string.account_login_fail);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // optString gives "" for a missing key, which falls into the default branch.
                // Example: {"status":"-206"} shows the captcha error under the field and logs
                // "-206", while {"status":"500"} shows the generic failure toast and logs "500".
                String status = jsonObject.optString("status");
                switch (status) {
                    case "1":
                        String data = jsonObject.optString("data");
                        if (data != null) {
                            ToastUtil.show(activity, R.string.account_login_success);
                            // The raw data string goes to StatusNotifier's observers, which take
                            // over from here.
                            StatusNotifier.getInstance().postMessage(data);
                        }
                        break;
                    case "-206":
                        captchaErrorText.setText(R.string.account_captcha_error);
                        captchaErrorText.setVisibility(View.VISIBLE);
                        logCaptchaFailure(status);
                        break;
                    default:
                        ToastUtil.show(activity, R.string.account_login_fail);
                        logCaptchaFailure(status);
                        break;
                }
            } catch (Exception e) {
                // Malformed JSON is only logged; the user sees no toast in that case.
                Logger.logError(e, tag + " parseResponse");
            }
        }
    }

    /**
     * 启动验证码发送后的倒计时
     */
    private void startCountdown() {
        // Disabled at once so the user cannot fire another captcha request while the countdown
        // runs.
        getCaptchaText.setEnabled(false);
        getCaptchaText.setText("60s");
        // Cancelling any earlier timer keeps at most one countdown writing to the label.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        // The task captures this local rather than the static field, so it always cancels its own
        // timer, even after countdownTimer has been replaced or cleared.
        final Timer timer = new Timer();
        countdownTimer = timer;
        // Runs at once and then every 1000 ms. The label shows 60s down to 0s (61 ticks). When
        // secondsLeft drops to -1 the timer is cancelled and the button re-enabled, about 60 s
        // after the request.
        countdownTimer.schedule(new TimerTask() {
            private int secondsLeft = 60;

            @Override
            public void run() {
                // The value is copied before posting because secondsLeft is decremented right
                // after, while the runnable runs later on the main thread.
                final int shown = secondsLeft;
                // TimerTask runs on the timer's background thread, so every view change is posted
                // to the main thread's handler.
                MainHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        getCaptchaText.setText(shown + "s");
                    }
                });

                secondsLeft--;
                if (secondsLeft < 0) {
                    timer.cancel();
                    MainHandler.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            getCaptchaText.setEnabled(true);
                            getCaptchaText.setText(R.string.account_get);
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    /**
     * 请求发送手机验证码
     */
    private void requestPhoneCaptcha() {
        // The country code is read from the label text, whatever it currently shows.
        String countryCode = countryCodeText.getText().toString();
        String phone = phoneEdit.getText().toString();

        // 验证手机号码格式
        if (TextUtils.isEmpty(phone)) {
            phoneErrorText.setText(R.string.account_phone_empty);
            phoneErrorText.setVisibility(View.VISIBLE);

            return;
        }
        // Format rules live in StringMatchUtil; an empty string never reaches this check.
        if (!StringMatchUtil.isPhoneNumber(phone)) {
            phoneErrorText.setText(R.string.account_phone_illegal);

            phoneErrorText.setVisibility(View.VISIBLE);

            return;
        }
        // INVISIBLE rather than GONE keeps the error row's space, so the layout does not shift
        // when an error appears.
        phoneErrorText.setVisibility(View.INVISIBLE);

        // 检查网络连接
        if (!NetworkUtil.isConnected(activity)) {
            ToastUtil.show(activity, R.string.account_not_net);
            return;
        }

        // 发送获取验证码请求
        LoginLogic.sendPhoneCaptcha(countryCode, phone, LoginLogic.SceneType.login, new StringCallback() {
            // Holds the HTTP code captured in validateReponse so onError can branch on it; it
            // stays 0 if onError runs without validateReponse having been called.
            private int statusCode;

            @Override
            public boolean validateReponse(Response response, int id) {
                statusCode = response.code();
                // The superclass result decides whether onResponse or onError follows.
                return super.validateReponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // 输出错误日志
                Logger.logError(e, tag + " getPhoneCaptcha onError: " + statusCode);
                // 显示错误提示
                if (statusCode == 429) {
                    captchaErrorText.setText(R.string.account_captcha_count);
                    captchaErrorText.setVisibility(View.VISIBLE);
                    logCaptchaOutOfLimit("phone");
                } else {
                    ToastUtil.show(activity, R.string.account_request_error);
                }
            }



            @Override
            public void onResponse(String response, int id) {
                // 启动倒计时
                startCountdown();

                Logger.log(tag , "getPhoneCaptcha response: " + response);
            }
        });
    }

    /**
     * Takes no arguments bundle; all state comes from the views and shared singletons.
     */
    public static Fragment newInstance() {
        return new PwdLessCnFragment();
    }

    /**
     * 显示加载提示框
     */
    private void showLoading() {
        // Resetting and clearing first restarts the spin from the beginning even if the overlay is
        // already showing.
        if (loadingLayout != null && loadingIcon != null && loadingAnimation != null) {
            loadingLayout.setVisibility(View.VISIBLE);

            loadingAnimation.reset();
            loadingIcon.clearAnimation();
            loadingIcon.startAnimation(loadingAnimation);

            // Read by the back-key listener set up in onResume.
            loadingShown = true;
        }

    }

    /**
     * 登录逻辑
     */
    private void login() {
        String countryCode = countryCodeText.getText().toString();
        String phone = phoneEdit.getText().toString();
        String captcha = captchaEdit.getText().toString();

        // 检查是否同意隐私政策
        if (!checkBox.isSelected()) {
            String toastMessage = getString(R.string.key_privacyToast);
            ToastUtil.showMessage(this.getContext(), toastMessage);
            return;
        }

        // 验证手机号
        if (TextUtils.isEmpty(phone)) {
            phoneErrorText.setText(R.string.account_phone_empty);
            phoneErrorText.setVisibility(View.VISIBLE);
            return;
        }
        if (!StringMatchUtil.isPhoneNumber(phone)) {
            phoneErrorText.setText(R.string.account_phone_illegal);
            phoneErrorText.setVisibility(View.VISIBLE);
            return;
        }
        phoneErrorText.setVisibility(View.INVISIBLE);

        // 验证验证码
        if (TextUtils.isEmpty(captcha)) {
            captchaErrorText.setText(R.string.account_captcha_empty);
            captchaErrorText.setVisibility(View.VISIBLE);
            return;
        }
        // Hides any earlier captcha error, including one set by a "-206" response or a 409.
        captchaErrorText.setVisibility(View.INVISIBLE);

        // 检查网络连接
        if (!NetworkUtil.isConnected(activity)) {
            ToastUtil.show(activity, R.string.account_not_net);
            return;
        }

        // 发送登录请求
        LoginLogic.loginByPhone(countryCode, phone, captcha, new StringCallback() {
            // Same capture pattern as the captcha request, so onError can branch on the HTTP code.
            private int statusCode;

            @Override
            public boolean validateReponse(Response response, int id) {
                statusCode = response.code();
                return super.validateReponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // 输出错误日志
                Logger.logError(e, tag + " login onError: ");
                // 显示错误提示
                if (statusCode == 409) {
                    captchaErrorText.setText(R.string.account_captcha_error);
                    captchaErrorText.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.show(activity, R.string.account_request_error);
                }
                // 记录登录失败日志
                logLoginFailed("phone", String.valueOf(statusCode));
            }

            @Override
            public void onResponse(String response, int id) {
                 // An HTTP-level success only means a body arrived; the real outcome is decided by
                 // the body's status field in handleLoginResponse.
                 handleLoginResponse(response);
                logLoginSuccess("phone");
            }
        });
    }

    /**
     * 初始化UI元素和事件监听器
     *
     * @param rootView 根视图
     */
    private void bindViews(View rootView) {
        countryCodeLayout = rootView.findViewById(R.id.ll_country_code);

        countryCodeText = rootView.findViewById(R.id.tv_country_code);
        phoneEdit = rootView.findViewById(R.id.et_phone);
        phoneErrorText = rootView.findViewById(R.id.tv_phone_error);
        captchaEdit = rootView.findViewById(R.id.et_captcha);
        captchaErrorText = rootView.findViewById(R.id.tv_captcha_error);
        getCaptchaText = rootView.findViewById(R.id.tv_get);
        loginText = rootView.findViewById(R.id.tv_login);
        LinearLayout policyLayout = rootView.findViewById(R.id.ll_policy);
        checkBox = rootView.findViewById(R.id.iv_check_box);
        policyText = rootView.findViewById(R.id.tv_policy);
        clearPhoneIcon = rootView.findViewById(R.id.iv_clear_phone_icon);
        wechatIcon = rootView.findViewById(R.id.iv_wechat);
        dingtalkIcon = rootView.findViewById(R.id.iv_dingtalk);
        loadingLayout = rootView.findViewById(R.id.cl_loading);
        loadingIcon = rootView.findViewById(R.id.iv_loading);
        // Both error rows start hidden but keep their space.
        phoneErrorText.setVisibility(View.INVISIBLE);
        captchaErrorText.setVisibility(View.INVISIBLE);

        // 场景化清除按钮
        bindClearButton(clearPhoneIcon, phoneEdit);

        // 默认禁用登录按钮
        loginText.setEnabled(false);
        // 设置点击监听器
        countryCodeLayout.setOnClickListener(countryAreaClickListener);
        getCaptchaText.setOnClickListener(getCaptchaClickListener);
        loginText.setOnClickListener(loginClickListener);
        checkBox.setOnClickListener(policyCheckListener);
        wechatIcon.setOnClickListener(wechatClickListener);
        dingtalkIcon.setOnClickListener(dingtalkClickListener);
        // 字体变为默认
        phoneEdit.setTypeface(Typeface.DEFAULT);
        // Shows the field text as typed, without masking; the typeface is reset because a
        // transformation method can change it.
        phoneEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        captchaEdit.setTypeface(Typeface.DEFAULT);
        captchaEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        // 根据输入内容改变登录按钮状态
        captchaEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the phone watcher below: the button is enabled only when both fields are
                // non-empty. Example: phone "13800000000" and captcha "" disables it, and typing
                // "1" into the captcha field enables it.
                if (editable == null || TextUtils.isEmpty(editable.toString()) || TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    loginText.setEnabled(false);
                } else {
                    loginText.setEnabled(true);
                }
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable == null || TextUtils.isEmpty(editable.toString()) || TextUtils.isEmpty(captchaEdit.getText().toString())) {
                    loginText.setEnabled(false);
                } else {
                    loginText.setEnabled(true);
                }
            }

        });


        // Initial value only; later choices arrive through loginStateObserver.
        countryCodeText.setText(CountryCodes.getCurrentCode());
        // TermsDialog fills in the terms text, which the checkbox refers to.
        TermsDialog.setTermsText(getActivity(), policyText);

        // 设置登录按钮背景资源
        int loginButtonBackground = AccountConfig.getInstance().getLoginButtonBackground();
        // Kept in a field so policyCheckListener can apply the same background again later.
        this.loginButtonBackground = loginButtonBackground;
        if (loginButtonBackground != 0) {
            loginText.setBackgroundResource(loginButtonBackground);
        }

        // Third-party sign-in progress reaches the fragment here: onStart shows the overlay, and
        // onSuccess parses userinfo with the same status handling as a server login reply.
        AuthCallbackManager.getInstance().setListener(new AuthCallbackManager.Listener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(String type, String userinfo) {
             handleLoginResponse(userinfo);
                hideLoading();
                logLoginSuccess(type);
            }

            @Override
            public void onFailure(String type, String error) {
                // The toast is shown only when the error text has no lowercase "e"; the overlay is
                // hidden and the failure logged in every case.
                if (!error.contains("e")) {
                    ToastUtil.showText(getContext(), getString(R.string.account_login_fail)+error);
                }
                hideLoading();
                logLoginFailed(type, error);
            }

        });
    }

    /**
     * 隐藏加载提示框
     */
    private void hideLoading() {
        // Clears loadingShown so the back key stops being consumed.
        if (loadingLayout != null && loadingIcon != null && loadingAnimation != null) {
            loadingAnimation.reset();
            loadingIcon.clearAnimation();
            loadingShown = false;
            loadingLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 登录成功的日志记录
     *
     * @param loginMethod 登录方式
     */
    private void logLoginSuccess(String loginMethod) {
        List<Payload> loginMethods = new ArrayList<>();
        loginMethods.add(new Payload("__loginMethod__", loginMethod));
        EventSink eventSink = new EventSink();
        eventSink.notifyName("loginSuccessfully");
        eventSink.notifyItems(loginMethods);
        String jsonString = new Gson().toJson(eventSink);
        // Unlike the other log helpers, this one writes with a 1000 ms delay through
        // setValueDelayed.
        LogRecordManager.getInstance().getRecord("LogRecord").setValueDelayed(jsonString, 1000L);
    }

    /**
     * 绑定清除按钮
     *
     * @param clearBt  清除按钮
     * @param editText 编辑框
     */
    private void bindClearButton(final ImageView clearBt, final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s; both hold the same text after a change.
                if (TextUtils.isEmpty(editText.getText())) {
                    clearBt.setVisibility(View.GONE);
                } else {
                    clearBt.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watchers, which hide this icon and disable the
                // login button.
                editText.setText("");
            }
        });
    }

    //日志记录
    private void logLoginFailed(String loginMethod, String causeOfFailure) {
        // causeOfFailure is the HTTP code as text for phone login, or the error string from the
        // auth callback for third-party sign-in.
        List<Payload> payloads = new ArrayList<>();
        payloads.add(new Payload("__loginMethod__", loginMethod));
        payloads.add(new Payload("__causeOfFailure__", causeOfFailure));
        EventSink eventSink = new EventSink();
        eventSink.notifyName("loginFailed");
        eventSink.notifyItems(payloads);
        String jsonString = new Gson().toJson(eventSink);
        // Every event is serialized with Gson and written to the same "LogRecord" record, so
        // events differ only by name and payloads.
        LogRecordManager.getInstance().getRecord("LogRecord").setValue(jsonString);
    }


    /**
     * Called only for HTTP 429 from the captcha request.
     */
    private void logCaptchaOutOfLimit(String verificationType) {
        List<Payload> payloads = new ArrayList<>();
        payloads.add(new Payload("__VerificationType__", verificationType));
        EventSink eventSink = new EventSink();
        eventSink.notifyName("click_pwdlessLoginPage_getVerificationCode_outOfLimit");
        eventSink.notifyItems(payloads);
        String jsonString = new Gson().toJson(eventSink);
        LogRecordManager.getInstance().getRecord("LogRecord").setValue(jsonString);
    }

    private void logGetCaptchaClick(String verificationType) {
        List<Payload> payloads = new ArrayList<>();
        payloads.add(new Payload("__VerificationType__", verificationType));
        EventSink eventSink = new EventSink();
        eventSink.notifyName("click_pwdlessLoginPage_getVerificationCode");
        eventSink.notifyItems(payloads);
        String jsonString = new Gson().toJson(eventSink);
        LogRecordManager.getInstance().getRecord("LogRecord").setValue(jsonString);
    }

    private void logLoginClick(String loginMethod) {//La log que regista cuándo el usuario hace clic en el botón "Login".
        List<Payload> payloads = new ArrayList<>();
        payloads.add(new Payload("__loginMethod__", loginMethod));
        EventSink eventSink = new EventSink();
        eventSink.notifyName("click_login");
        eventSink.notifyItems(payloads);
        String jsonString = new Gson().toJson(eventSink);
        LogRecordManager.getInstance().getRecord("LogRecord").setValue(jsonString);
    }

    /**
     * Called from handleLoginResponse with the body status, such as "-206", for both phone and
     * third-party sign-in replies.
     */
    private void logCaptchaFailure(String causeOfFailure) {
        List<Payload> payloads = new ArrayList<>();
        payloads.add(new Payload("__causeOfFailure__", causeOfFailure));
        EventSink eventSink = new EventSink();
        eventSink.notifyName("click_pwdlessLoginPage_getVerificationCodeFailed");
        eventSink.notifyItems(payloads);
        String jsonString = new Gson().toJson(eventSink);
        LogRecordManager.getInstance().getRecord("LogRecord").setValue(jsonString);
    }

    /**
     * Recorded only after the throttle check passes, once the external sign-in has been started.
     */
    private void logThirdPartyLogin(String loginMethod) {
        List<Payload> payloads = new ArrayList<>();
        payloads.add(new Payload("__loginMethod__", loginMethod));
        EventSink eventSink = new EventSink();
        eventSink.notifyName("click_thirdPartyLogin");
        eventSink.notifyItems(payloads);
        String jsonString = new Gson().toJson(eventSink);
        LogRecordManager.getInstance().getRecord("LogRecord").setValue(jsonString);
    }

}
