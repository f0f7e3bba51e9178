/*
 * pay runs the two server calls on this tag's background pool, then moves to the UI thread to open
 * the checkout; watchReturn and reportResult finish the flow once the user comes back. Every
 * outcome goes to the PayPal callback held in PayCallbackManager, which must be set before pay or
 * the results reach no one. A null at any step, whether no transaction, no checkout or no URL,
 * ends in onPayInfoFailed.
 */
package app.lib.pay.api;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.common.executor.BackgroundExecutor;
import app.pay.api.PaymentOrderApi;
import app.pay.dialog.callback.PayCallbackManager;
import app.payment.logic.OrderLogic;

import com.google.gson.Gson;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.payment.bean.PayPalBean;
import com.pelnemex.payment.bean.TransactionBean;
import com.pelnemex.payment.bean.TransactionResult;

import java.util.List;

/**
 * PayPal: the payment server makes a transaction for the PayPal SKU and its PayPal checkout in the
 * given currency, which opens in the browser. When the user is back in the activity, the server's
 * transaction says whether it was paid.
 */
public class PayPalLogic {

    private static final String TAG = "PayPalLogic";
    /**
     * Holds no state; each payment's values live in the closures given to the executor and the
     * lifecycle observer.
     */
    private static final PayPalLogic instance = new PayPalLogic();

    public static PayPalLogic getInstance() {
        return instance;
    }

    /**
     * As the pay sheet fills it: its activity, the user's identity token, the Google SKU (not used
     * here), the product name, the currency code and the PayPal SKU.
     */
    public void pay(final FragmentActivity activity, final String token, String googleSku, String productName,
                    final String currency, final String payPalSku) {
        // The server calls are blocking network calls and must not run on the main thread; this
        // tag's pool is shared with the check after the user returns.
        BackgroundExecutor.getInstance(TAG).execute(new Runnable() {
            @Override
            public void run() {
                // Example: payPalSku "pro_month" gives
                // {"product":[{"product_id":"pro_month","quantity":1}]}, always one unit.
                String products = String.format("{\"product\":[{\"product_id\":\"%s\",\"quantity\":1}]}", payPalSku);
                List<TransactionBean.DataBean.TransactionsBean> transactions = OrderLogic.fetchTransactions(token, products);
                // Only the first returned transaction is paid for; a null list leaves
                // transactionId null and skips the checkout call.
                final String transactionId = transactions == null ? null : transactions.get(0).getTransaction_id();
                PayPalBean checkout = transactionId == null ? null : PaymentOrderApi.getPayPalCheckout(token, transactionId, currency);
                // A checkout with no data or no URL counts the same as a failed call.
                final String checkoutUrl = checkout == null || checkout.getData() == null ? null : checkout.getData().getCheckout_url();
                // startActivity and adding a lifecycle observer must happen on the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openCheckout(activity, token, transactionId, checkoutUrl);
                    }
                });
            }
        });
    }

    private void openCheckout(FragmentActivity activity, String token, String transactionId, String checkoutUrl) {
        PayCallbackManager.PayCallback callback = PayCallbackManager.getInstance().getPayPalCallback();
        if (checkoutUrl != null) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(checkoutUrl)));
                // Reached only when startActivity did not throw, so a failed start never waits for
                // a return.
                watchReturn(activity, token, transactionId);
                if (callback != null) {
                    callback.onStart();
                }
                // Returning here keeps a started checkout from also reporting onPayInfoFailed.
                return;
            } catch (ActivityNotFoundException e) {
                // No app can open the URL; control falls through to the failure report.
                Logger.error(e, TAG + " nothing opens " + checkoutUrl);
            }
        }
        if (callback != null) {
            callback.onPayInfoFailed();
        }
    }

    /** When the user has left the activity for the checkout and is back, the server is asked. */
    private static void watchReturn(LifecycleOwner activity, final String token, final String transactionId) {
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            // Adding an observer to a resumed activity replays ON_RESUME at once; left stays false
            // until the activity pauses for the browser, so that replay is ignored.
            private boolean left;

            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_PAUSE) {
                    left = true;
                } else if (event == Lifecycle.Event.ON_RESUME && left) {
                    // Removed before the server is asked, so a later pause and resume cannot ask a
                    // second time.
                    source.getLifecycle().removeObserver(this);
                    // getTransaction is a blocking network call, so it leaves the main thread.
                    BackgroundExecutor.getInstance(TAG).execute(new Runnable() {
                        @Override
                        public void run() {
                            reportResult(token, transactionId);
                        }
                    });
                }
            }
        });
    }

    /** Only the server's answer decides whether the transaction was paid. */
    private static void reportResult(String token, String transactionId) {
        // Called on a background thread, so the callbacks below also run off the main thread.
        PayCallbackManager.PayCallback callback = PayCallbackManager.getInstance().getPayPalCallback();
        // With no callback set there is no one to tell, so the server is not asked.
        if (callback == null) {
            return;
        }
        TransactionResult result = PaymentOrderApi.getTransaction(token, transactionId);
        // A failed call or an answer without a transaction reports onError, with the transaction
        // id as the message.
        if (result == null || result.getData() == null || result.getData().getTransaction() == null) {
            callback.onError(transactionId);
        } else if (result.getData().getTransaction().getTransaction_status() == 1) {
            // The server's transaction goes back re-serialised as JSON, as the order info.
            callback.onSuccess(new Gson().toJson(result.getData().getTransaction()));
        } else {
            callback.onCancel();
        }
    }
}
