/*
 * Drives the oversea payment sheet through PaymentManager.payOversea and checks three outcomes per
 * case: the state the page's WebView was last given through androidPayCallBack, the transactions
 * PaymentServer holds for this user, and the latest toast. The Google Play outcome is chosen
 * before the click with BillingClient.setNextPurchase. Without that call, the purchase flow
 * answers USER_CANCELED. A test calls install before payOversea when Google Play services must be
 * present. Without it, the sheet only shows its not-supported message.
 */
package com.pelnemex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.paroz.barnert.R;
import com.pelnemex.lightpdf.c.PaymentManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OverseaPayTest extends PaymentTestBase {

    /** As the page calls it: product name, Google SKU, PayPal SKU, price text, price, currency. */
    private void payOversea(String last) {
        PaymentManager.getInstance().payOversea("VIP month", "vip_month_google", "vip_month_paypal", "$9.99", "9.99", last);
    }

    @Test
    public void paidGooglePlayPurchaseIsUploadedAndThePageHearsSuccess() {
        install("com.google.android.gms");
        payOversea("USD");
        // In oversea mode the sheet reuses the China layout's ids: tv_ali_pay labels PayPal and
        // tv_wechat_pay labels Google Play, so clicking rl_wechat_pay below starts the Google Play
        // flow.
        assertEquals("$9.99", text(R.id.tv_price));
        assertEquals("PayPal", text(R.id.tv_ali_pay));
        assertEquals("Google Play", text(R.id.tv_wechat_pay));

        // Without this call the billing flow answers USER_CANCELED. PURCHASED also records the
        // purchase as owned, so a later consume of its token finds it.
        BillingClient.setNextPurchase(Purchase.PurchaseState.PURCHASED);
        click(R.id.rl_wechat_pay);

        assertPageHears("onSuccess");
        assertEquals(1, transactions().size());
        assertEquals("vip_month_google", transactions().get(0).productId);
        assertEquals("googlepay", transactions().get(0).provider);
        assertEquals(1, transactions().get(0).status);
    }

    @Test
    public void googlePlayPurchaseNotMadeIsACancel() {
        install("com.google.android.gms");
        payOversea("USD");
        // No setNextPurchase call, so the billing flow answers USER_CANCELED and nothing is
        // uploaded to the server.
        click(R.id.rl_wechat_pay);

        assertPageHears("onCancel");
        assertTrue(transactions().isEmpty());
    }

    @Test
    public void pendingGooglePlayPurchaseIsNotReportedAsPaid() {
        install("com.google.android.gms");
        payOversea("USD");
        BillingClient.setNextPurchase(Purchase.PurchaseState.PENDING);
        click(R.id.rl_wechat_pay);

        // A PENDING purchase leaves the page's last state at onStart and uploads nothing; only
        // PURCHASED is treated as paid.
        assertPageHears("onStart");
        assertTrue(transactions().isEmpty());
    }

    @Test
    public void aProductWithoutGoogleSkuShowsItsMessage() {
        install("com.google.android.gms");
        // A null Google SKU: clicking the Google Play row shows the SKU message instead of
        // reaching a purchase result.
        PaymentManager.getInstance().payOversea("VIP month", null, "vip_month_paypal", "$9.99", "9.99", "USD");
        click(R.id.rl_wechat_pay);

        assertEquals(page.getString(R.string.payment_google_sku_empty), ShadowToast.getTextOfLatestToast());
        assertPageHears("onStart");
    }

    @Test
    public void withoutGooglePlayServicesItsMessageShows() {
        // No install call here, so Google Play services are absent; pageState is null because no
        // script was evaluated in the WebView at all.
        payOversea("USD");
        click(R.id.rl_wechat_pay);

        assertEquals(page.getString(R.string.google_pay_not_supported), ShadowToast.getTextOfLatestToast());
        assertNull(pageState());
    }

    @Test
    public void payPalCheckoutRefusedByTheServerCannotStart() {
        // No currency: the server makes the transaction but refuses its checkout.
        payOversea("");
        click(R.id.rl_ali_pay);

        assertPageHears("onStartFail");
        // The server still recorded a transaction, but with a null provider, and no activity was
        // started for checkout.
        assertNull(transactions().get(0).provider);
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
