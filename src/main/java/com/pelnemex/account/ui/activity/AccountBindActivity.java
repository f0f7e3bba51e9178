/*
 * Screen that binds a phone number or an email address to a signed-in account using a verification
 * code. The intent supplies the mode, the user id and the API token, and a flag set in onCreate
 * sends the get-code and bind buttons to the phone or email variants. Getting a code starts a
 * shared 60-second countdown and calls LoginLogic. Binding validates the input and calls
 * ContactBindLogic, and handleBindResponse parses a success or 4xx reply. A country code broadcast
 * through EventNotifier fills the country-code field while the screen is alive.
 */
package com.pelnemex.account.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.core.account.AccountConfig;
import com.paroz.barnert.R;
import app.notifiers.EventNotifier;
import app.notifiers.NoticeCenter;
import app.login.nav.ActivityNavigator;
import com.pelnemex.lightpdf.tools.StatusBarUtil;
import app.ui.titlebar.TitleBarHolder;
import app.common.MainHandler;
import app.common.StringMatchUtil;
import app.core.common.net.NetworkUtil;
import app.common.util.ToastUtil;

import com.zhy.http.okhttp.callback.StringCallback;

import com.pelnemex.account.logic.ContactBindLogic;
import com.pelnemex.account.logic.LoginLogic;
import com.pelnemex.common.logger.Logger;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AccountBindActivity extends AppCompatActivity {
    /**
     * Holds this same activity, set in onCreate, so listeners and callbacks can use it as a
     * Context.
     */
    private AccountBindActivity context;

    private TitleBarHolder titleBar;

    private TextView bindTipView;

    private LinearLayout phoneLayout;
    private LinearLayout countryCodeLayout;
    private TextView countryCodeView;
    private EditText phoneEdit;
    private EditText emailEdit;
    private TextView phoneErrorView;

    private EditText captchaEdit;
    private TextView captchaErrorView;
    private TextView captchaGetView;

    private TextView bindView;

    /**
     * Static, so every instance shares one countdown; startCountdown and onDestroy both cancel and
     * clear it.
     */
    private static Timer captchaTimer;

    /**
     * userId and apiToken come from the intent and are checked for emptiness before any bind
     * request, which stops with a request-error toast if either is missing.
     */
    private String userId;
    private String apiToken;

    private String tag = "AccountBindActivity";

    /**
     * Read from the bind_phone extra in onCreate; both the get-code and bind listeners branch on
     * it.
     */
    private boolean bindPhone = true; // 默认是绑定手机号码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_bind);
        context = this;
        Intent intent = getIntent();
        bindPhone = intent.getBooleanExtra("bind_phone", true);
        userId = intent.getStringExtra("user_id");
        apiToken = intent.getStringExtra("api_token");
        // The observer is added before initViews runs, which is why it checks countryCodeView for
        // null.
        EventNotifier.getInstance().addObserver(localeObserver);
        initViews();
        // The mode is applied after initViews because both switch methods write to views that
        // initViews looks up.
        if (bindPhone) {
            switchToPhoneBind();
        } else {
            switchToEmailBind();
        }
    }

    @Override
    protected void onDestroy() {
        EventNotifier.getInstance().deleteObserver(localeObserver);
        // Cancelling here ends the Timer's thread, so no further ticks post updates for this
        // screen.
        if (captchaTimer != null) {
            captchaTimer.cancel();
            captchaTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Disables the get-code button, counts down once per second from 60s to 0s, and then restores
     * the button. The task runs at once and then every 1000 ms. The first tick shows 60s and
     * leaves seconds at 59, and the tick that shows 0s leaves it at -1 and ends the timer, so 61
     * ticks span about 60 seconds.
     */
    private void startCountdown() {
        captchaGetView.setEnabled(false);
        captchaGetView.setText("60s");
        // Any earlier countdown is cancelled first so two timers never write to the same button.
        if (captchaTimer != null) {
            captchaTimer.cancel();
            captchaTimer = null;
        }
        // A local final copy lets the task cancel its own Timer even after captchaTimer is
        // replaced or cleared.
        final Timer timer = new Timer();
        captchaTimer = timer;
        captchaTimer.schedule(new TimerTask() {
            private int seconds = 60;

            @Override
            public void run() {
                // The value is copied before the decrement so the posted update shows this tick's
                // number rather than the next one.
                final int shown = seconds;
                MainHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        captchaGetView.setText(shown + "s");
                    }
                });
                seconds--;
                // The timer and its thread end, and the button is re-enabled on the main thread.
                if (seconds < 0) {
                    timer.cancel();
                    MainHandler.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            captchaGetView.setEnabled(true);
                            captchaGetView.setText(R.string.account_get);
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    private void closePage() {
        ActivityNavigator.finishWithAnimation(this);
    }

    /**
     * Shows a short toast near the top, offset by a quarter of the window height, e.g. 500 px down
     * on a 2000 px tall window.
     */
    private void showToast(int stringResId) {
        String message = getString(stringResId);
        int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
        Toast toast = Toast.makeText(AccountBindActivity.this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, windowHeight / 4);
        toast.show();
    }

    /**
     * Checks the phone for emptiness, then format, then network, and stops with a toast at the
     * first failure. Only after all three pass does it start the countdown and ask LoginLogic for
     * a code with the login scene. The button stays disabled for the whole countdown, whatever the
     * request returns.
     */
    private void requestPhoneCaptcha() {
        String countryCode = countryCodeView.getText().toString();
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.account_phone_empty);
            return;
        }
        if (!StringMatchUtil.isPhoneNumber(phone)) {
            showToast(R.string.account_phone_illegal);
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            showToast(R.string.account_not_net);
            return;
        }

        startCountdown();

        LoginLogic.sendPhoneCaptcha(countryCode, phone, LoginLogic.SceneType.login, new StringCallback() {
            private int statusCode;

            @Override
            public boolean validateReponse(Response response, int id) {
                statusCode = response.code();
                return super.validateReponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.error(e, tag + " getPhoneCaptcha onError: " + statusCode);
                // Status 429 (Too Many Requests) shows the captcha-count message under the captcha
                // field, and every other failure gets a generic error toast.
                if (statusCode != 429) {
                    ToastUtil.show(context, R.string.account_request_error);
                } else {
                    captchaErrorView.setText(R.string.account_captcha_count);
                    captchaErrorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.info(tag, "getPhoneCaptcha response: " + response);
            }
        });
    }

    /**
     * Email counterpart of requestPhoneCaptcha, with the same validation order, countdown and 429
     * handling.
     */
    private void requestEmailCaptcha() {
        String email = emailEdit.getText().toString();
        if (TextUtils.isEmpty(email)) {
            showToast(R.string.account_email_empty);
            return;
        }
        if (!StringMatchUtil.isEmail(email)) {
            showToast(R.string.account_email_illegal);
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            showToast(R.string.account_not_net);
            return;
        }

        startCountdown();

        LoginLogic.sendEmailCaptcha(email, LoginLogic.SceneType.login, new StringCallback() {
            private int statusCode;

            @Override
            public boolean validateReponse(Response response, int id) {
                statusCode = response.code();
                return super.validateReponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.error(e, tag + " getEmailCaptcha onError: ");
                if (statusCode != 429) {
                    ToastUtil.show(context, R.string.account_request_error);
                } else {
                    captchaErrorView.setText(R.string.account_captcha_count);
                    captchaErrorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.info(tag, "getEmailCaptcha response: " + response);
            }
        });
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closePage();
        }
    };

    private View.OnClickListener countryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, AccountCountryAreaActivity.class);
            intent.putExtra("default_key", countryCodeView.getText());
            ActivityNavigator.startWithAnimation(context, intent);
        }
    };

    private View.OnClickListener captchaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The mode flag is read at click time, so both listeners follow whichever switch
            // method ran last.
            if (bindPhone) {
                requestPhoneCaptcha();
            } else {
                requestEmailCaptcha();
            }
        }
    };

    private View.OnClickListener bindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bindPhone) {
                bindByPhone();
            } else {
                bindByEmail();
            }
        }
    };

    /**
     * Receives broadcasts from EventNotifier and casts each payload to a String country code, so a
     * payload of another type throws ClassCastException here.
     */
    private Observer localeObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (countryCodeView != null) {
                String countryCode = (String) data;
                countryCodeView.setText(countryCode);
            }
        }
    };

    /**
     * Looks up every view the other methods use and wires the back, country, get-code and bind
     * clicks, so it must run before any switch or request method.
     */
    private void initViews() {
        StatusBarUtil.setLightMode(this, true);
        titleBar = TitleBarHolder.create(findViewById(R.id.rl_title_layout));
        titleBar.leftIcon.setOnClickListener(backClickListener);
        titleBar.titleText.setVisibility(View.VISIBLE);
        titleBar.rightText.setVisibility(View.INVISIBLE);

        bindTipView = findViewById(R.id.tv_bind_tip);

        phoneLayout = findViewById(R.id.ll_phone);
        countryCodeLayout = findViewById(R.id.ll_country_code);
        countryCodeView = findViewById(R.id.tv_country_code);
        phoneEdit = findViewById(R.id.et_phone);
        emailEdit = findViewById(R.id.et_email);

        phoneErrorView = findViewById(R.id.tv_phone_error);

        captchaEdit = findViewById(R.id.et_captcha);
        captchaErrorView = findViewById(R.id.tv_captcha_error);
        captchaGetView = findViewById(R.id.tv_captcha_get);

        bindView = findViewById(R.id.tv_bind);

        // Error labels start INVISIBLE rather than GONE, so the layout keeps their space and does
        // not shift when they appear.
        phoneErrorView.setVisibility(View.INVISIBLE);
        captchaErrorView.setVisibility(View.INVISIBLE);

        countryCodeLayout.setOnClickListener(countryClickListener);
        captchaGetView.setOnClickListener(captchaClickListener);
        bindView.setOnClickListener(bindClickListener);

        // A zero resource id means no custom background, and the layout's own background is kept.
        int buttonBackgroundResId = AccountConfig.getInstance().getButtonBackground();
        if (buttonBackgroundResId != 0) {
            captchaGetView.setBackgroundResource(buttonBackgroundResId);
            bindView.setBackgroundResource(buttonBackgroundResId);
        }
    }

    /**
     * Hides the whole phone row, country code included, and shows the email field. The phone error
     * label is hidden again because it belongs to the other mode.
     */
    private void switchToEmailBind() {
        bindPhone = false;
        titleBar.titleText.setText(R.string.account_bind_email);
        bindTipView.setText(R.string.account_bind_email_risk);

        phoneLayout.setVisibility(View.GONE);
        emailEdit.setVisibility(View.VISIBLE);
        phoneErrorView.setVisibility(View.INVISIBLE);
    }

    /**
     * Does the reverse of switchToEmailBind: it shows the phone row and hides the email field.
     */
    private void switchToPhoneBind() {
        bindPhone = true;
        titleBar.titleText.setText(R.string.account_bind_phone);
        bindTipView.setText(R.string.account_bind_phone_risk);

        phoneLayout.setVisibility(View.VISIBLE);
        emailEdit.setVisibility(View.GONE);
        phoneErrorView.setVisibility(View.INVISIBLE);
    }

    /**
     * Checks, in order, the user id and token, that the email is present and well formed, that the
     * captcha is present, and the network. It then calls ContactBindLogic with a null country
     * code, which makes the request use the email fields.
     */
    private void bindByEmail() {
        String email = emailEdit.getText().toString();
        String captcha = captchaEdit.getText().toString();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(apiToken)) {
            showToast(R.string.account_request_error);
            return;
        }
        if (TextUtils.isEmpty(email)) {
            showToast(R.string.account_email_empty);
            return;
        }
        if (!StringMatchUtil.isEmail(email)) {
            showToast(R.string.account_email_illegal);
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            showToast(R.string.account_captcha_empty);
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(context)) {
            showToast(R.string.account_not_net);
            return;
        }

        ContactBindLogic.bindContact(userId, apiToken, email, captcha, null, new StringCallback() {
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
                Logger.error(e, tag + " bindByEmailCaptcha onError: ");
                // For a 4xx reply the body is read and parsed the same way as a success, so its
                // status field picks the message. Other codes, and the 0 left when no response
                // arrived, get a generic toast. If reading the body fails, the JSON stays null and
                // handleBindResponse shows a request error.
                if (statusCode >= 400 && statusCode < 500) {
                    String jsonString = null;
                    try {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            jsonString = responseBody.string();
                        }
                    } catch (Exception e1) {
                        Logger.error(e1, tag + " bindByEmailCaptcha validateReponse: ");
                    }
                    handleBindResponse(jsonString, false);
                } else {
                    showToast(R.string.account_request_error);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                handleBindResponse(response, false);
            }
        });
    }

    /**
     * Same checks and reply handling as bindByEmail but for a phone number, except that the
     * no-network message goes through ToastUtil instead of showToast.
     */
    private void bindByPhone() {
        String countryCode = countryCodeView.getText().toString();
        String phone = phoneEdit.getText().toString();
        String captcha = captchaEdit.getText().toString();

        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(apiToken)) {
            showToast(R.string.account_request_error);
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.account_phone_empty);
            return;
        }
        if (!StringMatchUtil.isPhoneNumber(phone)) {
            showToast(R.string.account_phone_illegal);
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            showToast(R.string.account_captcha_empty);
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.show(context, R.string.account_not_net);
            return;
        }

        // The shown country code is passed on, and ContactBindLogic sends phone fields only when
        // that code is non-empty; an empty code would post the phone as an email.
        ContactBindLogic.bindContact(userId, apiToken, phone, captcha, countryCode, new StringCallback() {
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
                Logger.error(e, tag + " bindAccount onError: ");
                if (statusCode >= 400 && statusCode < 500) {
                    String jsonString = null;
                    try {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            jsonString = responseBody.string();
                        }
                    } catch (Exception e1) {
                        Logger.error(e1, tag + " bindByPhoneCaptcha validateReponse: ");
                    }
                    handleBindResponse(jsonString, true);
                } else {
                    showToast(R.string.account_request_error);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                handleBindResponse(response, true);
            }
        });
    }

    /**
     * 处理绑定接口返回的结果
     */
    private void handleBindResponse(String json, boolean bindPhone) {
        // A null or empty body leaves nothing to parse and shows a request error. The bindPhone
        // parameter, not the field, picks the phone or email wording below.
        if (TextUtils.isEmpty(json)) {
            showToast(R.string.account_request_error);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String status = jsonObject.optString("status");
            // Status "1" is success: it shows a toast, posts the data string to NoticeCenter, and
            // closes the screen after 500 ms.
            if ("1".equals(status)) {
                String data = jsonObject.optString("data");
                if (data != null) {
                    ToastUtil.show(context, getString(R.string.account_bind_success));
                    NoticeCenter.getInstance().postMessage(data);
                    ActivityNavigator.finishDelayed(context, 500);
                }
            } else {
                // Server codes are first mapped to local cases. -204 and -205 both show the
                // already-bound message for the current mode, and -206 shows the invalid-captcha
                // message. Any other status, including the empty string that optString returns for
                // a missing field, falls to the generic bind failure.
                int statusCode = -1;
                switch (status) {
                    case "-204":
                        statusCode = 0;
                        break;
                    case "-205":
                        statusCode = 1;
                        break;
                    case "-206":
                        statusCode = 2;
                        break;
                }
                switch (statusCode) {
                    case 0:
                    case 1:
                        showToast(bindPhone ? R.string.account_bind_phone_has_bind : R.string.account_bind_email_has_bind);
                        break;
                    case 2:
                        showToast(R.string.account_bind_captcha_invalid_error);
                        break;
                    default:
                        showToast(R.string.account_bind_fail);
                        break;
                }
            }
        } catch (Exception e) {
            // Malformed JSON lands here and is reported as a bind failure rather than a request
            // error.
            showToast(R.string.account_bind_fail);
        }
    }

}
