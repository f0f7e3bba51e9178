/*
 * Covers two bridge jobs. callNativeLogin opens the native login screen, whose success is reported
 * back to the page as a script. onPayForProduct takes product JSON and opens the PayBottomDialog
 * sheet, whose rows start payments the payment server records. onLogin must come first, with user
 * JSON holding identity_token, because transactions are kept under that token. Results reach the
 * page as scripts run in the web view, which tests read through lastScript.
 */
package com.pelnemex.lightpdf.ui.activity;

import static com.pelnemex.lightpdf.ui.activity.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.paroz.barnert.R;
import com.pelnemex.account.ui.activity.AccountLoginActivity;
import com.pelnemex.lightpdf.c.UserInfoManager;
import com.pelnemex.payment.ui.dialog.PayBottomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.payment.PaymentServer;

/** Jobs 4 and 7 of the bridge: the native login screen and the purchases the page starts. */
public class BridgeLoginPayTest extends LauncherTestBase {

    /**
     * Product JSON as the page sends it. is_oversea chooses the sheet's options, and the oversea
     * products also carry store SKUs. PAYPAL gives its two SKUs different values so the checkout's
     * product id shows which one was used.
     */
    private static final String CHINA = "{\"product_id\":\"vip_month\",\"product_name\":\"1 month VIP\","
            + "\"product_price\":\"30\",\"product_price_show\":\"¥30\",\"currency\":\"CNY\",\"is_oversea\":false}";
    private static final String OVERSEA = "{\"product_id\":\"vip_month\",\"product_name\":\"1 month VIP\","
            + "\"product_price\":\"4.99\",\"product_price_show\":\"$4.99\",\"currency\":\"USD\","
            + "\"google_sku\":\"vip_month\",\"paypal_sku\":\"vip_month\",\"is_oversea\":true}";
    private static final String PAYPAL = "{\"product_id\":\"pdf_pro_year\",\"product_name\":\"PDF Pro 1 year\","
            + "\"product_price\":\"59.99\",\"product_price_show\":\"€59.99\",\"currency\":\"EUR\","
            + "\"google_sku\":\"gp.pdf_pro_year\",\"paypal_sku\":\"pp.pdf_pro_year\",\"is_oversea\":true}";

    @Test
    public void nativeLoginReachesThePage() throws Exception {
        // An email account with a password and null for the other two fields.
        passport.addUser("ann@example.com", null, null, "secret1");
        page.callNativeLogin("");
        Intent login = nextStarted();
        assertEquals(AccountLoginActivity.class.getName(), login.getComponent().getClassName());

        // Robolectric doesn't start the recorded intent, so the screen is built from it by hand.
        AccountLoginActivity screen = Robolectric.buildActivity(AccountLoginActivity.class, login).setup().get();
        idle();
        screen.findViewById(R.id.tv_right).performClick();
        idle();
        ((TextView) screen.findViewById(R.id.et_account)).setText("ann@example.com");
        ((TextView) screen.findViewById(R.id.et_password)).setText("secret1");
        screen.findViewById(R.id.iv_check_box).performClick();
        screen.findViewById(R.id.tv_login).performClick();

        // On success the page gets window.onNativeLoginSuccess("success"), guarded by && so it
        // only runs when the page defines it; the kept identity token must match the server's.
        waitFor(() -> lastScript() != null && lastScript().contains("onNativeLoginSuccess"));
        assertEquals("javascript:window.onNativeLoginSuccess && window.onNativeLoginSuccess(\"success\")", lastScript());
        assertEquals(passport.find("ann@example.com").identityToken,
                UserInfoManager.getInstance().getCurrentUser().getIdentity_token());
    }

