/*
 * Tests AccountLoginActivity against the passport server. It covers password login, code login by
 * phone or email, and the China-locale screen. The tests type into fields, tick the policy box and
 * click login, wait for the user kept by UserInfoManager, and check the errors shown under the
 * fields. The screen opens in code mode; tv_right switches to the password form. Codes are read
 * back from server.code, keyed by "+86 " plus the number or by the email address. A successful
 * login shows a toast, closes the screen after a delay, and writes the user to the manager's cache
 * file.
 */
package com.pelnemex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.paroz.barnert.R;
import com.pelnemex.account.ui.activity.AccountLoginActivity;
import com.pelnemex.common.storage.FileStorage;
import com.pelnemex.lightpdf.bean.UserInfo;
import com.pelnemex.lightpdf.c.UserInfoManager;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import standin.passport.PassportServer;

public class LoginTest extends AccountTestBase {

    @Test
    public void passwordLoginKeepsTheUserAndClosesTheScreen() throws Exception {
        server.addUser("ann@example.com", null, null, "secret1");
        AccountLoginActivity activity = open(AccountLoginActivity.class, null);
        // The button that switches to password login carries the password label while the screen
        // is in code mode.
        assertEquals(string(activity, R.string.account_login_password), text(activity, R.id.tv_right));
        click(activity, R.id.tv_right);
        type(activity, R.id.et_account, "ann@example.com");
        type(activity, R.id.et_password, "secret1");
        // The policy box has to be ticked before login goes ahead.
        click(activity, R.id.iv_check_box);
        click(activity, R.id.tv_login);
        await(() -> keptUser() != null);

        UserInfo user = keptUser();
        assertEquals("ann@example.com", user.getUserInfo().getEmail());
        assertEquals(server.find("ann@example.com").apiToken, user.getApi_token());
        // The success toast is shown first; the screen closes only after the delay that later(600)
        // covers.
        assertEquals(string(activity, R.string.account_login_success), toast());
        later(600);
        assertTrue(activity.isFinishing());

        // Kept in the manager's cache file, which a restarted app reads first.
        Field field = UserInfoManager.class.getDeclaredField("context");
        // context is private, so reflection is needed to get the Context that FileStorage reads
        // the cache with.
        field.setAccessible(true);
        // The first kept entry in "UserInfo.cache" must hold the same identity token as the
        // logged-in user.
        List<?> saved = FileStorage.loadList((Context) field.get(UserInfoManager.getInstance()), "UserInfo.cache");
        assertEquals(user.getIdentity_token(), ((UserInfo) saved.get(0)).getIdentity_token());
    }

