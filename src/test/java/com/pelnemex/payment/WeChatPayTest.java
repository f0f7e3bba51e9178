/*
 * Covers WeChat Pay through the China sheet. payWithWeChat installs the WeChat package, opens the
 * sheet with payChina and clicks the WeChat row, then checks that the server issued a wechat
 * transaction. answer then plays WeChat's return by launching WXPayEntryActivity with a PayResp
 * written into its intent extras. Each test picks the errCode and checks the page's last callback
 * state and the transaction status the server recorded.
 */
package com.pelnemex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.paroz.barnert.R;
import com.pelnemex.lightpdf.c.PaymentManager;
import com.pelnemex.lightpdf.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WeChatPayTest extends PaymentTestBase {

    /** WeChat, done with the PayReq, starts the app's entry activity with its answer. */
    private WXPayEntryActivity answer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // Only errCode is set; every other PayResp field keeps its default value in the extras.
        resp.toBundle(extras);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(page, WXPayEntryActivity.class).putExtras(extras)).setup().get();
        // Lets the entry activity's background work and the page callback finish before the caller
        // asserts.
        settle();
        return entry;
    }

    private void payWithWeChat() {
        install("com.tencent.mm");
        PaymentManager.getInstance().payChina("VIP year", "vip_year", "¥199.00");
        click(R.id.rl_wechat_pay);
        // The server issued WeChat order info; the PayReq went to WeChat.
        assertEquals("wechat", transactions().get(0).provider);
        assertEquals("onStart", pageState());
    }

    @Test
    public void paidWeChatIsConfirmedAndThePageHearsSuccess() {
        payWithWeChat();
        WXPayEntryActivity entry = answer(BaseResp.ErrCode.ERR_OK);

        assertPageHears("onSuccess");
        assertEquals(1, transactions().get(0).status);
        // The entry activity closes itself once it has handled the answer.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatLeftUnpaidIsACancel() {
        payWithWeChat();
        answer(BaseResp.ErrCode.ERR_USER_CANCEL);

        assertPageHears("onCancel");
        // Status stays 0 for a cancel here and for an error below; only ERR_OK leads to status 1.
        assertEquals(0, transactions().get(0).status);
    }

    @Test
    public void weChatErrorIsAFail() {
        payWithWeChat();
        answer(BaseResp.ErrCode.ERR_COMM);

        assertPageHears("onFail");
        assertEquals(0, transactions().get(0).status);
    }

    @Test
    public void withoutWeChatItsMessageShows() {
        // No install call, so the WeChat package is absent: the sheet shows its message and no
        // transaction is created on the server.
        PaymentManager.getInstance().payChina("VIP year", "vip_year", "¥199.00");
        click(R.id.rl_wechat_pay);

        assertEquals(page.getString(R.string.wechat_uninstalled), ShadowToast.getTextOfLatestToast());
        assertTrue(transactions().isEmpty());
    }
}
