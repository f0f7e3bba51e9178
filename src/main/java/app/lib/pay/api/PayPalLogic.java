package app.lib.pay.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.pay.dialog.callback.PayCallbackManager;

/**
 * PayPal is paid on its checkout page (payUrl), opened in the browser.
 */
public class PayPalLogic {

    private static final PayPalLogic instance = new PayPalLogic();

    public static PayPalLogic getInstance() {
        return instance;
    }

    public void pay(Activity activity, String token, String price, String currency, String payUrl, String orderNo) {
        PayCallbackManager.PayCallback callback = PayCallbackManager.getInstance().getPayPalCallback();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)));
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onPayInfoFailed();
            }
            return;
        }
        if (callback != null) {
            callback.onStart();
        }
    }
}
