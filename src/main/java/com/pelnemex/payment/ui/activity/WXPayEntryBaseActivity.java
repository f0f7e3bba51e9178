/*
 * Receives WeChat SDK results and turns payment results into calls on the WeChat callback
 * registered with PayCallbackManager. The intent that starts the activity, or any later one, is
 * handed to the SDK, which calls back onReq or onResp on this activity. A successful payment with
 * a pending transaction, set through setPendingTransaction, is confirmed with the server on a
 * background thread before success is reported. Cancels and errors are reported at once.
 */
package com.pelnemex.payment.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.common.executor.BackgroundExecutor;
import app.pay.api.PaymentOrderApi;
import app.pay.dialog.callback.PayCallbackManager;
import app.payment.logic.WeChatPayLogic;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.payment.bean.TransactionResult;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信支付相关回调页面
 *
 */
public class WXPayEntryBaseActivity extends Activity implements IWXAPIEventHandler {
    private String tag = WXPayEntryBaseActivity.class.getSimpleName();
    /**
     * Static, so it is shared by all instances and must be set before the payment starts for the
     * result to be checked against the server.
     */
    private static WeChatPayLogic.PayParams pendingTransaction;
    private IWXAPI wxApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(tag, "onCreate");

        // Created with a null app id; handleIntent dispatches to this activity's onReq and onResp.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.handleIntent(getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent keeps getIntent matching the intent now being handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Logger.log(tag, "onReq req = " + baseReq);
    }

    @Override
    public void onResp(final BaseResp baseResp) {
        Logger.log(tag, "onResp, errCode = " + baseResp.errCode + ", type = " + baseResp.getType());
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            final PayCallbackManager.PayCallback payCallback = PayCallbackManager.getInstance().getWechatCallback();
            // With no registered callback, the result is dropped.
            if (payCallback == null) {
                return;
            }

            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                if(pendingTransaction == null) {
                    // Without a pending transaction, success is reported straight away with a null
                    // id and no server check.
                    payCallback.onSuccess(null);
                } else {
                    queryPaymentAsync(pendingTransaction.getOrderNo(), pendingTransaction.getTransactionId2(), pendingTransaction.getPayMethod(), pendingTransaction.getCoupon());
                }
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                payCallback.onCancel();
            } else {
                // Any other error code reports failure, passing the pending transaction id when
                // one is known.
                payCallback.onError(pendingTransaction==null ? null : pendingTransaction.getTransactionId2());
            }

        }
    }
    public static void setPendingTransaction(WeChatPayLogic.PayParams pendingTransaction) {
        WXPayEntryBaseActivity.pendingTransaction = pendingTransaction;
    }


    private void queryPaymentAsync(final String orderNo, final String transactionId2,
                                   final String payMethod,final String coupon) {
        BackgroundExecutor.getExecutor(tag).execute(new Runnable() {
            @Override
            public void run() {
                queryPaymentResult(orderNo, transactionId2, payMethod, coupon);
            }
        });
    }

    /**
     * Runs on the background executor, so the callback methods are called off the main thread. The
     * callback is looked up again when the task runs.
     */
    private void queryPaymentResult(String orderNo, String transactionId2, String payMethod, String coupon) {
        PayCallbackManager.PayCallback payCallback = PayCallbackManager.getInstance().getWechatCallback();
        if (payCallback == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("provider", "wechat");
            data.put("payment_channel", "app");
            data.put("payment_account", payMethod);
            data.put("app_id", coupon);
            data.put("transaction_result", "");
        } catch (Exception e) {
        }
        String paymentInfo = data.toString();
        TransactionResult result = PaymentOrderApi.putTransactions(orderNo, transactionId2, paymentInfo);
        // A null result is retried once with the same arguments.
        if (result == null) {
            result = PaymentOrderApi.putTransactions(orderNo, transactionId2, paymentInfo);
        }
        // Success needs all of these: status 200, data and transaction present, and
        // transaction_status equal to 1. Anything else, including two null results, reports an
        // error with transactionId2.
        if (result != null && result.getStatus() == 200 && result.getData() != null
                && result.getData().getTransaction() != null && result.getData().getTransaction().getTransaction_status() == 1) {
            payCallback.onSuccess(transactionId2);
        } else {
            payCallback.onError(transactionId2);
        }
    }
}
