/*
 * Drives a Google Play in-app purchase: it connects a BillingClient, looks up one INAPP product,
 * launches the purchase screen, then consumes the purchase and posts its details to the server.
 * startGooglePay must run first, because it builds the client and sets orderNo and customInfo,
 * which the later steps read. From there control moves through listeners. A successful setup
 * queries the SKU, the SKU response launches the flow, and onPurchasesUpdated hands each purchase
 * to handlePurchase, which consumes it and uploads it on a background executor. Results go to the
 * Google Play callback from PayCallbackManager.
 */
package app.payment.logic;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.executor.BackgroundExecutor;
import app.common.util.ToastUtil;
import app.pay.api.PaymentOrderApi;
import app.pay.dialog.callback.PayCallbackManager;
import app.utils.PackageUtils;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.paroz.barnert.R;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.payment.bean.TransactionResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GooglePayLogic {
    private String logTag = "GooglePayLogic";
    /**
     * Holds the details of the product last launched on this instance; handlePurchase serializes
     * it as the payment part of the upload, so a purchase delivered without a prior launch here
     * carries no product data.
     */
    private SkuDetails skuDetails;
    private Activity activity;
    private BillingClient billingClient;

    private Context appContext;
    private String orderNo;
    /**
     * Built from the app context and order number in startGooglePay, and embedded unchanged as the
     * custom section of the upload payload.
     */
    private JSONObject customInfo;

    public GooglePayLogic(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    /**
     * Same as startGooglePay with no coupon, so no coupon key is added to the payment object.
     */
    public void pay(String orderNo, String idGoogle) {
        startGooglePay(orderNo, idGoogle, null);
    }

    /**
     * Each call builds and connects a new BillingClient and replaces the field. The coupon is
     * captured by the purchase listener and later reaches the payment object in handlePurchase.
     */
    public void startGooglePay(final String orderNo, String idGoogle, @Nullable final String couponCode) {
        this.orderNo = orderNo;
        customInfo = PackageUtils.buildUserInfo(appContext, orderNo);

        PayCallbackManager.PayCallback callback = PayCallbackManager.getInstance().getGooglePlayCallback();
        if (callback != null) {
            callback.onStart();
        }

        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                Logger.info(logTag, "onPurchasesUpdated billingResult: " + JSON.toJSONString(billingResult));
                Logger.info(logTag, "onPurchasesUpdated purchases: " + JSON.toJSONString(purchases));
                PayCallbackManager.PayCallback callback = PayCallbackManager.getInstance().getGooglePlayCallback();
                //支付回调
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        Logger.info(logTag, "处理支付结果");
                        handlePurchase(purchase, couponCode);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Logger.info(logTag, "用户取消");
                    if (callback != null) {
                        callback.onCancel();
                    }
                } else {
                    Logger.info(logTag, "支付失败");
                    if (callback != null) {
                        callback.onError(String.valueOf(billingResult.getResponseCode()));
                    }
                }
            }
        }).build();
        //连接客户端
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; nothing here reconnects the client.
                Logger.info(logTag, "onBillingServiceDisconnected");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.info(logTag, "onBillingSetupFinished: " + JSON.toJSONString(billingResult));
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails(activity, idGoogle);
                } else {
                    ToastUtil.show(activity, R.string.payment_google_connect_fail);
                }
            }
        });

        // Called right after startConnection without waiting for setup; any exception from
        // queryPurchases is caught and logged inside.
        consumeHistoryPurchases();
    }

    /**
     * 查询商品
     */
    private void querySkuDetails(Activity activity, String idGoogle) {
        // Queries a single product id as an INAPP sku. An OK response with an empty list and a
        // failed response each show their own toast. Otherwise the list goes to launchBillingFlow.
        List<String> skuList = new ArrayList<>();
        skuList.add(idGoogle);
        Logger.info(logTag, "googlePayQuerySku skuList: " + JSON.toJSONString(skuList));
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
            new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                 List<SkuDetails> skuDetailsList) {
                    Logger.info(logTag, "googlePayQuerySku onSkuDetailsResponse billingResult: " + JSON.toJSONString(billingResult));
                    Logger.info(logTag, "googlePayQuerySku onSkuDetailsResponse skuDetailsList: " + JSON.toJSONString(skuDetailsList));
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        if (skuDetailsList.size() == 0) {
                            ToastUtil.show(activity, R.string.payment_google_sku_empty);
                        } else {
                            launchBillingFlow(skuDetailsList);
                        }
                    } else {
                        ToastUtil.show(activity, R.string.payment_google_sku_fail);
                    }
                }
            });
    }

    /**
     * 拉起支付
     */
    private void launchBillingFlow(List<SkuDetails> skuDetailsList) {
        // Only the first entry is used, which matches the single id sent in the query.
        SkuDetails skuDetails = skuDetailsList.get(0);
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build();
        // The returned BillingResult is only logged; the purchase outcome arrives later through
        // onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
        // Stored here so that handlePurchase, which runs later from the purchase listener, can put
        // product details into the upload payload.
        this.skuDetails = flowParams.getSkuDetails();
        skuDetails = flowParams.getSkuDetails();

        Logger.debug(logTag, "launchBillingFlow billingResult: " + JSON.toJSONString(billingResult));
    }

    /**
     * 支付回调
     */
    private void handlePurchase(@NonNull Purchase purchase, @Nullable String couponCode) {
        // Both objects are serialized with fastjson and then flattened. All backslashes are
        // removed, and quotes next to braces are dropped, so a nested JSON value held as a string
        // becomes a real object. Example: a field written as "{\"a\":1}" with outer quotes becomes
        // {"a":1}.
        String status = JSON.toJSONString(purchase);
        String payment = JSON.toJSONString(skuDetails);

        payment = payment.replace("\\", "").replace("\"{", "{").replace("}\"", "}");
        status = status.replace("\\", "").replace("\"{", "{").replace("}\"", "}");


        //判断是否支付完成
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Logger.info(logTag, "支付成功 status:" + status);
            Logger.info(logTag, "支付成功 payment:" + payment);

            JSONObject jsonObject = new JSONObject();
            // If parsing fails, the error is logged and the upload still goes out with whatever
            // keys were added before the failure, possibly an empty object.
            try {
                JSONObject paymentObject = new JSONObject(payment);
                if (couponCode != null) {
                    paymentObject.put("coupon", couponCode);
                }
                jsonObject.put("payment", paymentObject);
                jsonObject.put("status", new JSONObject(status));
                jsonObject.put("custom", customInfo);
            } catch (Exception e) {
                Logger.error(e, "onPurchasesUpdated ex");
            }

            // Consumption and upload start independently, and the upload does not wait for the
            // consume response.
            consumePurchase(purchase.getPurchaseToken(), purchase.getDeveloperPayload(), false);
            uploadPayment(jsonObject.toString());
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Logger.info(logTag, "进入待处理交易 status:" + status);
            Logger.info(logTag, "进入待处理交易 payment:" + payment);
        }
    }

    /**
     * triedConsume limits retries. A non-OK response to the first attempt issues one more consume
     * with the flag set, and a second failure is only logged, so there are at most two consume
     * requests per token.
     */
    private void consumePurchase(final String purchaseToken, final String developerPayload, final boolean triedConsume) {
        //消耗凭证
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken).setDeveloperPayload(developerPayload).build();
        ConsumeResponseListener responseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                Logger.debug(logTag, "onConsumeResponse code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK && !triedConsume) {
                    consumePurchase(purchaseToken, developerPayload, true);
                }
            }
        };
        billingClient.consumeAsync(consumeParams, responseListener);
    }

    /**
     * Consumes purchases left PURCHASED but not acknowledged from earlier sessions, so they are
     * cleared before a new purchase of the same INAPP product.
     */
    private void consumeHistoryPurchases() {
        try {
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            Logger.debug(logTag, "consumeHistoryPurchase() size: " + (purchases == null ? "" : purchases.size()));
            if (purchases != null) {
                for (Purchase p : purchases) {
                    Logger.debug(logTag, "consumeHistoryPurchase() json: " + JSON.toJSONString(p));
                    if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !p.isAcknowledged()) {
                        consumePurchase(p.getPurchaseToken(), p.getDeveloperPayload(), false);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e, "consumeHistoryPurchase ex");
        }
    }

    /**
     * Builds an object with the order number under token and the parsed payment JSON under
     * payment, then passes it as text to the callback's onSuccess. It is reached only after the
     * final upload attempt fails, and if the payment JSON does not parse, only the token key is
     * sent.
     */
    private void notifyUploadFailure(String orderId, String paymentJson) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", orderId);
            JSONObject payment = new JSONObject(paymentJson);
            jsonObject.put("payment", payment);
        } catch (Exception e) {
            Logger.error(e, logTag + " onPaymentUploadFail ex: token" + orderId);
            Logger.error(e, logTag + " onPaymentUploadFail ex: payment" + paymentJson);
        }
        PayCallbackManager.PayCallback callback = PayCallbackManager.getInstance().getGooglePlayCallback();
        if(null != callback){
            callback.onSuccess(jsonObject.toString());

            Logger.log(logTag + " onPaymentUploadFail jsonObject: " + jsonObject.toString());
        }
    }

    private void uploadPayment(final String paymentJson) {
        // Runs off the calling thread and allows two uploads: a false result from the first leads
        // to one final attempt with lastTry set.
        BackgroundExecutor.getInstance(logTag).execute(new Runnable() {
            @Override
            public void run() {
                boolean success = tryUploadPayment(paymentJson, false);
                if (!success) {
                    tryUploadPayment(paymentJson, true);
                }
            }
        });
    }

    /**
     * Returns true only when the reply has status 200 and transaction_status 1, and then onSuccess
     * gets the server's transaction id. Null replies, other values or any exception return false.
     * Only on the last try, and only with a registered callback, is notifyUploadFailure called.
     */
    private boolean tryUploadPayment(final String paymentJson, boolean lastTry) {
        Logger.debug(logTag, "uploadPaymentInfo paymentJson: " + paymentJson);
        PayCallbackManager.PayCallback callback = PayCallbackManager.getInstance().getGooglePlayCallback();

        try {
            //自己服务器接口
            TransactionResult transactionResult = PaymentOrderApi.postGooglePayTransactions(orderNo, paymentJson);

            if (transactionResult == null || transactionResult.getStatus() != 200 || transactionResult.getData() == null
                    || transactionResult.getData().getTransaction() == null || transactionResult.getData().getTransaction().getTransaction_status() != 1) {
                if (lastTry && callback != null) {
                    notifyUploadFailure(orderNo, paymentJson);
                }
                return false;
            } else {
                if (callback != null) {
                    callback.onSuccess(transactionResult.getData().getTransaction().getTransaction_id());
                }
                return true;
            }
        } catch (Exception e) {
            if (lastTry && callback != null) {
                notifyUploadFailure(orderNo, paymentJson);
            }
            return false;
        }
    }

}