    @Test
    public void passwordLoginShowsTheFieldErrors() throws Exception {
        PassportServer.User ann = server.addUser("ann@example.com", null, null, "secret1");
        AccountLoginActivity activity = open(AccountLoginActivity.class, null);
        click(activity, R.id.tv_right);
        type(activity, R.id.et_account, "ann@example.com");
        type(activity, R.id.et_password, "secret1");
        click(activity, R.id.tv_login);
        // With the policy box unticked, the click gives only the privacy toast and sends no
        // request.
        assertEquals(string(activity, R.string.key_privacyToast), toast());

        click(activity, R.id.iv_check_box);
        type(activity, R.id.et_account, "");
        // An empty account disables the login button, so the next step triggers the check through
        // the keyboard's done action on the password field.
        assertFalse(view(activity, R.id.tv_login).isEnabled());
        ((EditText) view(activity, R.id.et_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(string(activity, R.string.account_account_empty), error(activity, R.id.tv_account_error));

        type(activity, R.id.et_account, "ann");
        click(activity, R.id.tv_login);
        // "ann" is neither an email address nor a phone number, so it is rejected before any
        // request.
        assertEquals(string(activity, R.string.account_account_illegal), error(activity, R.id.tv_account_error));

        type(activity, R.id.et_account, "ann@example.com");
        type(activity, R.id.et_password, "wrong1");
        click(activity, R.id.tv_login);
        // The wrong password comes back from the server, hence awaitError.
        awaitError(activity, R.id.tv_password_error, R.string.account_error_password);

        type(activity, R.id.et_account, "bob@example.com");
        click(activity, R.id.tv_login);
        // An account the server does not know is reported under the account field.
        awaitError(activity, R.id.tv_account_error, R.string.account_error_not_exist);

        // Setting banned on the seeded record changes how the server answers the next login.
        ann.banned = true;
        type(activity, R.id.et_account, "ann@example.com");
        type(activity, R.id.et_password, "secret1");
        click(activity, R.id.tv_login);
        awaitError(activity, R.id.tv_account_error, R.string.account_error_banned);
        // After all these failures, no user is kept.
        assertNull(keptUser());
    }

    @Test
    public void phoneCodeLoginSendsTheCodeAndCountsDown() throws Exception {
        AccountLoginActivity activity = open(AccountLoginActivity.class, null);
        type(activity, R.id.et_phone, "5551234567");
        click(activity, R.id.tv_get);
        // The countdown starts only after the server has answered, so the test waits for the
        // trailing "s".
        await(() -> text(activity, R.id.tv_get).endsWith("s"));
        assertFalse(view(activity, R.id.tv_get).isEnabled());
        // Once the countdown runs, the code is already recorded under "+86 " plus the number.
        type(activity, R.id.et_captcha, server.code("+86 5551234567"));
        click(activity, R.id.iv_check_box);
        click(activity, R.id.tv_login);
        await(() -> keptUser() != null);
        assertEquals("5551234567", keptUser().getUserInfo().getTelephone());
    }

    @Test
    public void emailCodeLoginOnTheEmailTab() throws Exception {
        AccountLoginActivity activity = open(AccountLoginActivity.class, null);
        // Switches the code form to email, which is then sent and keyed by the address.
        click(activity, R.id.tv_tab_email);
        type(activity, R.id.et_email, "cara@example.com");
        click(activity, R.id.tv_get);
        await(() -> server.code("cara@example.com") != null);
        type(activity, R.id.et_captcha, server.code("cara@example.com"));
        click(activity, R.id.iv_check_box);
        click(activity, R.id.tv_login);
        await(() -> keptUser() != null);
        assertEquals("cara@example.com", keptUser().getUserInfo().getEmail());
    }

    @Test
    public void codeLoginShowsWrongAndTooManyCodes() throws Exception {
        AccountLoginActivity activity = open(AccountLoginActivity.class, null);
        click(activity, R.id.iv_check_box);
        type(activity, R.id.et_phone, "5551234567");
        // A code that was never requested is rejected by the server as wrong.
        type(activity, R.id.et_captcha, "000000");
        click(activity, R.id.tv_login);
        awaitError(activity, R.id.tv_captcha_error, R.string.account_captcha_error);

        // With the limit at zero, the next code request is refused.
        server.codeLimit = 0;
        click(activity, R.id.tv_get);
        awaitError(activity, R.id.tv_captcha_error, R.string.account_captcha_count);
        // A refused request starts no countdown, so the button stays enabled.
        assertTrue(view(activity, R.id.tv_get).isEnabled());
        assertNull(keptUser());
    }

    @Test
    public void chinaPhoneCodeLogin() throws Exception {
        // Set before opening so the screen is built for China; the base class restores the default
        // locale afterwards.
        Locale.setDefault(Locale.CHINA);
        AccountLoginActivity activity = open(AccountLoginActivity.class, null);
        // In this locale the screen has no email tab view at all, so only phone login remains.
        assertNull(activity.findViewById(R.id.tv_tab_email));
        type(activity, R.id.et_phone, "13800001111");
        click(activity, R.id.tv_get);
        await(() -> server.code("+86 13800001111") != null);
        type(activity, R.id.et_captcha, server.code("+86 13800001111"));
        click(activity, R.id.iv_check_box);
        click(activity, R.id.tv_login);
        await(() -> keptUser() != null);
        assertEquals("13800001111", keptUser().getUserInfo().getTelephone());
    }
}
