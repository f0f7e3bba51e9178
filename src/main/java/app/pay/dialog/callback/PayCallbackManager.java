/*
 * One process-wide instance with a slot per provider. The pay logic reads its slot at the moment
 * it reports, so a callback set or replaced during a payment receives the later results. Slots
 * start null and keep their value until replaced; setting null clears one.
 */
package app.pay.dialog.callback;

/**
 * Holds one result callback per pay provider; each provider's logic reports to its own.
 */
public class PayCallbackManager {

    public interface PayCallback {
        void onStart();

        /**
         * In the PayPal flow, orderInfo is the paid transaction as JSON.
         */
        void onSuccess(String orderInfo);

        void onError(String msg);

        void onCancel();

        /** The payment could not start (no pay info). */
        void onComplete();

        /**
         * Implementations that do not override this get onComplete when the pay info cannot be
         * had.
         */
        default void onPayInfoFailed() {
            onComplete();
        }
    }

    private static final PayCallbackManager instance = new PayCallbackManager();

    private PayCallback alipayCallback;
    private PayCallback wechatCallback;
    private PayCallback googlePlayCallback;
    private PayCallback payPalCallback;

    public static PayCallbackManager getInstance() {
        return instance;
    }

    public PayCallback getAlipayCallback() {
        return alipayCallback;
    }

    public void setAlipayCallback(PayCallback alipayCallback) {
        this.alipayCallback = alipayCallback;
    }

    public PayCallback getWechatCallback() {
        return wechatCallback;
    }

    public void setWechatCallback(PayCallback wechatCallback) {
        this.wechatCallback = wechatCallback;
    }

    public PayCallback getGooglePlayCallback() {
        return googlePlayCallback;
    }

    public void setGooglePlayCallback(PayCallback googlePlayCallback) {
        this.googlePlayCallback = googlePlayCallback;
    }

    public PayCallback getPayPalCallback() {
        return payPalCallback;
    }

    public void setPayPalCallback(PayCallback payPalCallback) {
        this.payPalCallback = payPalCallback;
    }
}
