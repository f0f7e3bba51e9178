/*
 * Drives the payment sheet that PaymentManager.payChina opens, with PaymentTestBase supplying the
 * sheet lookup, clicks, the check of what the page hears and the server's recorded transactions.
 * PayTask.setNextResultStatus sets the code the next pay call returns, so each test picks the
 * outcome. "9000" ends in onSuccess with status 1, "4000" ends in onFail, and no code set ends in
 * onCancel, the last two with status 0. An empty product or no kept user stops the payment before
 * it reaches PayTask.
 */
package com.pelnemex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.paroz.barnert.R;
import com.pelnemex.lightpdf.c.PaymentManager;
import com.pelnemex.lightpdf.c.UserInfoManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.payment.PaymentServer;

public class AliPayTest extends PaymentTestBase {

    @Test
    public void paidAlipayIsConfirmedAndThePageHearsSuccess() {
        // The page calls payChina(product name, product id, price text).
        PaymentManager.getInstance().payChina("VIP month", "vip_month", "¥29.00");
        // The sheet shows the price text as given, along with both pay rows, the WeChat row
        // visible.
        assertEquals("¥29.00", text(R.id.tv_price));
        assertEquals("Alipay", text(R.id.tv_ali_pay));
        assertEquals("WeChat Pay", text(R.id.tv_wechat_pay));
        assertEquals(View.VISIBLE, sheet().getView().findViewById(R.id.rl_wechat_pay).getVisibility());

        // Set before the click, so the pay call made on that click returns this code.
        PayTask.setNextResultStatus("9000");
        click(R.id.rl_ali_pay);

        assertPageHears("onSuccess");
        List<PaymentServer.Transaction> list = transactions();
        assertEquals(1, list.size());
        assertEquals("vip_month", list.get(0).productId);
        assertEquals("alipay", list.get(0).provider);
        assertEquals(1, list.get(0).status);
    }

    @Test
    public void alipayLeftUnpaidIsACancel() {
        PaymentManager.getInstance().payChina("VIP month", "vip_month", "¥29.00");
        // With no result code set, the payment ends as a cancel, and its transaction stays at
        // status 0.
        click(R.id.rl_ali_pay);

        assertPageHears("onCancel");
        assertEquals("alipay", transactions().get(0).provider);
        assertEquals(0, transactions().get(0).status);
    }

    @Test
    public void alipayFailureIsAFail() {
        PaymentManager.getInstance().payChina("VIP month", "vip_month", "¥29.00");
        PayTask.setNextResultStatus("4000");
        click(R.id.rl_ali_pay);

        assertPageHears("onFail");
        assertEquals(0, transactions().get(0).status);
    }

    @Test
    public void noOrderInfoMeansThePaymentCannotStart() {
        // The server makes no transaction without a product.
        PaymentManager.getInstance().payChina("VIP month", "", "¥29.00");
        // With an empty product id no order is made, so the page hears onStartFail,
        // get_pay_info_fail shows as a toast and nothing is recorded.
        click(R.id.rl_ali_pay);

        assertPageHears("onStartFail");
        assertEquals(page.getString(R.string.get_pay_info_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(transactions().isEmpty());
    }

    @Test
    public void noKeptUserShowsNoSheet() {
        UserInfoManager.getInstance().clearUser();
        // Without a kept user payChina shows no sheet at all.
        PaymentManager.getInstance().payChina("VIP month", "vip_month", "¥29.00");

        assertNull(sheet());
    }

    @Test
    public void closeDismissesTheSheet() {
        PaymentManager.getInstance().payChina("VIP month", "vip_month", "¥29.00");
        // Closing dismisses the sheet and leaves pageState() null.
        click(R.id.iv_close);

        assertNull(sheet());
        assertNull(pageState());
    }
}
