/*
 * Starts a WeChat payment for an order. pay moves the work to a background executor, signals
 * onStart on the WeChat callback and calls startPayProcess, which fetches the pay bean through
 * OrderLogic. If the pay info is missing, it shows a toast and calls onPayInfoFailed. Otherwise it
 * packs the order, transaction, method and coupon into PayParams, and launchWeChat builds a PayReq
 * from the server's pay info and sends it through the WeChat SDK. Only when the request is sent
 * are the PayParams handed to WXPayEntryBaseActivity.
 */
package app.payment.logic;

import android.app.Activity;
import android.content.Context;

import app.common.executor.BackgroundExecutor;
import app.common.util.ToastUtil;
import app.pay.dialog.callback.PayCallbackManager;

import com.paroz.barnert.R;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.payment.bean.WechatPayBean;
import com.pelnemex.payment.ui.activity.WXPayEntryBaseActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatPayLogic {

    private Context appContext;
    private Activity activity;
    private String orderNo;

    public WeChatPayLogic(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    /**
     * Runs on the executor thread. The transaction id placed in PayParams is the one OrderLogic
     * stamped onto the bean, and googleIapType is stored as the pay method.
     */
    private void startPayProcess(String orderNo, String paymentMethod, String googleIapType, String couponCode) {
        WechatPayBean wechatPayBean = OrderLogic.fetchWechatPayBean(orderNo, paymentMethod, googleIapType, couponCode);
        if (wechatPayBean == null || wechatPayBean.getData() == null || wechatPayBean.getData().getPay_info() == null) {
            Logger.debug("WeChatPayLogic", "startPayProcess payinfo is null !");
            ToastUtil.show(appContext, R.string.get_pay_info_fail);
            PayCallbackManager.PayCallback callback = PayCallbackManager.getInstance().getWechatCallback();
            if (callback != null) {
                callback.onPayInfoFailed();
            }
            return;
        }
        PayParams payParams = new PayParams();
        payParams.setOrderNo(orderNo);
        payParams.setTransactionId(wechatPayBean.getData().getTransactionId());
        payParams.setPayMethod(googleIapType);
        payParams.setCoupon(couponCode);

        Activity activity = this.activity;
        // Checked after the network fetch, because the activity may finish meanwhile; in that case
        // no WeChat request is sent and no callback follows.
        if(activity.isFinishing()){
            Logger.debug("WeChatPayLogic", "startPayProcess activity is null !");
            return;
        }
        launchWeChat(this.activity, wechatPayBean, payParams);
    }

    public void pay(final String orderNo, final String paymentMethod, final String googleIapType, final String couponCode) {

        BackgroundExecutor.getInstance("WeChatPayLogic").execute(new Runnable() {
            @Override
            public void run() {
                // A finishing activity gets no onStart and no fetch.
                if (activity.isFinishing()) {
                    return;
                }

                PayCallbackManager.PayCallback callback = PayCallbackManager.getInstance().getWechatCallback();
                if (callback != null) {
                    callback.onStart();
                }

                WeChatPayLogic.this.orderNo = orderNo;

                startPayProcess(orderNo, paymentMethod, googleIapType, couponCode);
            }
        });

    }

    private void launchWeChat(Activity act, WechatPayBean bean, PayParams payParams) {
        WechatPayBean.DataBean.PayInfoBean payInfo = bean.getData().getPay_info();
        // The API object is created on each call and registered with the app id from the server's
        // pay info before the request is sent.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(act, null);
        wxApi.registerApp(payInfo.getAppid());

        PayReq request = new PayReq();
        request.appId = payInfo.getAppid();
        request.partnerId = payInfo.getPartnerid();
        request.prepayId = payInfo.getPrepayid();
        request.nonceStr = payInfo.getNoncestr();
        request.timeStamp = payInfo.getTimestamp();
        request.packageValue = payInfo.getPackageX();
        request.sign = payInfo.getSign();

        // If sendReq returns false, no pending transaction is stored and no callback is called
        // here.
        boolean res = wxApi.sendReq(request);
        Logger.debug("WeChatPayLogic", "jumpWeChat res " + res);
        if (res) {
            WXPayEntryBaseActivity.setPendingTransaction(payParams);
        }
    }

    /**
     * Carries the order number, transaction id, pay method and coupon to WXPayEntryBaseActivity;
     * the setters return this so the calls can be chained.
     */
    public static class PayParams {
        private String orderNo;
        private String transactionId;
        private String payMethod;
        private String couponCode;

        public String getCoupon() {
            return couponCode;
        }

        public String getPayMethod() {
            return payMethod;
        }

        public String getOrderNo() {
            return orderNo;
        }

        /**
         * Returns the value set through setTransactionId.
         */
        public String getTransactionId2() {
            return transactionId;
        }

        public PayParams setCoupon(String couponCode) {
            this.couponCode = couponCode;
            return this;
        }

        public PayParams setPayMethod(String payMethod) {

            this.payMethod = payMethod;
            return this;
        }

        public PayParams setOrderNo(String orderNo) {
            this.orderNo = orderNo;
            return this;
        }

        public PayParams setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }
    }

}
