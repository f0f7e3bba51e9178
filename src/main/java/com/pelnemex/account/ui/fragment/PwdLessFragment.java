/*
 * Drives a password-less sign-in screen where the user enters a phone number or email with a
 * one-time code, or signs in through Google or Facebook. bindViews sets up the screen once, wiring
 * click listeners and text watchers. The phoneLoginMode flag, set by the two tabs, decides whether
 * the get-code and login buttons take the phone path or the email path. Each request goes through
 * LoginLogic with a StringCallback that records the HTTP status so onError can pick a message; a
 * granted code starts a countdown on the get-code button, and handleLoginResponse parses the login
 * reply. Third-party results come back through the AuthCallbackManager listener, and user actions
 * and outcomes are sent as Gson-serialized events to LogRecordManager.
 */
package com.pelnemex.account.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.core.account.AccountConfig;
import com.paroz.barnert.R;
import app.events.EventSink;
import app.notifiers.EventNotifier;
import app.notifiers.StatusNotifier;
import app.login.nav.ActivityNavigator;
import app.login.nav.CountryCodes;
import app.auth.callback.AuthCallbackManager;
import app.auth.FacebookLoginHelper;
import app.auth.GoogleLoginHelper;
import app.constant.ClickThrottle;
import app.common.MainHandler;
import app.common.StringMatchUtil;
import app.core.common.net.NetworkUtil;
import app.common.util.ToastUtil;
import app.core.logrecord.LogRecordManager;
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
 * Built only through the no-argument constructor, so it carries no argument bundle, and it must be
 * hosted by AccountLoginActivity because onCreate casts its activity to that type.
 */
public class PwdLessFragment extends Fragment {

