/*
 * Lets a user set a new account password, using the user id, token and display name passed in the
 * launching intent. The two password fields are checked locally in a fixed order: credentials,
 * first field empty, first field length, confirm field empty, then match, then network. The first
 * failure stops the submit and shows either an inline message under a field or a toast. Only input
 * that passes every check is sent through PasswordLogic. handleResponse parses the reply as JSON:
 * status "1" shows success, posts the reply's data to SessionNotifier and closes the page after a
 * delay, and other statuses map to field messages or toasts.
 */
package com.pelnemex.account.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.account.AccountConfig;
import com.paroz.barnert.R;
import app.notifiers.SessionNotifier;
import app.login.nav.ActivityNavigator;
import com.pelnemex.lightpdf.tools.StatusBarUtil;
import app.ui.titlebar.TitleBarHolder;
import app.core.common.net.NetworkUtil;
import app.common.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;
import com.pelnemex.account.logic.PasswordLogic;

import okhttp3.Call;

import org.json.JSONObject;

public class AccountChangePwdActivity extends AppCompatActivity {
    /**
     * Set in onCreate and used as the Context for toasts, the network check and the navigator
     * inside the anonymous callbacks.
     */
    private AccountChangePwdActivity activity;
    private TitleBarHolder titleBar;
    private TextView accountNameView;
    private EditText passwordInput;
    private TextView passwordErrorView;
    private EditText passwordConfirmInput;
    private TextView passwordConfirmErrorView;
    private TextView sureButton;
    /**
     * Filled from intent extras in onCreate; userId and apiToken must be non-empty, or
     * submitPassword stops with a request-error toast before any validation or network call.
     */
    private String nickName;
    private String userId;
    private String apiToken;

