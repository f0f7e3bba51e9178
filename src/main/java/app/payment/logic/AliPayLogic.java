/*
 * Runs an Alipay payment for an order off the main thread and reports the outcome through the
 * Alipay callback from PayCallbackManager. pay hands the work to a background executor. That task
 * signals onStart, records the order number and calls startPayProcess, which fetches the pay bean
 * through OrderLogic and stops with onPayInfoFailed if the order info is missing. invokePayTask
 * then calls the SDK's blocking payV2 and passes the result to handlePayResult. On a success
 * status the payment is confirmed with the server by transaction id before onSuccess or onError
 * fires, and a cancel status maps to onCancel.
 */
package app.payment.logic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.common.executor.BackgroundExecutor;
import app.common.util.ToastUtil;
import app.pay.api.PaymentOrderApi;
import app.pay.dialog.callback.PayCallbackManager;

import com.alipay.sdk.app.PayTask;
import com.paroz.barnert.R;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.payment.bean.AliPayBean;
import com.pelnemex.payment.bean.AliPayResult;
import com.pelnemex.payment.bean.TransactionResult;

import java.util.Map;

import org.json.JSONObject;

public class AliPayLogic {


    /**
     * Set by the background task in pay and read by handlePayResult for the server confirmation; a
     * second pay on the same instance overwrites it.
     */
    private String orderNo;
    private String logTag = "AliPayLogic";
    private Context appContext;
    private Activity activity;

    @SuppressWarnings("FieldCanBeLocal")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AliPayResult aliPayResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultInfo = aliPayResult.getResult();

                    String resultStatus = aliPayResult.getResultStatus();

                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Keeps the activity for the SDK call and the finishing checks, and its application context
     * for toasts.
     */
    public AliPayLogic(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    /**
     * Runs on the executor thread started by pay, and paymentMethod is passed as the second
     * argument of fetchAliPayBean. A null bean, data or pay info shows a toast and calls
     * onPayInfoFailed, and no SDK call is made.
     */
    private void startPayProcess(String orderNo, String paymentMethod, boolean isOverSea) {
        AliPayBean aliPayBean = OrderLogic.fetchAliPayBean(orderNo, paymentMethod);
        if (aliPayBean == null || aliPayBean.getData() == null || aliPayBean.getData().getPay_info() == null) {
            Logger.debug(logTag, "startPayProcess payinfo is null !");
            ToastUtil.show(appContext, R.string.get_pay_info_fail);
            PayCallbackManager.PayCallback callback = PayCallbackManager.getInstance().getAlipayCallback();
            if (callback != null) {
                callback.onPayInfoFailed();
            }
            return;
        }
        Activity activity = this.activity;
        // Checked again after the network fetch, because the activity may have finished while it
        // ran; in that case no callback fires at all.
        if(activity.isFinishing()){
            Logger.debug(logTag, "startPayProcess activity is null !");
            return;
        }
        invokePayTask(this.activity, aliPayBean, isOverSea);
    }

    public void pay(final String orderNo, final String paymentMethod, final boolean isOverSea) {
        BackgroundExecutor.getInstance(logTag).execute(new Runnable() {
            @Override
            public void run() {
                // Checked first, so a finishing screen gets no onStart and no network request.
                if (activity.isFinishing()) {
                    return;
                }

                PayCallbackManager.PayCallback callback = PayCallbackManager.getInstance().getAlipayCallback();
                if (callback != null) {
                    callback.onStart();
                }

                AliPayLogic.this.orderNo = orderNo;

                startPayProcess(orderNo, paymentMethod, isOverSea);
            }
        });
    }

    /**
     * payV2 blocks until the Alipay flow ends, which is why this runs on the executor thread and
     * not the main looper. Its map result goes straight to handlePayResult, together with the
     * transaction id that OrderLogic stamped on the bean.
     */
    private void invokePayTask(Activity act, AliPayBean aliPayBean, boolean isOverSea) {
        String orderInfo = aliPayBean.getData().getPay_info().getOrderInfo();

        PayTask alipay = new PayTask(act);
        //noinspection unchecked
        Map<String, String> result = alipay.payV2(orderInfo, isOverSea);
        Logger.debug(logTag, "startPayProcess result: " + result.toString());

        handlePayResult(aliPayBean.getData().getTransactionId(), result);
    }

    /**
     * Without a registered callback the result is dropped, and the server confirmation is skipped
     * too. Example: status 9000 with a server reply of status 200 and transaction_status 1 gives
     * onSuccess(transactionId). Status 6001 gives onCancel, and any other status gives
     * onError(transactionId).
     */
    private void handlePayResult(String transactionId, Map<String, String> result) {
        PayCallbackManager.PayCallback callback = PayCallbackManager.getInstance().getAlipayCallback();
        if (callback == null) {
            return;
        }

        AliPayResult aliPayResult = new AliPayResult(result);
        String resultStatus = aliPayResult.getResultStatus();
        if (TextUtils.equals(resultStatus, "9000")) {
            // 付款成功
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("provider", "alipay");
                jsonObject.put("payment_channel","app");
                jsonObject.put("transaction_result", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            //支付宝付款特殊处理
            String jsonStr = jsonObject.toString();

            // The PUT is tried at most twice, and only a null result triggers the second attempt;
            // a non-null reply with a bad status is not retried.
            TransactionResult transactionResult = PaymentOrderApi.putTransactions(orderNo, transactionId, jsonStr);
            if (transactionResult == null) {
                transactionResult = PaymentOrderApi.putTransactions(orderNo, transactionId, jsonStr);
            }

            // A missing level anywhere in the reply counts as failure, so onError fires here even
            // though the SDK status took the success path.
            if (transactionResult == null || transactionResult.getStatus() != 200 || transactionResult.getData() == null || transactionResult.getData().getTransaction() == null
                    || transactionResult.getData().getTransaction().getTransaction_status() != 1) {
                callback.onError(transactionId);
            } else {
                callback.onSuccess(transactionId);
            }
        } else if (TextUtils.equals(resultStatus, "6001")) {
            callback.onCancel();
        } else {
            callback.onError(transactionId);
        }
    }

}