    private View rootView;
    private LinearLayout countryCodeLayout;
    private TextView countryCodeText;
    private EditText phoneInput, captchaInput, emailInput;
    private TextView errorText, captchaErrorText, getCaptchaButton, loginButton, policyText;
    private ImageView policyCheckBox, facebookIcon, googleIcon;
    private RelativeLayout phoneLayout, emailLayout;
    private TextView phoneTab, emailTab;
    private ImageView clearPhoneIcon, clearEmailIcon;
    private ConstraintLayout loadingLayout;
    private ImageView loadingImage;
    private Animation loadingAnimation;
    /**
     * Set once in onCreate and used as the Context for toasts, the network check and navigation.
     */
    private AccountLoginActivity loginActivity;
    private String logTag = "PwdLessFragment";
    /**
     * Static, so one countdown is shared by every instance of this fragment; destroying any
     * instance cancels it.
     */
    private static Timer countdownTimer;
    /**
     * Read by the get-code, login and policy listeners and the captcha watcher to choose between
     * the phone and email paths.
     */
    private boolean phoneLoginMode = true; // true for phone mode, false for email mode
    /**
     * Background resource from AccountConfig, cached in bindViews so the policy listener can apply
     * it again; 0 means no custom background.
     */
    private int loginButtonBackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host activity is not an AccountLoginActivity, and
        // assumes the fragment is already attached.
        loginActivity = (AccountLoginActivity) getActivity();
        // Loaded here, before any view exists, so showLoading and hideLoading can rely on it once
        // the view is bound.
        loadingAnimation = AnimationUtils.loadAnimation(loginActivity, R.anim.account_refresh_circle);
        // Registered before the view is inflated, which is why the observer checks countryCodeText
        // for null before using it.
        EventNotifier.getInstance().addObserver(loginStateObserver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with a null parent, so the container is not used as its root.
        rootView = inflater.inflate(R.layout.layout_account_login_less_pwd, null);
        // Views must be bound first, because showPhoneLogin reads the tabs, both layouts and
        // errorText.
        bindViews(rootView);
        showPhoneLogin();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Removes the observer from the EventNotifier singleton so it no longer calls into this
        // fragment after destruction.
        EventNotifier.getInstance().deleteObserver(loginStateObserver);
        // Cancelling the static timer also stops a countdown that another instance of this
        // fragment started.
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Treats every EventNotifier argument as a String country code and shows it; any other
     * argument type throws ClassCastException. Notifications that arrive before the view exists
     * are dropped.
     */
    private Observer loginStateObserver = new Observer() {
        @Override
        public void update(Observable observable, Object obj) {
            if (countryCodeText != null) {
                String countryCode = (String) obj;
                countryCodeText.setText(countryCode);
            }
        }
    };

    private View.OnClickListener phoneTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPhoneLogin();
        }
    };

    private View.OnClickListener emailTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showEmailLogin();
        }
    };

    /**
     * Opens the country picker and passes the code currently shown under the "default_key" extra.
     */
    private View.OnClickListener countryCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(loginActivity, AccountCountryAreaActivity.class);
            intent.putExtra("default_key", countryCodeText.getText());
            ActivityNavigator.startWithAnimation(loginActivity, intent);
        }
    };

    /**
     * The request event is sent after the request method returns, whether or not that method got
     * past its input checks.
     */
    private View.OnClickListener getCaptchaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (phoneLoginMode) {
                requestPhoneCaptcha();
                reportCaptchaRequest("phone");
            } else {
                requestEmailCaptcha();
                reportCaptchaRequest("email");
            }
        }
    };

    /**
     * The click event is sent first, so it is recorded even when loginWithPhone or loginWithEmail
     * stops at a check.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (phoneLoginMode) {
                reportLoginClick("phone");
                loginWithPhone();
            } else {
                reportLoginClick("email");
                loginWithEmail();
            }
        }
    };

    /**
     * Flips the box and, if both the captcha and the current mode's field are filled, enables the
     * login button and applies the custom background. Unticking leaves the button as it is; both
     * login methods check the box again before sending.
     */
    private View.OnClickListener policyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            policyCheckBox.setSelected(!policyCheckBox.isSelected());
            if (phoneLoginMode) {
                if(!TextUtils.isEmpty(captchaInput.getText().toString()) && !TextUtils.isEmpty(phoneInput.getText().toString())){
                    loginButton.setEnabled(true);
                    if (loginButtonBackground != 0){
                        loginButton.setBackgroundResource(loginButtonBackground);
                    }
                }
            } else {
                if(!TextUtils.isEmpty(captchaInput.getText().toString()) && !TextUtils.isEmpty(emailInput.getText().toString())){
                    loginButton.setEnabled(true);
                    if (loginButtonBackground != 0){
                        loginButton.setBackgroundResource(loginButtonBackground);
                    }
                }
            }
        }
    };

    private View.OnClickListener googleLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click that ClickThrottle reports as too fast is ignored, so no second sign-in
            // starts.
            if (ClickThrottle.isFastClick()) {
                return;
            }
            GoogleLoginHelper.getInstance().signIn(getActivity(), 100);
            reportThirdPartyLogin("Google");
        }
    };

    /**
     * Same throttle as the Google listener; the outcome comes back through the AuthCallbackManager
     * listener registered in bindViews.
     */
    private View.OnClickListener facebookLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            FacebookLoginHelper.getInstance().login(getActivity());
            reportThirdPartyLogin("Facebook");

        }
    };

    /**
     * The selected tab is disabled so tapping it again does nothing. The captcha field is shared
     * and keeps its text, and the login button's enabled state is not recomputed here.
     */
    private void showEmailLogin() {
        phoneLoginMode = false;
        phoneTab.setSelected(false);
        phoneTab.setEnabled(true);
        emailTab.setSelected(true);
        emailTab.setEnabled(false);
        phoneLayout.setVisibility(View.GONE);
        emailLayout.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirror of showEmailLogin; it is also the initial mode set from onCreateView.
     */
    private void showPhoneLogin() {
        phoneLoginMode = true;
        phoneTab.setSelected(true);
        phoneTab.setEnabled(false);
        emailTab.setSelected(false);
        emailTab.setEnabled(true);
        phoneLayout.setVisibility(View.VISIBLE);
        emailLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.INVISIBLE);
    }

    /**
     * Checks run in a fixed order and the first failure returns before any request: policy box,
     * email empty, email format, captcha empty, then network. errorText is hidden only after the
     * email has passed.
     */
    private void loginWithEmail() {
        String email = emailInput.getText().toString();
        String captcha = captchaInput.getText().toString();

        if (!policyCheckBox.isSelected()) {
            ToastUtil.showText(getContext(), getString(R.string.key_privacyToast));
            return;
        }
        if (TextUtils.isEmpty(email)) {
            errorText.setText(R.string.account_email_empty);
            errorText.setVisibility(View.VISIBLE);
            return;
        } else if (!StringMatchUtil.isEmail(email)) {
            errorText.setText(R.string.account_email_illegal);
            errorText.setVisibility(View.VISIBLE);
            return;
        }
        errorText.setVisibility(View.INVISIBLE);

        if (TextUtils.isEmpty(captcha)) {
            captchaErrorText.setText(R.string.account_captcha_empty);
            captchaErrorText.setVisibility(View.VISIBLE);
            return;
        }
        captchaErrorText.setVisibility(View.INVISIBLE);
        if (!NetworkUtil.isNetworkAvailable(loginActivity)) {
            ToastUtil.show(loginActivity, R.string.account_not_net);
            return;
        }
        // The anonymous callback keeps the HTTP status of its own request, so overlapping requests
        // each see their own code.
        LoginLogic.loginByEmail(email, captcha, new StringCallback() {
            // Set only in validateReponse. If it does not run before the error branch, it stays 0,
            // which falls to the default toast and is reported as "0".
            private int statusCode;

            @Override
            public boolean validateReponse(Response response, int id) {
                statusCode = response.code();
                return super.validateReponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e(e, logTag + " login onError: ");
                switch (statusCode) {
                    case 409:
                        captchaErrorText.setText(R.string.account_captcha_error);
                        captchaErrorText.setVisibility(View.VISIBLE);
                        break;
                    case 429:
                        captchaErrorText.setText(R.string.account_captcha_count);
                        captchaErrorText.setVisibility(View.VISIBLE);
                        reportCaptchaOutOfLimit("email");
                        break;
                    default:
                        ToastUtil.show(loginActivity, R.string.account_request_error);
                        break;
                }
                reportLoginFailed("email", String.valueOf(statusCode));
            }

            @Override
            public void onResponse(String response, int id) {
                handleLoginResponse(response);
                reportLoginSuccess("email");
            }
        });
    }

    /**
     * Same check order as loginWithEmail, except that the phone number is checked with
     * isPhoneNumber; the country code shown on screen is sent as is.
     */
    private void loginWithPhone() {
        String countryCode = countryCodeText.getText().toString();
        String phone = phoneInput.getText().toString();
        String captcha = captchaInput.getText().toString();

        if (!policyCheckBox.isSelected()) {
            ToastUtil.show(getContext(), getString(R.string.key_privacyToast));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            errorText.setText(R.string.account_phone_empty);
            errorText.setVisibility(View.VISIBLE);
            return;
        } else if (!StringMatchUtil.isPhoneNumber(phone)) {
            errorText.setText(R.string.account_phone_illegal);
            errorText.setVisibility(View.VISIBLE);
            return;
        }
        errorText.setVisibility(View.INVISIBLE);

        if (TextUtils.isEmpty(captcha)) {
            captchaErrorText.setText(R.string.account_captcha_empty);
            captchaErrorText.setVisibility(View.VISIBLE);
            return;
        }
        captchaErrorText.setVisibility(View.INVISIBLE);
        if (!NetworkUtil.isNetworkAvailable(loginActivity)) {
            ToastUtil.show(loginActivity, R.string.account_not_net);
            return;
        }
        // Each callback has its own statusCode field, which starts at 0 until validateReponse
        // records the HTTP code.
        LoginLogic.loginByPhone(countryCode, phone, captcha, new StringCallback() {
            private int statusCode;

            @Override
            public boolean validateReponse(Response response, int id) {
                statusCode = response.code();
                return super.validateReponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e(e, logTag + " login onError: ");
                // Same mapping as the email path, except that the 429 case here sends no
                // out-of-limit event.
                switch (statusCode) {
                    case 409:
                        captchaErrorText.setText(R.string.account_captcha_error);
                        captchaErrorText.setVisibility(View.VISIBLE);
                        break;
                    case 429:
                        captchaErrorText.setText(R.string.account_captcha_count);
                        captchaErrorText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        ToastUtil.show(loginActivity, R.string.account_request_error);
                        break;
                }
                reportLoginFailed("phone", String.valueOf(statusCode));
            }

            @Override
            public void onResponse(String response, int id) {
                handleLoginResponse(response);
                reportLoginSuccess("phone");
            }
        });
    }

    /**
     * Called from the AuthCallbackManager listener when a third-party sign-in succeeds or fails.
     */
    private void hideLoading() {
        // Acts only while loadingAnimation is set. Calling it twice is harmless.
        if (loadingLayout != null && loadingImage != null){
            if(loadingAnimation != null){
                loadingAnimation.reset();
                loadingImage.clearAnimation();
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    private void startCountdown() {
        // The button is disabled and shows "60s" at once, so the user sees the countdown before
        // the first tick is posted.
        getCaptchaButton.setEnabled(false);
        getCaptchaButton.setText("60s");

        // Any earlier countdown is cancelled first, so two tasks never write to the button at the
        // same time.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        // The task cancels this local reference, not the static field, so it stops its own timer
        // even if countdownTimer has since been replaced or set to null.
        final Timer timer = new Timer();
        countdownTimer = timer;
        // The first tick runs at once, then once per 1000 ms. secondsLeft counts 60 down to 0 over
        // 61 ticks. The tick that drops it to -1 cancels the timer, so the button comes back after
        // about 60 s. Ticks run on the timer thread, so every UI change is posted to the main
        // handler.
        countdownTimer.schedule(new TimerTask() {
            private int secondsLeft = 60;

            @Override
            public void run() {
                // The value is copied into a final local because secondsLeft is decremented before
                // the posted Runnable runs; e.g. the first tick posts "60s" while secondsLeft is
                // already 59.
                final int shown = secondsLeft;
                MainHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        getCaptchaButton.setText(shown + "s");
                    }
                });
                secondsLeft--;
                if (secondsLeft < 0) {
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
     * Validates the email like loginWithEmail but skips the policy and captcha checks. The
     * countdown starts only when the server replies successfully, so after an error the get-code
     * button stays usable.
     */
    private void requestEmailCaptcha() {
        String email = emailInput.getText().toString();
        if (TextUtils.isEmpty(email)) {
            errorText.setText(R.string.account_email_empty);
            errorText.setVisibility(View.VISIBLE);
            return;
        } else if (!StringMatchUtil.isEmail(email)) {
            errorText.setText(R.string.account_email_illegal);
            errorText.setVisibility(View.VISIBLE);
            return;
        }
        errorText.setVisibility(View.INVISIBLE);
        if (!NetworkUtil.isNetworkAvailable(loginActivity)) {
            ToastUtil.show(loginActivity, R.string.account_not_net);
            return;
        }
        LoginLogic.sendEmailCaptcha(email, LoginLogic.SceneType.login, new StringCallback() {
            private int statusCode;

            @Override
            public boolean validateReponse(Response response, int id) {
                statusCode = response.code();
                return super.validateReponse(response, id);
            }

            // Only a recorded 429 gets the captcha-count text; every other failure, including a
            // status of 0, shows the generic request-error toast.
            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e(e, logTag + " getPhoneCaptcha onError: ");
                if (statusCode == 429) {
                    captchaErrorText.setText(R.string.account_captcha_count);
                    captchaErrorText.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.show(loginActivity, R.string.account_request_error);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                startCountdown();
                Logger.d(logTag, "getPhoneCaptcha response: " + response);
            }
        });
    }

    /**
     * Phone counterpart of requestEmailCaptcha, using the same validation steps as loginWithPhone.
     */
    private void requestPhoneCaptcha() {
        String countryCode = countryCodeText.getText().toString();
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            errorText.setText(R.string.account_phone_empty);
            errorText.setVisibility(View.VISIBLE);
            return;
        } else if (!StringMatchUtil.isPhoneNumber(phone)) {
            errorText.setText(R.string.account_phone_illegal);
            errorText.setVisibility(View.VISIBLE);
            return;
        }
        errorText.setVisibility(View.INVISIBLE);
        if (!NetworkUtil.isNetworkAvailable(loginActivity)) {
            ToastUtil.show(loginActivity, R.string.account_not_net);
            return;
        }
        LoginLogic.sendPhoneCaptcha(countryCode, phone, LoginLogic.SceneType.login, new StringCallback() {
            private int statusCode;

            @Override
            public boolean validateReponse(Response response, int id) {
                statusCode = response.code();
                return super.validateReponse(response, id);
            }

            // Like the email version, but a 429 here also sends the out-of-limit event.
            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.e(e, logTag + " getPhoneCaptcha onError: " + statusCode);
                if (statusCode == 429) {
                    captchaErrorText.setText(R.string.account_captcha_count);
                    captchaErrorText.setVisibility(View.VISIBLE);
                    reportCaptchaOutOfLimit("phone");
                } else {
                    ToastUtil.show(loginActivity, R.string.account_request_error);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                startCountdown();
                Logger.d(logTag, "getPhoneCaptcha response: " + response);
            }
        });
    }

    /**
     * Returns a fresh instance with no arguments; all state is built in onCreate and onCreateView.
     */
    public static Fragment newInstance() {
        return new PwdLessFragment();
    }

    /**
     * Called from the third-party listener's onStart; the animation is reset and cleared before
     * starting so repeated calls restart it from the beginning.
     */
    private void showLoading() {
        // Needs the animation reference; if it is missing, nothing is shown.
        if (loadingLayout != null && loadingImage != null && loadingAnimation != null){
            loadingLayout.setVisibility(View.VISIBLE);
            loadingAnimation.reset();
            loadingImage.clearAnimation();
            loadingImage.startAnimation(loadingAnimation);
        }
    }

    /**
     * Must run before any listener fires, because every handler reads the fields assigned here.
     * Both error labels start hidden and the login button starts disabled until the watchers see
     * both required fields filled.
     */
    private void bindViews(View view) {
        phoneTab = view.findViewById(R.id.tv_tab_phone);
        emailTab = view.findViewById(R.id.tv_tab_email);
        LinearLayout llPhone = view.findViewById(R.id.ll_phone);
        phoneLayout = view.findViewById(R.id.rl_phone);
        emailLayout = view.findViewById(R.id.rl_email);
        countryCodeLayout = view.findViewById(R.id.ll_country_code);
        countryCodeText = view.findViewById(R.id.tv_country_code);
        phoneInput = view.findViewById(R.id.et_phone);
        emailInput = view.findViewById(R.id.et_email);
        errorText = view.findViewById(R.id.tv_phone_error);
        captchaInput = view.findViewById(R.id.et_captcha);
        captchaErrorText = view.findViewById(R.id.tv_captcha_error);
        getCaptchaButton = view.findViewById(R.id.tv_get);
        loginButton = view.findViewById(R.id.tv_login);
        LinearLayout llPolicy = view.findViewById(R.id.ll_policy);
        policyCheckBox = view.findViewById(R.id.iv_check_box);
        policyText = view.findViewById(R.id.tv_policy);
        clearPhoneIcon = view.findViewById(R.id.iv_clear_phone_icon);
        clearEmailIcon = view.findViewById(R.id.iv_clear_email_icon);
        facebookIcon = view.findViewById(R.id.iv_facebook);
        googleIcon = view.findViewById(R.id.iv_google);
        loadingLayout = view.findViewById(R.id.cl_loading);
        loadingImage = view.findViewById(R.id.iv_loading);

        errorText.setVisibility(View.INVISIBLE);
        captchaErrorText.setVisibility(View.INVISIBLE);

        // The clear icons are wired before the login watchers, so for a change of text the icon
        // watcher is registered first.
        bindClearButton(clearPhoneIcon, phoneInput);
        bindClearButton(clearEmailIcon, emailInput);

        phoneTab.setOnClickListener(phoneTabClickListener);
        emailTab.setOnClickListener(emailTabClickListener);
        countryCodeLayout.setOnClickListener(countryCodeClickListener);
        getCaptchaButton.setOnClickListener(getCaptchaClickListener);
        loginButton.setOnClickListener(loginClickListener);
        loginButton.setEnabled(false);
        policyCheckBox.setOnClickListener(policyClickListener);
        facebookIcon.setOnClickListener(facebookLoginClickListener);
        googleIcon.setOnClickListener(googleLoginClickListener);

        // Each field gets the default typeface and a transformation method that displays its text
        // in plain form.
        phoneInput.setTypeface(Typeface.DEFAULT);
        phoneInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        emailInput.setTypeface(Typeface.DEFAULT);
        emailInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        captchaInput.setTypeface(Typeface.DEFAULT);
        captchaInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Uses the current mode to pick the companion field. Example in phone mode: captcha
            // "1234" with an empty phone disables the button; typing one digit into the phone
            // field then enables it through the phone watcher.
            @Override
            public void afterTextChanged(Editable s) {
                if (phoneLoginMode) {
                    if(s != null && !TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(phoneInput.getText().toString())){
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }
                } else {
                    if(s != null && !TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(emailInput.getText().toString())){
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }
                }
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Checks only the phone field against the captcha, whatever the current mode; this
            // watcher changes only the enabled state, not the background.
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(captchaInput.getText().toString())) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Email counterpart of the phone watcher: both the email and the captcha must be
                // non-empty.
                if (s != null && !TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(captchaInput.getText().toString())) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });

        // The initial code comes from CountryCodes; later codes arrive through loginStateObserver.
        countryCodeText.setText(CountryCodes.getCurrentCode());
        TermsDialog.setTermsText(getActivity(), policyText);

        // A value of 0 keeps the layout's own background; any other value is applied here and
        // cached for the policy listener.
        int btnBackground = AccountConfig.getInstance().getButtonBackgroundRes();
        loginButtonBackground = btnBackground;
        if (btnBackground != 0) {
            loginButton.setBackgroundResource(btnBackground);
        }
        // Registers this fragment's handlers on the shared AuthCallbackManager. onStart shows the
        // spinner, and both outcomes hide it and send an event.
        AuthCallbackManager.getInstance().setListener(new AuthCallbackManager.Listener() {
            @Override
            public void onSuccess(String type, String token) {
                // The token string is passed to handleLoginResponse, so it is parsed as the same
                // JSON reply a code login returns.
                handleLoginResponse(token);
                hideLoading();
                reportLoginSuccess(type);
            }

            @Override
            public void onFailure(String type, String error) {
                String failMsg =  getString(R.string.account_login_fail);
                // The error text is appended only when it contains no lowercase "e"; e.g. error
                // "7" gives the fail message followed by "7", while any text with an "e" gets the
                // bare message.
                if (!error.contains("e")) {
                    failMsg += error;
                }
                ToastUtil.show(getContext(), failMsg);
                hideLoading();
                reportLoginFailed(type, error);
            }

            @Override
            public void onStart() {
                showLoading();
            }
        });
    }

    /**
     * Every reporter follows the same pattern: build a payload list, name an EventSink, serialize
     * it with Gson and hand the JSON to the "LogRecord" entry of LogRecordManager.
     */
    private void reportCaptchaRequest(String type) {
        List<EventSink.Payload> payloadList = new ArrayList();
        EventSink.Payload payload = new EventSink.Payload("__VerificationType__", type);
        payloadList.add(payload);
        EventSink eventSink = new EventSink();
        eventSink.notifyName("click_pwdlessLoginPage_getVerificationCode");
        eventSink.notifyItems(payloadList);
        String s = new Gson().toJson(eventSink);
        LogRecordManager.getInstance().with("LogRecord").setValue(s);
    }

    private void reportLoginSuccess(String type) {
        List<EventSink.Payload> payloadList = new ArrayList();
        EventSink.Payload payload = new EventSink.Payload("__loginMethod__", type);
        payloadList.add(payload);
        EventSink build = new EventSink();
        build.notifyName("loginSuccessfully");
        build.notifyItems(payloadList);
        String s = new Gson().toJson(build);
        // Unlike the other reporters, this one uses setValueDelayed with a delay of 3000.
        LogRecordManager.getInstance().with("LogRecord").setValueDelayed(s, 3000);
    }

    private void reportLoginClick(String type) {
        List<EventSink.Payload> payloadList = new ArrayList();
        EventSink.Payload payload = new EventSink.Payload("__loginMethod__", type);
        payloadList.add(payload);
        EventSink build = new EventSink();
        build.notifyName("click_login");
        build.notifyItems(payloadList);
        String s = new Gson().toJson(build);
        LogRecordManager.getInstance().with("LogRecord").setValue(s);
    }

    /**
     * An empty body shows the login-fail toast and sends no event. A "status" of "1" posts the
     * "data" string to StatusNotifier after a success toast. Any other status shows either the
     * captcha-error text (for "-206") or the fail toast, and then reports that status; e.g.
     * {"status":"-206"} reports "-206". A body that is not JSON is only logged.
     */
    private void handleLoginResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            ToastUtil.show(loginActivity, R.string.account_login_fail);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optString returns an empty string when "status" is missing, which falls into the
            // failure branch and is reported as "".
            String status = jsonObject.optString("status");
            if ("1".equals(status)) {
                String accessToken = jsonObject.optString("data");
                if (accessToken != null) {
                    ToastUtil.show(loginActivity, R.string.account_login_success);
                    StatusNotifier.getInstance().postMessage(accessToken);
                }
            } else {
                switch (status) {
                    case "-206":
                        captchaErrorText.setText(R.string.account_captcha_error);
                        captchaErrorText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        ToastUtil.show(loginActivity, R.string.account_login_fail);
                        break;
                }
                reportCaptchaFailed(status);
            }
        } catch (Exception e) {
            Logger.e(e, logTag + " parseResponse");
        }
    }

    /**
     * Sent for login replies whose status is not "1", with that status as the cause.
     */
    private void reportCaptchaFailed(String cause) {
        List<EventSink.Payload> payloadList = new ArrayList();
        EventSink.Payload payload = new EventSink.Payload("__causeOfFailure__", cause);
        payloadList.add(payload);
        EventSink eventSink = new EventSink();
        eventSink.notifyName("click_pwdlessLoginPage_getVerificationCodeFailed");
        eventSink.notifyItems(payloadList);
        String s = new Gson().toJson(eventSink);
        LogRecordManager.getInstance().with("LogRecord").setValue(s);
    }

    private void reportCaptchaOutOfLimit(String type) {
        List<EventSink.Payload> payloadList = new ArrayList();
        EventSink.Payload payload = new EventSink.Payload("__VerificationType__", type);
        payloadList.add(payload);
        EventSink eventSink = new EventSink();
        eventSink.notifyName("click_pwdlessLoginPage_getVerificationCode_outOfLimit");
        eventSink.notifyItems(payloadList);
        String s = new Gson().toJson(eventSink);
        LogRecordManager.getInstance().with("LogRecord").setValue(s);
    }

    /**
     * The icon is shown or hidden from onTextChanged as the text becomes non-empty or empty; until
     * the first change it keeps the visibility set by the layout. Tapping it clears the field,
     * which also fires the field's other watchers and so disables the login button.
     */
    private void bindClearButton(final ImageView clearIcon, EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (TextUtils.isEmpty(editText.getText())) {
                    clearIcon.setVisibility(View.GONE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
    }

    /**
     * Carries two payloads, method and cause; code logins pass the HTTP status as text, and
     * third-party logins pass the error string unchanged.
     */
    private void reportLoginFailed(String type, String cause) {
        List<EventSink.Payload> payloadList = new ArrayList();
        EventSink.Payload payload = new EventSink.Payload("__loginMethod__", type);
        payloadList.add(payload);
        EventSink.Payload payload2 = new EventSink.Payload("__causeOfFailure__", cause);
        payloadList.add(payload2);
        EventSink eventSink = new EventSink();
        eventSink.notifyName("loginFailed");
        eventSink.notifyItems(payloadList);
        String s = new Gson().toJson(eventSink);
        LogRecordManager.getInstance().with("LogRecord").setValue(s);
    }

    /**
     * Sent when a third-party button passes the throttle, before any result is known.
     */
    private void reportThirdPartyLogin(String s) {
        List<EventSink.Payload> payloadList = new ArrayList();
        EventSink.Payload payload = new EventSink.Payload("__loginMethod__", s);
        payloadList.add(payload);
        EventSink eventSink = new EventSink();
        eventSink.notifyName("click_thirdPartyLogin");
        eventSink.notifyItems(payloadList);
        String s1 = new Gson().toJson(eventSink);
        LogRecordManager.getInstance().with("LogRecord").setValue(s1);
    }
}