    /**
     * The back icon and the system back key both go through closePage, so the page leaves with the
     * same ActivityNavigator animation either way.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closePage();
        }
    };
    private View.OnClickListener sureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitPassword();
        }
    };

    private void closePage() {
        ActivityNavigator.finishWithAnimation(AccountChangePwdActivity.this);
    }

    private void initViews() {
        StatusBarUtil.setup(this, true);
        titleBar = TitleBarHolder.create(findViewById(R.id.rl_title_layout));
        titleBar.leftIcon.setOnClickListener(backClickListener);
        titleBar.titleText.setText(R.string.account_change_password);
        titleBar.titleText.setVisibility(View.VISIBLE);
        titleBar.rightText.setVisibility(View.INVISIBLE);
        accountNameView = findViewById(R.id.tv_account_name);
        passwordInput = findViewById(R.id.et_password);
        passwordErrorView = findViewById(R.id.tv_password_error);
        passwordConfirmInput = findViewById(R.id.et_password_confirm);
        passwordConfirmErrorView = findViewById(R.id.tv_password_confirm_error);
        sureButton = findViewById(R.id.tv_sure);
        // Error labels start INVISIBLE rather than GONE, so they keep their space and showing an
        // error does not shift the layout.
        passwordErrorView.setVisibility(View.INVISIBLE);
        passwordConfirmErrorView.setVisibility(View.INVISIBLE);
        accountNameView.setText(nickName);
        sureButton.setOnClickListener(sureClickListener);
        passwordConfirmInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A Send or Done action, or an Enter key-down from a hardware keyboard, submits
                // from the confirm field; returning false does not mark the action as consumed.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null &&
                                KeyEvent.KEYCODE_ENTER == event.getKeyCode() &&
                                event.getAction() == KeyEvent.ACTION_DOWN)) {
                    submitPassword();
                }
                return false;
            }
        });
        // A zero resource id means the configuration sets no background, so the layout's own
        // background is kept.
        int sureViewBackgroundFromConfig = AccountConfig.getInstance().getSureButtonBackground();
        if (sureViewBackgroundFromConfig != 0) {
            sureButton.setBackgroundResource(sureViewBackgroundFromConfig);
        }
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_change_pwd);
        // Assigned before initViews so every listener and callback that uses it sees a non-null
        // reference.
        activity = this;
        // Extras are read before initViews because it writes nickName into the account label.
        Intent intent = getIntent();
        userId = intent.getStringExtra("user_id");
        apiToken = intent.getStringExtra("api_token");
        nickName = intent.getStringExtra("nick_name");
        initViews();
    }

    /**
     * Called from the sure button and the confirm field's keyboard action; each call re-reads both
     * fields and runs every check again from the start.
     */
    private void submitPassword() {
        String password = passwordInput.getText().toString();
        String passwordConfirm = passwordConfirmInput.getText().toString();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(apiToken)) {
            ToastUtil.showToast(activity, R.string.account_request_error);
            return;
        }
        // Each check shows its message and returns, and hides the label once it passes, so each
        // field shows at most one message at a time.
        if (TextUtils.isEmpty(password)) {
            passwordErrorView.setText(R.string.account_password_empty);
            passwordErrorView.setVisibility(View.VISIBLE);
            return;
        } else {
            passwordErrorView.setVisibility(View.INVISIBLE);
        }
        // Minimum length is six characters: "abc12" (5) is rejected here, while "abc123" (6)
        // passes.
        if (password.length() < 6) {
            passwordErrorView.setText(getString(R.string.account_change_password_min_length));
            passwordErrorView.setVisibility(View.VISIBLE);
            return;
        } else {
            passwordErrorView.setVisibility(View.INVISIBLE);
        }
        if (TextUtils.isEmpty(passwordConfirm)) {
            passwordConfirmErrorView.setText(R.string.account_password_empty);
            passwordConfirmErrorView.setVisibility(View.VISIBLE);
            return;
        } else {
            passwordConfirmErrorView.setVisibility(View.INVISIBLE);
        }
        // The comparison is exact and case-sensitive, so "Abc123" and "abc123" count as different.
        if (!password.equals(passwordConfirm)) {
            passwordConfirmErrorView.setText(R.string.account_password_same);
            passwordConfirmErrorView.setVisibility(View.VISIBLE);
            passwordConfirmErrorView.setText(R.string.account_password_same);
            passwordConfirmErrorView.setVisibility(View.VISIBLE);
            return;
        } else {
            passwordErrorView.setVisibility(View.INVISIBLE);
            passwordConfirmErrorView.setVisibility(View.INVISIBLE);
        }
        // Checked last, so input errors are still reported when the device is offline.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showToast(activity, R.string.account_not_net);
            return;
        }
        // Both the password and its confirmation are sent; a transport error gets the generic
        // toast, and any delivered body goes to handleResponse.
        PasswordLogic.updatePassword(userId, apiToken, password, passwordConfirm, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToast(activity, R.string.account_request_error);
            }

            @Override
            public void onResponse(String response, int id) {
                handleResponse(response);
            }
        });
    }

    /**
     * An empty body returns early, and unparsable JSON lands in the catch; both end in the generic
     * request-error toast.
     */
    private void handleResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            ToastUtil.showToast(activity, R.string.account_request_error);
            return;
        }
        try {
            JSONObject responseJson = new JSONObject(response);
            // optString gives an empty string when the key is missing, so a reply without status
            // falls to the default branch instead of throwing.
            String status = responseJson.optString("status");
            if ("1".equals(status)) {
                String data = responseJson.optString("data");
                if (data != null) {
                    ToastUtil.showToast(activity, R.string.account_change_password_success);
                    SessionNotifier.getInstance().postMessage(data);
                    // The page stays for 500 ms after the success toast and then closes through
                    // ActivityNavigator.
                    ActivityNavigator.finishDelayed(activity, 500);
                }
            } else {
                // Status "-214" puts the same-password message under both fields, "-202" and
                // "-216" each get their own toast, and any other value gets the generic toast.
                switch (status) {
                    case "-214":
                        passwordErrorView.setText(R.string.account_password_same);
                        passwordErrorView.setVisibility(View.VISIBLE);
                        passwordConfirmErrorView.setText(R.string.account_password_same);
                        passwordConfirmErrorView.setVisibility(View.VISIBLE);
                        break;
                    case "-202":
                        ToastUtil.showToast(activity, R.string.account_error_param);
                        break;
                    case "-216":
                        ToastUtil.showToast(activity, R.string.account_error_too_long);
                        break;
                    default:
                        ToastUtil.showToast(activity, R.string.account_request_error);
                        break;
                }
            }
        } catch (Exception e) {
            ToastUtil.showToast(activity, R.string.account_request_error);
        }
    }
}
