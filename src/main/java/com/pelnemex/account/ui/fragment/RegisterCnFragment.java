/*
 * Runs a phone-number sign-up screen. The user picks a country code, requests an SMS captcha, then
 * submits the phone number, captcha and password. Each input is checked locally in a fixed order
 * before any request goes out. Server failures are turned into inline error labels or toasts in
 * two ways: by HTTP status in the error callbacks, or by the JSON "status" field in
 * handleRegisterResponse. Country-code changes arrive through an Observer that is registered with
 * EventNotifier in onCreate and removed in onDestroy, and a static Timer drives the 60-second
 * captcha cooldown. When AccountConfig enables auto-login, a successful registration is followed
 * by a password login whose "data" is posted to StatusNotifier.
 */
package com.pelnemex.account.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.core.account.AccountConfig;
import com.paroz.barnert.R;
import app.login.nav.ActivityNavigator;
import app.login.nav.CountryCodes;
import app.notifiers.EventNotifier;
import app.notifiers.StatusNotifier;
import app.common.MainHandler;
import app.common.StringMatchUtil;
import app.core.common.net.NetworkUtil;
import app.common.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.lightpdf.dialog.TermsDialog;

import com.pelnemex.account.logic.LoginLogic;
import com.pelnemex.account.logic.RegisterLogic;
import com.pelnemex.account.ui.activity.AccountCountryAreaActivity;
import com.pelnemex.account.ui.activity.AccountRegisterActivity;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Views are looked up once in initViews, so every click handler and network callback assumes
 * onCreateView has already run. The host must be an AccountRegisterActivity, because onCreate
 * casts getActivity() to that type.
 */
public class RegisterCnFragment extends Fragment {
    private String logTag = "RegisterCnFragment";
    private View rootView;
    private LinearLayout countryCodeLayout;
    private TextView countryCodeText;
    private EditText phoneEdit;
    private TextView phoneErrorText;
    private EditText captchaEdit;
    private TextView captchaErrorText;
    private TextView getCaptchaButton;
    private EditText passwordEdit;
    private TextView passwordErrorText;
    private ImageView policyCheckBox;
    private TextView policyText;
    private TextView registerButton;
    private ImageView clearPhoneIcon;
    private ImageView clearPasswordIcon;
    private ImageView passwordToggleIcon;
    /**
     * Set in onCreate and used as the Context for toasts, the connectivity check and navigation.
     */
    private AccountRegisterActivity activity;
    /**
     * Background resource id read from AccountConfig, where 0 means none is configured. The policy
     * toggle uses it to restore the enabled look of the register button.
     */
    private int registerButtonBackground;

