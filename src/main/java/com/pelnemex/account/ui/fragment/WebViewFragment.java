/*
 * Has no fragment code: it only holds static helpers. They build the terms and privacy addresses
 * and launch AccountPolicyActivity with a title and an address in its extras through
 * ActivityNavigator.
 */
package com.pelnemex.account.ui.fragment;

import android.app.Activity;
import android.content.Intent;

import com.pelnemex.account.ui.activity.AccountPolicyActivity;
import com.pelnemex.lightpdf.bean.UserInfo;
import com.pelnemex.lightpdf.c.UserInfoManager;

import app.login.nav.ActivityNavigator;

/**
 * Opens the terms and privacy pages. Their addresses come from the system properties terms.url and
 * privacy.url; the signed-in forms carry the user's identity token.
 */
public class WebViewFragment {

    public static void start(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, AccountPolicyActivity.class);
        // The extras travel under the keys "title_key" and "url_key".
        intent.putExtra("title_key", title);
        intent.putExtra("url_key", url);
        ActivityNavigator.startWithAnimation(activity, intent);
    }

    public static String getDefaultTermsUrl() {
        return System.getProperty("terms.url", "https://accounts.example/terms");
    }

    public static String getDefaultPrivacyUrl() {
        return System.getProperty("privacy.url", "https://accounts.example/privacy");
    }

    public static String getTermsUrl() {
        // Every call reads the current user again, so the address changes as soon as the user
        // signs in or out.
        return signedIn(getDefaultTermsUrl());
    }

    public static String getPrivacyUrl() {
        return signedIn(getDefaultPrivacyUrl());
    }

    private static String signedIn(String url) {
        UserInfo user = UserInfoManager.getInstance().getCurrentUser();
        // With no user the plain address is returned. Otherwise the token is joined with "?", e.g.
        // ".../terms" becomes ".../terms?identity_token=<token>", so the base address must not
        // already carry a query.
        return user == null ? url : url + "?identity_token=" + user.getIdentity_token();
    }
}
