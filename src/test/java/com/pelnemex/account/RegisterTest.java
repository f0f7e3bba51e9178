/*
 * Drives the account registration screen through the AccountTestBase helpers (open, type, click,
 * await, error) against an account server held in `server`, and checks what each sign-up leaves
 * behind. A phone sign-up needs a code: tapping the get button makes the server hold a code keyed
 * by country code and number, which the test reads back and types in. A kept user (keptUser)
 * appears only after a registration succeeds, so tests poll for it before asserting. Errors are
 * read from the text view under the field they concern.
 */
package com.pelnemex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.paroz.barnert.R;
import com.pelnemex.account.ui.activity.AccountRegisterActivity;

import org.junit.Test;

import java.util.Locale;

public class RegisterTest extends AccountTestBase {

    @Test
    public void phoneRegisterLogsTheNewAccountIn() throws Exception {
        AccountRegisterActivity activity = open(AccountRegisterActivity.class, null);
        type(activity, R.id.et_phone, "5557654321");
        click(activity, R.id.tv_get);
        // The code is keyed as "+86 " plus the number, so +86 is the country code in use here;
        // await polls because the request answers later.
        await(() -> server.code("+86 5557654321") != null);
        type(activity, R.id.et_captcha, server.code("+86 5557654321"));
        type(activity, R.id.et_set_password, "secret1");
        click(activity, R.id.tv_login);
        await(() -> keptUser() != null);
        assertEquals("5557654321", keptUser().getUserInfo().getTelephone());
        assertEquals("secret1", server.find("5557654321").password);
        // later(600) lets the delayed close run before isFinishing is checked.
        later(600);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emailRegisterWithConfirmation() throws Exception {
        AccountRegisterActivity activity = open(AccountRegisterActivity.class, null);
        click(activity, R.id.tv_tab_email);
        type(activity, R.id.et_email, "dan@example.com");
        type(activity, R.id.et_password, "secret1");
        type(activity, R.id.et_confirm_password, "secret2");
        click(activity, R.id.tv_login);
        // A mismatched confirmation is caught on the screen before any request, so the error is
        // read at once without awaiting.
        assertEquals(string(activity, R.string.account_password_same), error(activity, R.id.tv_confirm_password_error));

        type(activity, R.id.et_confirm_password, "secret1");
        click(activity, R.id.tv_login);
        await(() -> keptUser() != null);
        assertEquals("dan@example.com", keptUser().getUserInfo().getEmail());
    }

    @Test
    public void registerErrors() throws Exception {
        server.addUser("ann@example.com", "+86", "5550001111", "secret1");
        AccountRegisterActivity activity = open(AccountRegisterActivity.class, null);
        // Registering with an empty form gives the empty-phone error first.
        click(activity, R.id.tv_login);
        assertEquals(string(activity, R.string.account_phone_empty), error(activity, R.id.tv_phone_error));
        type(activity, R.id.et_phone, "5550001111");
        click(activity, R.id.tv_get);
        // Ann's number is already registered, so even asking for a code fails; awaitError polls
        // because the server answer arrives later.
        awaitError(activity, R.id.tv_phone_error, R.string.account_error_has_registered);

        type(activity, R.id.et_phone, "5557654321");
        // 123456 was never issued by the server for this number, so the register attempt ends in
        // the captcha error.
        type(activity, R.id.et_captcha, "123456");
        type(activity, R.id.et_set_password, "secret1");
        click(activity, R.id.tv_login);
        awaitError(activity, R.id.tv_captcha_error, R.string.account_captcha_error);

        click(activity, R.id.tv_tab_email);
        type(activity, R.id.et_email, "ann@example.com");
        type(activity, R.id.et_password, "secret9");
        type(activity, R.id.et_confirm_password, "secret9");
        click(activity, R.id.tv_login);
        awaitError(activity, R.id.tv_email_error, R.string.account_error_has_registered);
        // The refused email attempt must leave Ann's stored password unchanged and log nobody in.
        assertEquals("secret1", server.find("ann@example.com").password);
        assertNull(keptUser());
    }

    @Test
    public void chinaPhoneRegister() throws Exception {
        Locale.setDefault(Locale.CHINA);
        AccountRegisterActivity activity = open(AccountRegisterActivity.class, null);
        // With the China default locale the screen has no email tab, so findViewById returns null
        // and only phone sign-up is possible.
        assertNull(activity.findViewById(R.id.tv_tab_email));
        type(activity, R.id.et_phone, "13800003333");
        click(activity, R.id.tv_get);
        await(() -> server.code("+86 13800003333") != null);
        type(activity, R.id.et_captcha, server.code("+86 13800003333"));
        type(activity, R.id.et_set_password, "secret1");
        click(activity, R.id.tv_login);
        await(() -> keptUser() != null);
        assertEquals("13800003333", keptUser().getUserInfo().getTelephone());
    }
}