    // Shared across instances so that a new countdown cancels the previous one
    private static Timer countdownTimer;
    /**
     * Fills the country-code label from values broadcast through EventNotifier. arg is cast to
     * String, so a payload of any other type would throw ClassCastException. The null check covers
     * an update that arrives before initViews has bound the label.
     */
    private Observer countryObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (countryCodeText != null){
                String code = (String) arg;
                countryCodeText.setText(code);
            }
        }
    };



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (AccountRegisterActivity) getActivity();
        // Paired with deleteObserver in onDestroy. Without the removal, the singleton notifier
        // would keep calling into this fragment and its stale views.
        EventNotifier.getInstance().addObserver(countryObserver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the container's layout params are not applied to the
        // layout's root view.
        rootView = inflater.inflate(R.layout.layout_account_register_cn, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventNotifier.getInstance().deleteObserver(countryObserver);
        // Cancelling the shared timer here stops later ticks from posting text updates to the
        // button of a destroyed view.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroy();
    }

    public static Fragment newInstance() {
        return new RegisterCnFragment();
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
     * Opens the country/area picker and passes the currently shown code under "default_key". The
     * chosen code comes back through countryObserver, not through an activity result.
     */
    private View.OnClickListener countryAreaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity, AccountCountryAreaActivity.class);
            intent.putExtra("default_key", countryCodeText.getText());
            ActivityNavigator.startWithAnimation(activity, intent);
        }
    };

    /**
     * Checks that the phone is non-empty, then that it matches the phone format, then that the
     * network is available. Any failure returns before the countdown starts. Otherwise the
     * countdown starts before the request is sent, so the button stays disabled while the request
     * is in flight and for 60 seconds whatever the outcome.
     */
    private void requestCaptcha() {
        String countryCode = countryCodeText.getText().toString();
        String phone = phoneEdit.getText().toString();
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

        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, R.string.account_not_net);
            return;
        }
        startCountdown();
        LoginLogic.sendPhoneCaptcha(countryCode, phone, LoginLogic.SceneType.register, new StringCallback() {
            // Captured in validateReponse because onError receives only the Call and the
            // Exception. If no response ever arrived, it keeps Java's default of 0 and falls to
            // the generic toast.
            private int statusCode;
            @Override
            public boolean validateReponse(Response response, int requestId) {
                statusCode = response.code();
                return super.validateReponse(response, requestId);
            }

            @Override
            public void onResponse(String response, int requestId) {
                Logger.log(logTag, "getPhoneCaptcha response: "+response);
            }

            @Override
            public void onError(Call call, Exception e, int requestId) {
                Logger.logError(e, logTag+" getPhoneCaptcha onError: "+statusCode);
                // 400 is shown as "already registered" under the phone field and 429 as "too many
                // captcha requests" under the captcha field. The running countdown is left as it
                // is in every case.
                switch (statusCode){
                    case 400:
                        phoneErrorText.setText(R.string.account_error_has_registered);
                        phoneErrorText.setVisibility(View.VISIBLE);
                        break;
                    case 429:
                        captchaErrorText.setText(R.string.account_captcha_count);
                        captchaErrorText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        ToastUtil.show(activity, R.string.account_request_error);
                        break;
                }
            }
        });
    }

    private View.OnClickListener getCaptchaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            requestCaptcha();
        }
    };

    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            register();
        }
    };

    /**
     * Validates in the order phone empty, phone format, captcha empty, password empty, then
     * connectivity. Each failure shows only its own label and stops. Each passed check hides that
     * field's label, so older errors clear as the user fixes fields from top to bottom.
     */
    private void register() {
        final String countryCode = countryCodeText.getText().toString();
        final String phone = phoneEdit.getText().toString();
        String captcha = captchaEdit.getText().toString();
        final String password = passwordEdit.getText().toString();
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

        if (TextUtils.isEmpty(captcha)) {
            captchaErrorText.setText(R.string.account_captcha_empty);
            captchaErrorText.setVisibility(View.VISIBLE);
            return;
        }
        captchaErrorText.setVisibility(View.INVISIBLE);

        if (TextUtils.isEmpty(password)) {
            passwordErrorText.setText(R.string.account_password_empty);
            passwordErrorText.setVisibility(View.VISIBLE);
            return;
        }
        passwordErrorText.setVisibility(View.INVISIBLE);

        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, R.string.account_not_net);
            return;
        }
        RegisterLogic.registerByPhone(countryCode, phone, captcha, password, new StringCallback() {
            // The whole Response is kept so that the default 4xx branch of onError can read its
            // body later.
            private Response response;
            private int statusCode;
            @Override
            public boolean validateReponse(Response response, int requestId) {
                this.response = response;
                statusCode = response.code();
                return super.validateReponse(response, requestId);
            }

            @Override
            public void onResponse(String response, int requestId) {
                // The JSON outcome is handled first. Login is then attempted whenever auto-login
                // is on; this line does not look at the status that handleRegisterResponse parsed.
                handleRegisterResponse(response);
                if (AccountConfig.getInstance().isAutoLogin())
                    loginWithPassword(phone, password);
            }

            @Override
            public void onError(Call call, Exception e, int requestId) {
                Logger.logError(e, logTag+" registerByPhoneCaptcha onError: ");
                // Only 4xx codes get field-specific handling. 5xx codes, and a code of 0 when no
                // response was received, show the generic request-error toast.
                if (statusCode>=400 && statusCode<500){
                    switch (statusCode){
                        case 400:
                            phoneErrorText.setText(R.string.account_error_has_registered);
                            phoneErrorText.setVisibility(View.VISIBLE);
                            break;
                        // 409 is treated as a wrong captcha and shown under the captcha field.
                        case 409:
                            captchaErrorText.setText(R.string.account_captcha_error);
                            captchaErrorText.setVisibility(View.VISIBLE);
                            break;
                        case 429:
                            captchaErrorText.setText(R.string.account_captcha_count);
                            captchaErrorText.setVisibility(View.VISIBLE);
                            break;
                        default:
                            // For any other 4xx code, the error body is read and run through the
                            // same JSON mapper as a normal response, so a status such as "-202"
                            // still reaches the user. If the body is missing or reading throws,
                            // str stays null and handleRegisterResponse shows the generic failure
                            // toast.
                            String str = null;
                            try {
                                ResponseBody body = response.body();
                                if (body != null){
                                    str = body.string();
                                }
                            }catch (Exception e1){
                                Logger.logError(e1, logTag+" registerByPhoneCaptcha validateReponse: ");
                            }
                            handleRegisterResponse(str);
                            break;
                    }
                } else {
                    ToastUtil.show(activity, R.string.account_request_error);
                }
            }
        });
    }

    /**
     * Flips the consent box and enables the register button only while it is selected. The enabled
     * background is the configured one when non-zero, otherwise the default selector; the
     * unchecked state always uses the gray shape.
     */
    private View.OnClickListener policyCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            policyCheckBox.setSelected(!policyCheckBox.isSelected());
            registerButton.setEnabled(policyCheckBox.isSelected());
            if (policyCheckBox.isSelected()) {
                if (registerButtonBackground != 0) {
                    registerButton.setBackgroundResource(registerButtonBackground);
                }else {
                    registerButton.setBackgroundResource(R.drawable.account_btn_selector);
                }
            } else {
                registerButton.setBackgroundResource(R.drawable.account_btn_gray_shape);
            }
        }
    };

    /**
     * Shows the clear icon only while the field holds text, and empties the field when the icon is
     * tapped. setText("") fires the watcher again, which hides the icon. The icon keeps its layout
     * visibility until the first edit.
     */
    private void bindClearButton(final ImageView icon, final EditText input) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                icon.setVisibility(TextUtils.isEmpty(input.getText()) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                input.setText("");
            }
        });
    }

    /**
     * Any earlier countdown is cancelled first, so two timers never write to the button at once.
     */
    private void startCountdown() {
        getCaptchaButton.setEnabled(false);
        getCaptchaButton.setText("60s");
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // The task cancels this local reference rather than the static field, so it stops exactly
        // its own timer even after a later call has replaced countdownTimer.
        final Timer timer = new Timer();
        countdownTimer = timer;
        // Fires immediately and then every 1000 ms. time goes from 60 down to 0. Once it drops
        // below 0, the timer is cancelled and the button restored, roughly 60 seconds after
        // the first tick.
        countdownTimer.schedule(new TimerTask() {
            int time = 60;

            @Override
            public void run() {
                // The value is copied before the decrement because the posted Runnable runs later
                // on the main thread, after time has already changed.
                final int shown = time;
                // TimerTask runs on the Timer's background thread, so every change to the view is
                // posted to the main-thread handler.
                MainHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        getCaptchaButton.setText(shown + "s");
                    }
                });

                // Worked trace: tick 1 shows 60s and leaves 59, and tick 61 shows 0s and leaves
                // -1, which triggers the stop. The restore is posted after the "0s" update on the
                // same handler, so the label ends on the default text.
                time--;
                if (time < 0) {
                    timer.cancel();
                    MainHandler.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            getCaptchaButton.setEnabled(true);
                            getCaptchaButton.setText(R.string.account_get);
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    /**
     * Binds every view and sets the initial state before listeners can fire. The policy box starts
     * selected, which matches a register button that is enabled by default.
     */
    private void initViews(View view) {
        countryCodeLayout = view.findViewById(R.id.ll_country_code);
        countryCodeText = view.findViewById(R.id.tv_country_code);
        phoneEdit = view.findViewById(R.id.et_phone);
        phoneErrorText = view.findViewById(R.id.tv_phone_error);
        captchaEdit = view.findViewById(R.id.et_captcha);
        captchaErrorText = view.findViewById(R.id.tv_captcha_error);
        getCaptchaButton = view.findViewById(R.id.tv_get);
        passwordEdit = view.findViewById(R.id.et_set_password);
        passwordToggleIcon = view.findViewById(R.id.iv_set_pwd_icon);
        passwordErrorText = view.findViewById(R.id.tv_set_password_error);
        registerButton = view.findViewById(R.id.tv_login);
        LinearLayout policyLayout = view.findViewById(R.id.ll_policy);
        policyCheckBox = view.findViewById(R.id.iv_check_box);
        policyText = view.findViewById(R.id.tv_policy);
        clearPhoneIcon = view.findViewById(R.id.iv_clear_phone_icon);
        clearPasswordIcon = view.findViewById(R.id.iv_clear_pwd_icon);

        // INVISIBLE rather than GONE keeps the labels' space, so the form does not shift when an
        // error appears.
        phoneErrorText.setVisibility(View.INVISIBLE);
        captchaErrorText.setVisibility(View.INVISIBLE);
        passwordErrorText.setVisibility(View.INVISIBLE);

        // The first tap on the box unchecks it and disables registration.
        policyCheckBox.setSelected(true);

        countryCodeLayout.setOnClickListener(countryAreaClickListener);
        getCaptchaButton.setOnClickListener(getCaptchaClickListener);
        registerButton.setOnClickListener(registerClickListener);
        policyCheckBox.setOnClickListener(policyCheckListener);

        bindClearButton(clearPhoneIcon, phoneEdit);
        bindClearButton(clearPasswordIcon, passwordEdit);

        passwordToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPasswordVisible()) {
                    hidePassword();
                    passwordToggleIcon.setImageResource(R.mipmap.account_hide_pwd);
                } else {
                    showPassword();
                    passwordToggleIcon.setImageResource(R.mipmap.account_show_pwd);
                }
            }
        });

        // The toggle decides by the field's current transformation method, not by this icon. The
        // icon is only set to match after each switch.
        passwordToggleIcon.setImageResource(R.mipmap.account_hide_pwd);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        phoneEdit.setTypeface(Typeface.DEFAULT);
        // HideReturnsTransformationMethod shows phone and captcha text as typed. It is the same
        // class that isPasswordVisible treats as "visible".
        phoneEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        captchaEdit.setTypeface(Typeface.DEFAULT);
        captchaEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        // Seeded from CountryCodes; later changes arrive through countryObserver.
        countryCodeText.setText(CountryCodes.getCurrentCode());
        if (getActivity() != null)
            TermsDialog.setTermsText(getActivity(), policyText);

        // A value of 0 leaves the layout's own background on the button.
        int regBg = AccountConfig.getInstance().getButtonBackground();
        registerButtonBackground = regBg;
        if (regBg != 0) {
            registerButton.setBackgroundResource(regBg);
        }
    }

    private boolean isPasswordVisible() {
        TransformationMethod method = passwordEdit.getTransformationMethod();
        // Only HideReturnsTransformationMethod counts as visible. Null,
        // PasswordTransformationMethod or any other method counts as hidden, so the next toggle
        // shows the text.
        return method != null && method instanceof HideReturnsTransformationMethod;
    }

    private void hidePassword() {
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Changing the transformation method can move the cursor, so it is put back at the end of
        // the text.
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }

    private void showPassword() {
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }

    /**
     * Status "1" shows the success toast. Unless auto-login will follow, it also closes the
     * activity after 2000 ms, leaving time to see the toast. Any other status is mapped in two
     * steps, from server string to a local code and then to a message; unknown strings keep -1 and
     * show the generic failure. An empty response gets the failure toast, while malformed JSON is
     * only logged and the user sees nothing.
     */
    private void handleRegisterResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            ToastUtil.show(activity, R.string.account_register_fail);
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            String status = object.optString("status");
            if ("1".equals(status)) {
                String data = object.optString("data");
                if (data != null) {
                    ToastUtil.show(activity, R.string.account_register_success);
                    if (!AccountConfig.getInstance().isAutoLogin())
                        ActivityNavigator.finishDelayed(activity, 2000);
                }
            } else {
                int errorCode = -1;
                // Example: status "-208" sets errorCode 1, which shows the already-registered
                // error under the phone field; "-999" keeps -1 and reaches the default toast.
                switch (status) {
                    case "-206":
                        // 验证码错误
                        errorCode = 0;
                        break;
                    case "-208":
                        // 手机号码已注册
                        errorCode = 1;
                        break;
                    case "-203":
                        // 服务器错误
                        errorCode = 2;
                        break;
                    case "-202":
                        // 参数错误
                        errorCode = 3;
                        break;
                    case "-216":
                        // 参数超过限制长度 过长
                        errorCode = 4;
                        break;
                }
                switch (errorCode) {
                    case 0:
                        captchaErrorText.setText(R.string.account_captcha_error);
                        captchaErrorText.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        phoneErrorText.setText(R.string.account_error_has_registered);
                        phoneErrorText.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        ToastUtil.show(activity, R.string.account_error_server);
                        break;
                    case 3:
                        ToastUtil.show(activity, R.string.account_error_param);
                        break;
                    case 4:
                        ToastUtil.show(activity, R.string.account_error_too_long);
                        break;
                    default:
                        ToastUtil.show(activity, R.string.account_register_fail);
                        break;
                }
            }
        } catch (Exception e) {
            Logger.logError(e, logTag+" parseResponse");
        }
    }

    /**
     * Logs in with the phone number alone, without the country code, and the password just
     * entered. A request error shows only the generic toast, and the register screen stays open.
     */
    private void loginWithPassword(String phone, String password) {
        LoginLogic.loginByPassword(phone, password, new StringCallback() {
            @Override
            public boolean validateReponse(Response response, int requestId) {
                response.code();
                return super.validateReponse(response, requestId);
            }

            @Override
            public void onResponse(String response, int requestId) {
                handleLoginResponse(response);
            }

            @Override
            public void onError(Call call, Exception e, int requestId) {
                Logger.logError(e, logTag+" autoLoginByPassword onError: ");
                ToastUtil.show(activity, R.string.account_request_error);
            }
        });
    }

    /**
     * On status "1" the raw "data" string is posted to StatusNotifier for its observers, after a
     * long success toast. Any other status shows the login-failure toast, and malformed JSON is
     * only logged.
     */
    private void handleLoginResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            ToastUtil.show(activity, R.string.account_login_fail);
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            String status = object.optString("status");
            if ("1".equals(status)) {
                String data = object.optString("data");
                if (data != null) {
                    ToastUtil.showLong(activity, R.string.account_login_success);
                    StatusNotifier.getInstance().postMessage(data);
                }
            } else {
                ToastUtil.show(activity, R.string.account_login_fail);
            }
        } catch (Exception e) {
            Logger.logError(e, logTag+" parseResponse");
        }
    }
}
