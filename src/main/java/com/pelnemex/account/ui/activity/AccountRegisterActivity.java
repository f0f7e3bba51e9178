/*
 * Hosts the registration screen, where RegisterFragmentSwitcher shows the register fragment at
 * startup. The back icon, the title bar's right text and the system back key all close the page
 * through ActivityNavigator.
 */
package com.pelnemex.account.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.paroz.barnert.R;
import app.login.nav.ActivityNavigator;
import app.login.nav.RegisterFragmentSwitcher;
import com.pelnemex.lightpdf.tools.StatusBarUtil;
import app.ui.titlebar.TitleBarHolder;

public class AccountRegisterActivity extends AppCompatActivity {
    private RegisterFragmentSwitcher fragmentAdapter;
    private TitleBarHolder titleBar;

    /**
     * The login action starts no new screen; it just closes this page, the same as going back.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closePage();
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closePage();
        }
    };

    private void closePage() {
        ActivityNavigator.finishWithAnimation(AccountRegisterActivity.this);
    }

    private void initViews() {
        StatusBarUtil.setup(AccountRegisterActivity.this, true);
        titleBar.leftIcon.setOnClickListener(backClickListener);
        titleBar.rightText.setText(R.string.account_login);
        titleBar.rightText.setOnClickListener(loginClickListener);
        getFragmentAdapter().switchRegisterFragment();
    }

    public RegisterFragmentSwitcher getFragmentAdapter() {
        return fragmentAdapter;
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_register);
        // Created before initViews, which uses getFragmentAdapter to show the first fragment.
        fragmentAdapter = new RegisterFragmentSwitcher(getSupportFragmentManager());

        titleBar = TitleBarHolder.create(findViewById(R.id.rl_title_layout));

        initViews();
    }
}
