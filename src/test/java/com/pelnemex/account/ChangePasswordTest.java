/*
 * Tests AccountChangePwdActivity. The screen takes a user id, an api token and a nickname from its
 * intent, checks the new password locally, and on success stores the renewed token in the kept
 * user before closing. intent accepts the token separately, so one test can send a token that the
 * server does not accept.
 */
package com.pelnemex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.paroz.barnert.R;
import com.pelnemex.account.ui.activity.AccountChangePwdActivity;
import com.pelnemex.lightpdf.bean.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChangePasswordTest extends AccountTestBase {

    /**
     * The token is a parameter so that a test can pass a stale one instead of the user's own.
     */
    private static Intent intent(UserInfo user, String apiToken) {
        return new Intent(RuntimeEnvironment.getApplication(), AccountChangePwdActivity.class)
                .putExtra("user_id", user.getUserInfo().getId())
                .putExtra("api_token", apiToken)
                .putExtra("nick_name", user.getUserInfo().getNickname());
    }

    @Test
    public void changedPasswordRenewsTheKeptTokens() throws Exception {
        server.addUser("ann@example.com", null, null, "secret1");
        UserInfo user = logIn("ann@example.com", "secret1");
        String oldToken = user.getApi_token();
        AccountChangePwdActivity activity = open(AccountChangePwdActivity.class, intent(user, oldToken));
        // The screen shows the nick_name extra taken from the kept user.
        assertEquals("ann", text(activity, R.id.tv_account_name));
        type(activity, R.id.et_password, "newpass1");
        type(activity, R.id.et_password_confirm, "newpass1");
        click(activity, R.id.tv_sure);
        // Waits for the kept token to change, because the server issues a new one with the new
        // password.
        await(() -> !oldToken.equals(keptUser().getApi_token()));

        // The kept token is the server's current token for this account.
        assertEquals(server.find("ann@example.com").apiToken, keptUser().getApi_token());
        assertEquals("newpass1", server.find("ann@example.com").password);
        assertEquals(string(activity, R.string.account_change_password_success), toast());
        later(600);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changePasswordErrors() throws Exception {
        server.addUser("ann@example.com", null, null, "secret1");
        UserInfo user = logIn("ann@example.com", "secret1");
        // The server does not know this token, so a form that passes the local checks still fails
        // at the server.
        AccountChangePwdActivity activity = open(AccountChangePwdActivity.class, intent(user, "stale-token"));
        // A password this short fails the length check on the first field before any request is
        // made.
        type(activity, R.id.et_password, "abc");
        click(activity, R.id.tv_sure);
        assertEquals(string(activity, R.string.account_change_password_min_length), error(activity, R.id.tv_password_error));
        type(activity, R.id.et_password, "newpass1");
        type(activity, R.id.et_password_confirm, "newpass2");
        click(activity, R.id.tv_sure);
        // The mismatch is reported on the confirm field.
        assertEquals(string(activity, R.string.account_password_same), error(activity, R.id.tv_password_confirm_error));

        type(activity, R.id.et_password_confirm, "newpass1");
        click(activity, R.id.tv_sure);
        String requestError = string(activity, R.string.account_request_error);
        // A rejected request shows the generic request error, and the password on the server stays
        // unchanged.
        await(() -> requestError.equals(toast()));
        assertEquals("secret1", server.find("ann@example.com").password);
    }
}
