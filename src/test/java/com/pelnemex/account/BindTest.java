/*
 * Tests AccountBindActivity, which attaches a phone number or an email address to the logged-in
 * account. intent passes the kept user's id and token, and bind_phone selects the form. Each test
 * logs in through the base class and opens the bind screen. It requests a code, reads it back from
 * the server and types it in, then checks both the kept user and the server's record. The error
 * test checks toasts and the unchanged kept user.
 */
package com.pelnemex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.paroz.barnert.R;
import com.pelnemex.account.ui.activity.AccountBindActivity;
import com.pelnemex.lightpdf.bean.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BindTest extends AccountTestBase {

    /**
     * bind_phone true opens the phone form and false opens the email form; the id and token
     * authenticate the bind as the logged-in user.
     */
    private static Intent intent(UserInfo user, boolean phone) {
        return new Intent(RuntimeEnvironment.getApplication(), AccountBindActivity.class)
                .putExtra("user_id", user.getUserInfo().getId())
                .putExtra("api_token", user.getApi_token())
                .putExtra("bind_phone", phone);
    }

    /**
     * Resolves the message, polls until the latest toast shows it, and returns it.
     */
    private String awaitToast(int message) throws InterruptedException {
        String expected = RuntimeEnvironment.getApplication().getString(message);
        await(() -> expected.equals(toast()));
        return expected;
    }

    @Test
    public void bindPhoneUpdatesTheKeptUser() throws Exception {
        server.addUser("ann@example.com", null, null, "secret1");
        AccountBindActivity activity = open(AccountBindActivity.class, intent(logIn("ann@example.com", "secret1"), true));
        assertEquals(string(activity, R.string.account_bind_phone), text(activity, R.id.tv_title));
        type(activity, R.id.et_phone, "5559990000");
        click(activity, R.id.tv_captcha_get);
        // After the request, the button shows a countdown of digits followed by "s" and is
        // disabled.
        assertTrue(text(activity, R.id.tv_captcha_get).matches("\\d+s"));
        assertFalse(view(activity, R.id.tv_captcha_get).isEnabled());
        // The code is keyed by "+86 " plus the number, because the base class set that dial code.
        await(() -> server.code("+86 5559990000") != null);
        type(activity, R.id.et_captcha, server.code("+86 5559990000"));
        click(activity, R.id.tv_bind);
        // The kept user is updated with the new phone number, and the email stays as it was.
        await(() -> "5559990000".equals(keptUser().getUserInfo().getTelephone()));

        assertEquals("ann@example.com", keptUser().getUserInfo().getEmail());
        assertEquals("5559990000", server.find("ann@example.com").telephone);
        awaitToast(R.string.account_bind_success);
        // Lets the delayed finish after the success toast run.
        later(600);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bindEmailToAPhoneAccount() throws Exception {
        server.addUser(null, "+86", "5558880000", "secret1");
        AccountBindActivity activity = open(AccountBindActivity.class, intent(logIn("5558880000", "secret1"), false));
        type(activity, R.id.et_email, "eve@example.com");
        click(activity, R.id.tv_captcha_get);
        await(() -> server.code("eve@example.com") != null);
        type(activity, R.id.et_captcha, server.code("eve@example.com"));
        click(activity, R.id.tv_bind);
        await(() -> "eve@example.com".equals(keptUser().getUserInfo().getEmail()));
        assertEquals("5558880000", keptUser().getUserInfo().getTelephone());
    }

    @Test
    public void bindErrors() throws Exception {
        server.addUser("ann@example.com", null, null, "secret1");
        server.addUser(null, "+86", "5557770000", "secret1");
        AccountBindActivity activity = open(AccountBindActivity.class, intent(logIn("ann@example.com", "secret1"), true));
        type(activity, R.id.et_phone, "5556660000");
        // The code was never requested, so the server rejects it.
        type(activity, R.id.et_captcha, "123456");
        click(activity, R.id.tv_bind);
        awaitToast(R.string.account_bind_captcha_invalid_error);

        // This number belongs to the second seeded account. The toast reports the number as taken
        // even though the code is still the unrequested one.
        type(activity, R.id.et_phone, "5557770000");
        click(activity, R.id.tv_bind);
        awaitToast(R.string.account_bind_phone_has_bind);

        // An empty code is rejected on the device; the toast is already shown after the click's
        // idle, so no await is needed.
        type(activity, R.id.et_captcha, "");
        click(activity, R.id.tv_bind);
        assertEquals(string(activity, R.string.account_captcha_empty), toast());
        // None of the failed attempts gave the kept user a phone number.
        assertEquals(null, keptUser().getUserInfo().getTelephone());
    }
}