    @Test
    public void chinaPurchasePaidByAlipayIsReportedToThePage() throws Exception {
        page.onLogin("{\"identity_token\":\"it-china\",\"user\":{\"id\":\"8\"}}");
        page.onPayForProduct(CHINA);
        idle();
        assertEquals("¥30", sheetText(R.id.tv_price));
        assertEquals("Alipay", sheetText(R.id.tv_ali_pay));

        // Sets the status the next PayTask call returns; with 9000 the page hears onSuccess and
        // the transaction is recorded as status 1.
        PayTask.setNextResultStatus("9000");
        sheet().getView().findViewById(R.id.rl_ali_pay).performClick();
        pageHears("onSuccess");
        assertEquals("vip_month", payment.transactionsOf("it-china").get(0).productId);
        assertEquals(1, payment.transactionsOf("it-china").get(0).status);
    }

    @Test
    public void overseaPurchaseOffersPayPalAndGooglePlay() {
        page.onLogin("{\"identity_token\":\"it-oversea\",\"user\":{\"id\":\"9\"}}");
        page.onPayForProduct(OVERSEA);
        idle();
        assertEquals("$4.99", sheetText(R.id.tv_price));
        // For oversea products the same two rows are relabelled: tv_ali_pay shows PayPal and
        // tv_wechat_pay Google Play.
        assertEquals("PayPal", sheetText(R.id.tv_ali_pay));
        assertEquals("Google Play", sheetText(R.id.tv_wechat_pay));
    }

    @Test
    public void payPalCheckoutIsPaidOnlyWhenTheServerSaysSo() throws Exception {
        page.onLogin("{\"identity_token\":\"it-paypal\",\"user\":{\"id\":\"11\"}}");
        page.onPayForProduct(PAYPAL);
        idle();
        // The first row starts a checkout. The page hears onStart, and a status 0 transaction is
        // made with the paypal_sku. A view intent then opens the server's checkout URL, carrying
        // the transaction id and currency.
        sheet().getView().findViewById(R.id.rl_ali_pay).performClick();
        pageHears("onStart");
        PaymentServer.Transaction first = payment.transactionsOf("it-paypal").get(0);
        assertEquals("pp.pdf_pro_year", first.productId);
        Intent checkout = nextStarted();
        assertEquals(Intent.ACTION_VIEW, checkout.getAction());
        assertEquals(payment.url() + "/paypal/checkout?transaction_id=" + first.id + "&currency=EUR", checkout.getDataString());

        // Back without paying.
        controller.pause().resume();
        pageHears("onCancel");
        assertEquals(0, first.status);

        sheet().getView().findViewById(R.id.rl_ali_pay).performClick();
        pageHears("onStart");
        PaymentServer.Transaction second = payment.transactionsOf("it-paypal").get(1);
        // payPayPal marks the second transaction paid on the server, so the next resume reports
        // onSuccess and status 1.
        payment.payPayPal(second.id);
        controller.pause().resume();
        pageHears("onSuccess");
        assertEquals(1, second.status);
    }

    @Test
    public void noPurchaseWithoutAUserOrWithBadData() {
        // Before onLogin there is no user, so nothing opens; after it, non-JSON data opens nothing
        // either.
        page.onPayForProduct(CHINA);
        page.onLogin("{\"identity_token\":\"it-x\",\"user\":{\"id\":\"10\"}}");
        page.onPayForProduct("not json");
        idle();
        assertNull(sheet());
    }

    /** Waits until the page has been given that pay state through androidPayCallBack. */
    private void pageHears(String state) throws Exception {
        // String.valueOf turns a missing script into "null", so endsWith can't throw before any
        // script has run.
        waitFor(() -> String.valueOf(lastScript()).endsWith("(\"" + state + "\")"));
    }

    private PayBottomDialog sheet() {
        // Null when no sheet was shown, which noPurchaseWithoutAUserOrWithBadData relies on.
        return (PayBottomDialog) activity.getSupportFragmentManager().findFragmentByTag("PayBottomDialog");
    }

    private String sheetText(int id) {
        return ((TextView) sheet().getView().findViewById(id)).getText().toString();
    }
}
