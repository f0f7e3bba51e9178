/*
 * Tests the country-code picker and the policy links on the login screen. The login screen starts
 * AccountCountryAreaActivity; the test opens it with that same intent, filters its list by name or
 * dial code and picks a row. It then checks that the code shows on the login screen and is sent
 * with the phone number. The policy test clicks the two clickable spans in the policy text and
 * follows the second one into AccountPolicyActivity.
 */
package com.pelnemex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.paroz.barnert.R;
import com.pelnemex.account.ui.activity.AccountCountryAreaActivity;
import com.pelnemex.account.ui.activity.AccountLoginActivity;
import com.pelnemex.account.ui.activity.AccountPolicyActivity;
import com.pelnemex.lightpdf.ui.widget.FixedWebView;

import org.junit.Test;

import app.login.nav.CountryCodes;

public class CountryAndPolicyTest extends AccountTestBase {

    @Test
    public void chosenDialCodeShowsOnTheCallingScreen() throws Exception {
        AccountLoginActivity login = open(AccountLoginActivity.class, null);
        click(login, R.id.ll_country_code);
        // The click only queues the start; the test opens the picker itself with that intent, so
        // any extras are carried over.
        Intent intent = nextStarted(login);
        assertEquals(AccountCountryAreaActivity.class.getName(), intent.getComponent().getClassName());

        AccountCountryAreaActivity area = open(AccountCountryAreaActivity.class, intent);
        ListView list = area.findViewById(R.id.lv_country_code);
        // The unfiltered count, used later to check that clearing the search restores the whole
        // list.
        int all = list.getAdapter().getCount();
        // A name is found whatever its case; a dial code too.
        type(area, R.id.et_search, "japan");
        // Lower and capitalised spellings of a name both match only that area.
        assertEquals("Japan", onlyArea(list));
        type(area, R.id.et_search, "Japan");
        assertEquals("Japan", onlyArea(list));
        // A dial code finds its country as well.
        type(area, R.id.et_search, "+49");
        assertEquals("Germany", onlyArea(list));
        type(area, R.id.et_search, "");
        assertEquals(all, list.getAdapter().getCount());
        type(area, R.id.et_search, "+44");
        // Picks the first row of the list filtered to "+44".
        shadowOf(list).performItemClick(0);
        idle();

        assertTrue(area.isFinishing());
        // No activity result is ever delivered to the login screen, yet it shows the chosen code,
        // so the choice reaches it through state they share.
        assertEquals("+44", text(login, R.id.tv_country_code));
        // The code now goes with the phone number.
        type(login, R.id.et_phone, "7700900123");
        click(login, R.id.tv_get);
        // The code request now goes out as "+44 " plus the number rather than the default +86.
        await(() -> server.code("+44 7700900123") != null);
        await(() -> text(login, R.id.tv_get).endsWith("s"));
    }

    /** Opened with no code to preselect, the picker still opens on the whole list. */
    @Test
    public void pickerOpenedWithoutACodeListsEveryArea() {
        AccountCountryAreaActivity area = open(AccountCountryAreaActivity.class, null);
        ListView list = area.findViewById(R.id.lv_country_code);
        assertTrue(list.getAdapter().getCount() > 1);
    }

    @Test
    public void policyLinksOpenThePolicyPage() throws Exception {
        AccountLoginActivity login = open(AccountLoginActivity.class, null);
        TextView policy = login.findViewById(R.id.tv_policy);
        // The policy text holds exactly two links: the first leads to the terms page and the
        // second to the privacy policy.
        ClickableSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The intent carries the page title and URL as the "title_key" and "url_key" extras.
        links[1].onClick(policy);
        Intent intent = nextStarted(login);
        assertEquals("Privacy Policy", intent.getStringExtra("title_key"));
        assertEquals("https://accounts.example/privacy", intent.getStringExtra("url_key"));

        links[0].onClick(policy);
        intent = nextStarted(login);
        assertEquals(AccountPolicyActivity.class.getName(), intent.getComponent().getClassName());
        // The page takes its title and URL from those extras.
        AccountPolicyActivity page = open(AccountPolicyActivity.class, intent);
        assertEquals("Terms of Service", text(page, R.id.tv_title));
        FixedWebView web = page.findViewById(R.id.fwv_webView);
        assertEquals("https://accounts.example/terms", shadowOf(web).getLastLoadedUrl());
        // The left icon closes the page.
        click(page, R.id.iv_left);
        assertTrue(page.isFinishing());
    }

    private static String onlyArea(ListView list) {
        // Fails unless the filter left exactly one row; the name of that row is returned.
        assertEquals(1, list.getAdapter().getCount());
        return ((CountryCodes.CountryCode) list.getAdapter().getItem(0)).countryName;
    }
}
