/*
 * Runs the account registration screen, with a phone form (country code, number, SMS captcha,
 * password) and an email form (email, password, confirmation). The register button sends control
 * to one of two submit methods based on phoneMode. Each submit method checks its fields in a fixed
 * order, shows the first failing field's error and stops, then checks the network and calls
 * RegisterLogic with a StringCallback. Each callback saves the HTTP status in validateReponse so
 * onError can map it to a field message, and it passes JSON bodies to handleRegisterResponse. When
 * auto-login is enabled, autoLogin and handleLoginResponse post the token on StatusNotifier and
 * finish the activity. Country-code changes arrive through an EventNotifier observer that is
 * registered in onCreate and removed in onDestroy, and the captcha countdown runs on a static
 * Timer.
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
import app.notifiers.EventNotifier;
import app.notifiers.StatusNotifier;
import app.login.nav.ActivityNavigator;
import app.login.nav.CountryCodes;
import app.common.MainHandler;
import app.common.StringMatchUtil;
import app.core.common.net.NetworkUtil;
import app.common.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import com.pelnemex.account.logic.LoginLogic;
import com.pelnemex.account.logic.RegisterLogic;
import com.pelnemex.account.ui.activity.AccountCountryAreaActivity;
import com.pelnemex.account.ui.activity.AccountRegisterActivity;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.lightpdf.dialog.TermsDialog;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class RegisterFragment extends Fragment {
    /**
     * Prefix for every log message written by this fragment and its callbacks.
     */
    private String tag = "RegisterFragment";
    /**
     * Host activity, cast in onCreate, so the fragment must be hosted by AccountRegisterActivity
     * or the cast throws; used for toasts, network checks and navigation.
     */
    private AccountRegisterActivity activity;
    private View rootView;
    private TextView tabPhone;
    private TextView tabEmail;
    private LinearLayout phoneLayout;
    private LinearLayout countryCodeLayout;
    private TextView countryCodeText;
    private EditText phoneInput;
    private TextView phoneError;
    private EditText captchaInput;
    private TextView captchaError;
    private TextView getCaptchaButton;
    private EditText setPasswordInput;
    private ImageView setPwdIcon;
    private TextView setPasswordError;
    private ImageView clearPhoneIcon;
    private ImageView clearPhonePwdIcon;
    private LinearLayout emailLayout;
    private EditText emailInput;
    private TextView emailError;
    private EditText passwordInput;
    private ImageView pwdIcon;
    private TextView passwordError;
    private EditText confirmPasswordInput;
    private ImageView confirmPwdIconView;
    private TextView confirmPasswordError;
    private ImageView clearEmailIcon;
    private ImageView clearEmailPwdIcon;
    private ImageView clearConfirmPwdIcon;
    private TextView loginButton;
    private ImageView checkBox;
    private TextView policyText;
    /**
     * Configured button background resource from AccountConfig, with 0 meaning none;
     * policyClickListener reapplies it when the agreement box is ticked again.
     */
    private int buttonBackground;
    /**
     * True while the phone form is shown; decides which submit path runs and which field shows the
     * "already registered" error in handleRegisterResponse.
     */
    private boolean phoneMode = true;
    /**
     * Static, so every instance of this fragment shares it; startCountdown cancels any earlier
     * timer before it stores a new one, and onDestroy cancels whatever timer is stored.
     */
    private static Timer countdownTimer;
    /**
     * Receives a country code string from EventNotifier and shows it; arg is cast to String, and
     * the null check skips notifications that arrive before onCreateView has bound the views.
     */
    private Observer statusObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (countryCodeText != null) {
                String code = (String) arg;
                countryCodeText.setText(code);
            }
        }
    };

    /**
     * Creates the fragment with no arguments; all its state is built in onCreate and onCreateView.
     */
    public static Fragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (AccountRegisterActivity) getActivity();

        // Registers with the EventNotifier singleton; the matching deleteObserver in onDestroy
        // stops the singleton from keeping this fragment alive.
        EventNotifier.getInstance().addObserver(statusObserver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the layout params of the XML root are not resolved
        // against the container.
        rootView = inflater.inflate(R.layout.layout_account_register, null);
        // initViews must run first because showPhoneTab uses the tab and layout views it binds;
        // the phone form is the default each time the view is created.
        initViews(rootView);
        showPhoneTab();
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventNotifier.getInstance().deleteObserver(statusObserver);
        // Because the timer is static, cancelling here also stops a countdown started by another
        // instance of this fragment.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
    }

    private View.OnClickListener phoneTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPhoneTab();
        }
    };

    private View.OnClickListener emailTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showEmailTab();
        }
    };

    private View.OnClickListener countryCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the country picker and passes the code currently shown as the "default_key"
            // extra, as a CharSequence.
            Intent intent = new Intent(activity, AccountCountryAreaActivity.class);
            intent.putExtra("default_key", countryCodeText.getText());
            ActivityNavigator.startWithAnimation(activity, intent);
        }
    };

    private View.OnClickListener getCaptchaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestPhoneCaptcha();
        }
    };

    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (phoneMode) {
                submitPhoneRegister();
            } else {
                submitEmailRegister();
            }
        }
    };

    private View.OnClickListener policyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the agreement box; the register button is enabled only while the box is
            // ticked.
            checkBox.setSelected(!checkBox.isSelected());
            loginButton.setEnabled(checkBox.isSelected());

            if (checkBox.isSelected()) {
                // Ticked: use the configured background if there is one, else the default
                // selector; unticked: use the gray shape.
                if (buttonBackground != 0) {
                    loginButton.setBackgroundResource(buttonBackground);
                } else {
                    loginButton.setBackgroundResource(R.drawable.account_btn_selector);
                }
            } else {
                loginButton.setBackgroundResource(R.drawable.account_btn_gray_shape);
            }
        }
    };

    /**
     * The active tab is disabled so that tapping it again does nothing; the hidden form keeps
     * whatever the user typed.
     */
    private void showPhoneTab() {
        phoneMode = true;
        tabPhone.setSelected(true);
        tabPhone.setEnabled(false);
        tabEmail.setSelected(false);
        tabEmail.setEnabled(true);
        phoneLayout.setVisibility(View.VISIBLE);
        emailLayout.setVisibility(View.GONE);
    }

    private void showEmailTab() {
        phoneMode = false;
        tabPhone.setSelected(false);
        tabPhone.setEnabled(true);
        tabEmail.setSelected(true);
        tabEmail.setEnabled(false);
        phoneLayout.setVisibility(View.GONE);
        emailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Validates the number (empty first, then format) and hides the phone error only after both
     * checks pass.
     */
    private void requestPhoneCaptcha() {
        String countryCode = countryCodeText.getText().toString();
        String phoneNumber = phoneInput.getText().toString();

        if (TextUtils.isEmpty(phoneNumber)) {
            phoneError.setText(R.string.account_phone_empty);
            phoneError.setVisibility(View.VISIBLE);
            return;
        }
        if (!StringMatchUtil.isPhoneNumber(phoneNumber)) {
            phoneError.setText(R.string.account_phone_illegal);
            phoneError.setVisibility(View.VISIBLE);
            return;
        }
        phoneError.setVisibility(View.INVISIBLE);

        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, R.string.account_not_net);
            return;
        }

        // The countdown starts before the request is sent, so the button stays locked for the full
        // countdown even if the request fails.
        startCountdown();
        LoginLogic.sendPhoneCaptcha(countryCode, phoneNumber, LoginLogic.SceneType.register, new StringCallback() {
            // Saved in validateReponse because onError gets only the exception; it stays 0 when no
            // response arrived, which lands in the default toast.
            private int statusCode;

            @Override
            public boolean validateReponse(Response response, int id) {
                statusCode = response.code();
                return super.validateReponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e(e, tag + " getPhoneCaptcha onError: " + statusCode);
                // 400 means the number is already registered and shows under the phone field; 429
                // means too many captcha requests and shows under the captcha field.
                switch (statusCode) {
                    case 400:
                        phoneError.setText(R.string.account_error_has_registered);
                        phoneError.setVisibility(View.VISIBLE);
                        break;
                    case 429:
                        captchaError.setText(R.string.account_captcha_count);
                        captchaError.setVisibility(View.VISIBLE);
                        break;
                    default:
                        ToastUtil.show(activity, R.string.account_request_error);
                        break;
                }
            }

            @Override
            public void onResponse(String response, int id) {
                // Success is only logged; the countdown keeps running and the user then types the
                // code received.
                Logger.d(tag, "getPhoneCaptcha response: " + response);
            }
        });
    }

    /**
     * Checks, in order: phone empty, phone format, captcha empty, password empty; the first
     * failure shows its error and returns, so later errors keep their old state.
     */
    private void submitPhoneRegister() {
        String countryCode = countryCodeText.getText().toString();
        String phoneNumber = phoneInput.getText().toString();
        String captcha = captchaInput.getText().toString();
        String setPassword = setPasswordInput.getText().toString();

        if (TextUtils.isEmpty(phoneNumber)) {
            phoneError.setText(R.string.account_phone_empty);
            phoneError.setVisibility(View.VISIBLE);
            return;
        }
        if (!StringMatchUtil.isPhoneNumber(phoneNumber)) {
            phoneError.setText(R.string.account_phone_illegal);
            phoneError.setVisibility(View.VISIBLE);
            return;
        }
        phoneError.setVisibility(View.INVISIBLE);

        if (TextUtils.isEmpty(captcha)) {
            captchaError.setText(R.string.account_captcha_empty);
            captchaError.setVisibility(View.VISIBLE);
            return;
        }
        captchaError.setVisibility(View.INVISIBLE);

        if (TextUtils.isEmpty(setPassword)) {
            setPasswordError.setText(R.string.account_password_empty);
            setPasswordError.setVisibility(View.VISIBLE);
            return;
        }
        setPasswordError.setVisibility(View.INVISIBLE);

        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, R.string.account_not_net);
            return;
        }

        // The callback captures phoneNumber and setPassword so that onResponse can pass them to
        // autoLogin.
        RegisterLogic.registerByPhone(countryCode, phoneNumber, captcha, setPassword, new StringCallback() {
            private int statusCode;
            // Kept so that onError can read the error body for 4xx codes that have no mapping of
            // their own.
            private Response response;

            @Override
            public boolean validateReponse(Response response, int id) {
                this.response = response;
                statusCode = response.code();
                return super.validateReponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e(e, tag + " registerByPhoneCaptcha onError: ");
                // Only 4xx codes get field-level handling; 5xx, or 0 when no response arrived,
                // shows the generic request-error toast.
                if (statusCode >= 400 && statusCode < 500) {
                    switch (statusCode) {
                        case 400: // 手机号已注册
                            phoneError.setText(R.string.account_error_has_registered);
                            phoneError.setVisibility(View.VISIBLE);
                            break;
                        // 409 means the captcha was rejected.
                        case 409:
                            captchaError.setText(R.string.account_captcha_error);
                            captchaError.setVisibility(View.VISIBLE);
                            break;
                        case 429:
                            captchaError.setText(R.string.account_captcha_count);
                            captchaError.setVisibility(View.VISIBLE);
                            break;
                        // For any other 4xx, the error body goes to handleRegisterResponse to map
                        // its status field; if the body is missing or unreadable, reponse stays
                        // null and that method shows the register-failure toast.
                        default:
                            String reponse = null;
                            try {
                                ResponseBody body = response.body();
                                if (body != null) {
                                    reponse = body.string();
                                }
                            } catch (Exception exception) {
                                Logger.e(exception, tag + " registerByPhoneCaptcha validateReponse: ");
                            }
                            handleRegisterResponse(reponse);
                            break;
                    }
                } else {
                    ToastUtil.show(activity, R.string.account_request_error);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                handleRegisterResponse(response);
                if (AccountConfig.getInstance().isAutoLoginEnabled()) {
                    // The login account is the bare phone number, without the country code.
                    autoLogin(phoneNumber, setPassword);
                }
            }
        });
    }

    /**
     * Checks, in order: email empty, email format, password empty, confirmation empty, then
     * equality; the first failure shows its error and returns.
     */
    private void submitEmailRegister() {
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        if (TextUtils.isEmpty(email)) {
            emailError.setText(R.string.account_email_empty);
            emailError.setVisibility(View.VISIBLE);
            return;
        }
        if (!StringMatchUtil.isEmail(email)) {
            emailError.setText(R.string.account_email_illegal);
            emailError.setVisibility(View.VISIBLE);
            return;
        }
        emailError.setVisibility(View.INVISIBLE);

        if (TextUtils.isEmpty(password)) {
            passwordError.setText(R.string.account_password_empty);
            passwordError.setVisibility(View.VISIBLE);
            return;
        }
        passwordError.setVisibility(View.INVISIBLE);

        if (TextUtils.isEmpty(confirmPassword)) {
            confirmPasswordError.setText(R.string.account_password_empty);
            confirmPasswordError.setVisibility(View.VISIBLE);
            return;
        }
        confirmPasswordError.setVisibility(View.INVISIBLE);

        // For example, "abc1" and "abc2" both pass the empty checks, then the same mismatch
        // message appears under both password fields and nothing is sent.
        if (!password.equals(confirmPassword)) {
            passwordError.setText(R.string.account_password_same);
            passwordError.setVisibility(View.VISIBLE);
            confirmPasswordError.setText(R.string.account_password_same);
            confirmPasswordError.setVisibility(View.VISIBLE);
            return;
        }
        // Both errors are cleared together because the mismatch branch sets both.
        passwordError.setVisibility(View.INVISIBLE);
        confirmPasswordError.setVisibility(View.INVISIBLE);


        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, R.string.account_not_net);
            return;
        }

        RegisterLogic.registerByEmail(email, null, password, new StringCallback() {
            private int statusCode;
            private Response response;

            @Override
            public boolean validateReponse(Response response, int id) {
                this.response = response;
                statusCode = response.code();
                return super.validateReponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e(e, tag + " registerByEmailCaptcha onError: ");
                if (statusCode >= 400 && statusCode < 500) {
                    // 400 means the email is already registered; any other 4xx is handled by
                    // parsing the error body as on the phone path.
                    if (statusCode == 400) {
                        emailError.setText(R.string.account_error_has_registered);
                        emailError.setVisibility(View.VISIBLE);
                    } else {
                        String reponse = null;
                        try {
                            ResponseBody body = response.body();
                            if (body != null) {
                                reponse = body.string();
                            }
                        } catch (Exception exception) {
                            Logger.e(exception, tag + " registerByEmailCaptcha validateReponse: ");
                        }
                        handleRegisterResponse(reponse);
                    }
                } else {
                    ToastUtil.show(activity, R.string.account_request_error);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                handleRegisterResponse(response);
                if (AccountConfig.getInstance().isAutoLoginEnabled()) {
                    // Logs in with the email and the password that were just registered.
                    autoLogin(email, password);
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews(View root) {
        tabPhone = root.findViewById(R.id.tv_tab_phone);
        tabEmail = root.findViewById(R.id.tv_tab_email);
        phoneLayout = root.findViewById(R.id.ll_phone);
        countryCodeLayout = root.findViewById(R.id.ll_country_code);
        countryCodeText = root.findViewById(R.id.tv_country_code);
        phoneInput = root.findViewById(R.id.et_phone);
        phoneError = root.findViewById(R.id.tv_phone_error);
        captchaInput = root.findViewById(R.id.et_captcha);
        captchaError = root.findViewById(R.id.tv_captcha_error);
        getCaptchaButton = root.findViewById(R.id.tv_get);
        setPasswordInput = root.findViewById(R.id.et_set_password);
        setPwdIcon = root.findViewById(R.id.iv_set_pwd_icon);
        setPasswordError = root.findViewById(R.id.tv_set_password_error);
        clearPhoneIcon = root.findViewById(R.id.iv_clear_phone_icon);
        clearPhonePwdIcon = root.findViewById(R.id.iv_clear_phone_pwd_icon);
        emailLayout = root.findViewById(R.id.ll_email);
        emailInput = root.findViewById(R.id.et_email);
        emailError = root.findViewById(R.id.tv_email_error);
        passwordInput = root.findViewById(R.id.et_password);
        pwdIcon = root.findViewById(R.id.iv_pwd_icon);
        passwordError = root.findViewById(R.id.tv_password_error);
        confirmPasswordInput = root.findViewById(R.id.et_confirm_password);
        confirmPwdIconView = root.findViewById(R.id.iv_confirm_pwd_icon);
        confirmPasswordError = root.findViewById(R.id.tv_confirm_password_error);
        clearEmailIcon = root.findViewById(R.id.iv_clear_email_icon);
        clearEmailPwdIcon = root.findViewById(R.id.iv_clear_email_pwd_icon);
        clearConfirmPwdIcon = root.findViewById(R.id.iv_clear_confirm_pwd_icon);
        loginButton = root.findViewById(R.id.tv_login);
        LinearLayout loginPolicy = root.findViewById(R.id.ll_policy);
        checkBox = root.findViewById(R.id.iv_check_box);
        policyText = root.findViewById(R.id.tv_policy);

        // Error views start INVISIBLE rather than GONE, so they keep their space and the form does
        // not shift when an error appears.
        phoneError.setVisibility(View.INVISIBLE);
        captchaError.setVisibility(View.INVISIBLE);
        setPasswordError.setVisibility(View.INVISIBLE);
        emailError.setVisibility(View.INVISIBLE);
        passwordError.setVisibility(View.INVISIBLE);
        confirmPasswordError.setVisibility(View.INVISIBLE);
        // The agreement box starts ticked, so the register button starts enabled, and the first
        // tap on the box unticks it.
        checkBox.setSelected(true);

        tabPhone.setOnClickListener(phoneTabClickListener);
        tabEmail.setOnClickListener(emailTabClickListener);
        countryCodeLayout.setOnClickListener(countryCodeClickListener);
        getCaptchaButton.setOnClickListener(getCaptchaClickListener);
        loginButton.setOnClickListener(registerClickListener);
        checkBox.setOnClickListener(policyClickListener);

        // Toggles masking of the phone-form password; the icon shows "hide" while masked and
        // "show" while plain.
        setPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSetPasswordVisible()) {
                    hideSetPassword();
                    setPwdIcon.setImageResource(R.mipmap.account_hide_pwd);
                } else {
                    showSetPassword();
                    setPwdIcon.setImageResource(R.mipmap.account_show_pwd);
                }
            }
        });
        setPwdIcon.setImageResource(R.mipmap.account_hide_pwd);

        // Forces the default typeface on these inputs so they do not use the one implied by their
        // input type.
        setPasswordInput.setTypeface(Typeface.DEFAULT);
        phoneInput.setTypeface(Typeface.DEFAULT);
        // HideReturnsTransformationMethod shows the text plainly and replaces any masking set in
        // the layout.
        phoneInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        captchaInput.setTypeface(Typeface.DEFAULT);
        captchaInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        // Each of the five text inputs except the captcha gets a clear icon that tracks whether it
        // holds text.
        bindClearButton(clearPhoneIcon, phoneInput);
        bindClearButton(clearPhonePwdIcon, setPasswordInput);

        bindClearButton(clearEmailIcon, emailInput);
        bindClearButton(clearEmailPwdIcon, passwordInput);
        bindClearButton(clearConfirmPwdIcon, confirmPasswordInput);

        // Same show/hide toggle for the email-form password.
        pwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPasswordVisible()) {
                    hidePassword();
                    pwdIcon.setImageResource(R.mipmap.account_hide_pwd);
                } else {
                    showPassword();
                    pwdIcon.setImageResource(R.mipmap.account_show_pwd);
                }
            }
        });

        // Same show/hide toggle for the confirmation field, whose show and hide methods also move
        // the cursor.
        confirmPwdIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConfirmPasswordVisible()) {
                    hideConfirmPassword();
                    confirmPwdIconView.setImageResource(R.mipmap.account_hide_pwd);
                } else {
                    showConfirmPassword();
                    confirmPwdIconView.setImageResource(R.mipmap.account_show_pwd);
                }
            }
        });
        pwdIcon.setImageResource(R.mipmap.account_hide_pwd);
        confirmPwdIconView.setImageResource(R.mipmap.account_hide_pwd);
        passwordInput.setTypeface(Typeface.DEFAULT);
        confirmPasswordInput.setTypeface(Typeface.DEFAULT);

        emailInput.setTypeface(Typeface.DEFAULT);
        emailInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        // Starting code comes from CountryCodes; later changes arrive through statusObserver.
        countryCodeText.setText(CountryCodes.getCurrentCode());
        // The terms text needs a non-null activity, so it is skipped if the fragment is detached.
        if (getActivity() != null) {
            TermsDialog.setTermsText(getActivity(), policyText);
        }

        // A value of 0 leaves the button background defined in the layout.
        int buttonResId = AccountConfig.getInstance().getButtonBackground();
        buttonBackground = buttonResId;
        if (buttonResId != 0) {
            loginButton.setBackgroundResource(buttonResId);
        }
    }

    /**
     * Counts as visible only when the HideReturns method is set; a null or password method counts
     * as masked, so the next tap shows the text.
     */
    private boolean isSetPasswordVisible() {
        TransformationMethod method = setPasswordInput.getTransformationMethod();
        return method != null && (method instanceof HideReturnsTransformationMethod);
    }

    private void showSetPassword() {
        setPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    private void hideSetPassword() {
        setPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private boolean isPasswordVisible() {
        TransformationMethod method = passwordInput.getTransformationMethod();
        return method != null && (method instanceof HideReturnsTransformationMethod);
    }

    private void showPassword() {
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    private void hidePassword() {
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private boolean isConfirmPasswordVisible() {
        TransformationMethod method = confirmPasswordInput.getTransformationMethod();
        return method != null && (method instanceof HideReturnsTransformationMethod);
    }

    /**
     * After the method swap, the cursor is put back at the end of the text, so typing continues
     * after the last character.
     */
    private void showConfirmPassword() {
        confirmPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        confirmPasswordInput.setSelection(confirmPasswordInput.getText().toString().length());
    }

    private void hideConfirmPassword() {
        confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordInput.setSelection(confirmPasswordInput.getText().toString().length());
    }

    /**
     * Parses the JSON body: status "1" shows the success toast, and any other status is mapped to
     * an index and then to a field error or toast; an empty body shows the failure toast, and
     * malformed JSON is only logged.
     */
    private void handleRegisterResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            ToastUtil.show(activity, R.string.account_register_fail);
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // optString returns "" for a missing key, so a body without status matches no case and
            // ends in the default failure toast.
            String status = json.optString("status");
            if ("1".equals(status)) {
                String token = json.optString("data");
                if (token != null) {
                    ToastUtil.show(activity, R.string.account_register_success);
                    AccountConfig.getInstance().isAutoLoginEnabled();
                }
            } else {
                // Maps server status strings to local indexes; for example "-208" gives 1, which
                // marks the phone or email field as already registered depending on phoneMode, and
                // an unlisted status such as "-999" leaves -1 for the default toast.
                int code = -1;
                switch (status) {
                    case "-206":
                        code = 0;
                        break;
                    case "-208":
                        code = 1;
                        break;
                    case "-214":
                        code = 2;
                        break;
                    case "-203":
                        code = 3;
                        break;
                    case "-202":
                        code = 4;
                        break;
                    case "-216":
                        code = 5;
                        break;
                }
                switch (code) {
                    case 0:
                        // Index 0 (status "-206") marks the captcha as wrong.
                        captchaError.setText(R.string.account_captcha_error);
                        captchaError.setVisibility(View.VISIBLE);
                        break;
                    case 1: // 用户已存在，注册失败
                        if (phoneMode) {
                            phoneError.setText(R.string.account_error_has_registered);
                            phoneError.setVisibility(View.VISIBLE);
                        } else {
                            emailError.setText(R.string.account_error_has_registered);
                            emailError.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2: // 用户输入密码不相同
                        // Marks both password fields of the email form as not matching.
                        passwordError.setText(R.string.account_password_same);
                        passwordError.setVisibility(View.VISIBLE);
                        confirmPasswordError.setText(R.string.account_password_same);
                        confirmPasswordError.setVisibility(View.VISIBLE);
                        break;
                    // Indexes 3, 4 and 5 (statuses "-203", "-202", "-216") show toasts for a
                    // server error, a parameter error and an over-long value.
                    case 3:
                        ToastUtil.show(activity, R.string.account_error_server);
                        break;
                    case 4:
                        ToastUtil.show(activity, R.string.account_error_param);
                        break;
                    case 5:
                        ToastUtil.show(activity, R.string.account_error_too_long);
                        break;
                    default:
                        ToastUtil.show(activity, R.string.account_register_fail);
                        break;
                }
            }
        } catch (Exception e) {
            // A parse failure is logged only, with no message shown to the user.
            Logger.e(e, tag + " parseResponse");
        }
    }

    /**
     * Signs in with the credentials just registered; any transport or HTTP error shows the generic
     * request-error toast.
     */
    private void autoLogin(String account, String password) {
        LoginLogic.loginByPassword(account, password, new StringCallback() {
            @Override
            public boolean validateReponse(Response response, int id) {
                response.code();
                return super.validateReponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e(e, tag + " autoLoginByPassword onError: ");
                ToastUtil.show(activity, R.string.account_request_error);
            }

            @Override
            public void onResponse(String response, int id) {
                handleLoginResponse(response);
            }
        });
    }

    /**
     * On status "1", the token in "data" is posted through StatusNotifier and the host activity is
     * finished after 500 ms; any other status shows the login-failure toast.
     */
    private void handleLoginResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            ToastUtil.show(activity, R.string.account_login_fail);
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            String status = json.optString("status");
            if ("1".equals(status)) {
                String token = json.optString("data");
                if (token != null) {
                    ToastUtil.showSuccess(activity, R.string.account_login_success);
                    StatusNotifier.getInstance().postMessage(token);
                    ActivityNavigator.finishDelayed(activity, 500);
                }
            } else {
                ToastUtil.show(activity, R.string.account_login_fail);
            }
        } catch (Exception e) {
            Logger.e(e, tag + " parseResponse");
        }
    }

    /**
     * Locks the captcha button and shows "60s" at once, before the first timer tick.
     */
    private void startCountdown() {
        getCaptchaButton.setEnabled(false);
        getCaptchaButton.setText("60s");

        // Cancels any earlier countdown so that only one task updates the button.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // The local reference lets the task cancel its own timer even after countdownTimer has
        // been replaced or cleared.
        final Timer timer = new Timer();
        countdownTimer = timer;
        // Runs on the timer's background thread at once and then every 1000 ms, so every change to
        // the button is posted to the main thread.
        countdownTimer.schedule(new TimerTask() {
            private int remaining = 60;

            @Override
            public void run() {
                // Copies the counter because remaining is decremented before the posted runnable
                // runs.
                final int shown = remaining;
                MainHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        getCaptchaButton.setText(shown + "s");
                    }
                });
                // Trace: the first tick shows 60 and leaves 59, and so on; the 61st tick shows 0
                // and leaves -1, which cancels the timer and restores the button after about 60
                // seconds.
                remaining--;
                if (remaining < 0) {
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
     * Shows the clear icon only while the input holds text, checked on every change; the icon's
     * initial visibility comes from the layout.
     */
    private void bindClearButton(ImageView clearIcon, EditText input) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearIcon.setVisibility(TextUtils.isEmpty(input.getText()) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which hides the icon again.
                input.setText("");
            }
        });
    }
}
