/*
 * Hosts the login screen, where a LoginFragmentSwitcher swaps between the passwordless fragment,
 * shown first, and the password fragment. The title bar's right text toggles between the two.
 * Google and Facebook sign-in results are forwarded in onActivityResult. When AccountConfig
 * enables observing, the activity listens to StatusNotifier from onCreate to onDestroy and
 * finishes half a second after any notification. Time on screen runs from each onResume to the
 * next onPause and is logged as a "duration_login" event through LogRecordManager.
 */
package com.pelnemex.account.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.core.account.AccountConfig;
import com.paroz.barnert.R;
import app.events.EventSink;
import app.notifiers.StatusNotifier;
import app.login.nav.ActivityNavigator;
import app.login.nav.LoginFragmentSwitcher;
import com.pelnemex.lightpdf.tools.StatusBarUtil;
import app.ui.titlebar.TitleBarHolder;
import app.auth.FacebookLoginHelper;
import app.auth.GoogleLoginHelper;
import app.common.MainHandler;
import app.core.logrecord.LogRecordManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AccountLoginActivity extends AppCompatActivity {
    /**
     * True while the passwordless fragment is showing; initViews starts in that mode, and the
     * toggle flips the flag before swapping fragments.
     */
    private boolean pwdlessShown = true;
    private LoginFragmentSwitcher fragmentAdapter;
    private TitleBarHolder titleBar;
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closePage();
        }
    };

    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Going back to passwordless restores the right-text label initViews set and logs an
            // exposure event; the first display at startup is not logged.
            if (pwdlessShown) {
                pwdlessShown = false;
                getFragmentAdapter().showPwdFragment();
                titleBar.rightText.setText(R.string.account_login_less_password);
            } else {
                pwdlessShown = true;
                getFragmentAdapter().switchLoginFragment();
                titleBar.rightText.setText(R.string.account_login_password);
                reportPwdlessLoginPage();
            }
        }
    };

    private void closePage() {
        ActivityNavigator.finishWithAnimation(AccountLoginActivity.this);
    }

    private void initViews() {
        StatusBarUtil.setup(AccountLoginActivity.this, true);
        titleBar.leftIcon.setOnClickListener(backClickListener);
        titleBar.rightText.setText(R.string.account_login_password);
        titleBar.rightText.setOnClickListener(toggleClickListener);
        getFragmentAdapter().switchLoginFragment();
    }

    /**
     * Serializes an EventSink named "expose_pwdlessLoginPage", with a "__sourcePage__" payload, to
     * JSON via Gson and stores it in the "LogRecord" record, as reportDuration does for its own
     * event.
     */
    private void reportPwdlessLoginPage() {
        List<EventSink.Payload> payloads = new ArrayList<>();
        payloads.add(new EventSink.Payload("__sourcePage__", "pwdLogin"));
        EventSink sink = new EventSink();
        sink.notifyName("expose_pwdlessLoginPage");
        sink.notifyItems(payloads);
        String message = new Gson().toJson(sink);
        LogRecordManager.getInstance().getRecord("LogRecord").setValue(message);
    }

    /**
     * Ignores any Observable other than StatusNotifier; finish runs 500 ms later through
     * MainHandler's handler instead of inside update.
     */
    private Observer loginObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (o instanceof StatusNotifier) {
                MainHandler.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            }
        }
    };
    /**
     * Wall-clock time of the latest onResume, in milliseconds; onPause subtracts it to get the
     * time on screen.
     */
    private long resumeTime;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Every result goes to both sign-in helpers, whatever the request code, before super is
        // called.
        GoogleLoginHelper.getInstance().onActivityResult(requestCode, data, 100);
        FacebookLoginHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login);
        // Created before initViews, which calls getFragmentAdapter to show the first fragment.
        fragmentAdapter = new LoginFragmentSwitcher(getSupportFragmentManager());

        titleBar = TitleBarHolder.create(findViewById(R.id.rl_title_layout));
        initViews();
        // Paired with the removal in onDestroy, which checks the same flag.
        if (AccountConfig.getInstance().isObserveEnabled()) {
            StatusNotifier.getInstance().addObserver(loginObserver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AccountConfig.getInstance().isObserveEnabled()) {
            StatusNotifier.getInstance().deleteObserver(loginObserver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Integer division truncates to whole seconds: resumed at 10000 ms and paused at 12999 ms
        // reports "2".
        long timeDuration = (System.currentTimeMillis() - resumeTime) / 1000;
        reportDuration(String.valueOf(timeDuration));
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    public LoginFragmentSwitcher getFragmentAdapter() {
        return fragmentAdapter;
    }

    private void reportDuration(String timeDuration) {
        List<EventSink.Payload> payloads = new ArrayList<>();
        payloads.add(new EventSink.Payload("__duration__", timeDuration));
        EventSink sink = new EventSink();
        sink.notifyName("duration_login");
        sink.notifyItems(payloads);
        String message = new Gson().toJson(sink);
        LogRecordManager.getInstance().getRecord("LogRecord").setValue(message);
    }
}
