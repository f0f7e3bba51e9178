/*
 * Every public method builds a path and body and hands them to call, which adds the configured
 * base URL and the Bearer header, runs the request on the shared client, and parses the response
 * body with Gson into the requested bean. The HTTP status is not read, so callers judge success
 * from the bean's fields. AppConfig.apply must run before the first call, since the base URL is
 * read on every request.
 */
package app.pay.api;

import app.base.pay.AppConfig;

import com.google.gson.Gson;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.payment.bean.AliPayBean;
import com.pelnemex.payment.bean.PayPalBean;
import com.pelnemex.payment.bean.TransactionBean;
import com.pelnemex.payment.bean.TransactionResult;
import com.pelnemex.payment.bean.WechatPayBean;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Synchronous calls to the payment server (run them off the main thread). The user's identity
 * token goes as the Bearer token; a call that does not get through answers null.
 */
public class PaymentOrderApi {

    private static final String TAG = "PaymentOrderApi";
    /**
     * Every request body is sent as UTF-8 JSON.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client for all calls, so its connection pool and threads are reused across requests.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /** products: {"product":[{"product_id":..,"quantity":..}]} */
    public static TransactionBean createTransaction(String token, String products) {
        // The caller's JSON text is sent as the body unchanged.
        return call(token, "POST", "/transactions", products, TransactionBean.class);
    }

    public static AliPayBean getAliOrderInfo(String token, String transactionId) {
        // An empty JSON object is sent because OkHttp requires a body for POST; the transaction id
        // in the path picks the order.
        return call(token, "POST", "/transactions/" + transactionId + "/alipay", "{}", AliPayBean.class);
    }

    public static WechatPayBean getWechatPayOrderInfo(String token, String paymentMethod, String transactionId, String appId) {
        JSONObject body = new JSONObject();
        // A failed put is logged and the request still goes out with the fields set so far.
        try {
            body.put("payment_method", paymentMethod);
            body.put("app_id", appId);
        } catch (Exception e) {
            Logger.error(e, TAG + " getWechatPayOrderInfo");
        }
        return call(token, "POST", "/transactions/" + transactionId + "/wechat", body.toString(), WechatPayBean.class);
    }

    public static PayPalBean getPayPalCheckout(String token, String transactionId, String currency) {
        JSONObject body = new JSONObject();
        try {
            body.put("currency", currency);
        } catch (Exception e) {
            Logger.error(e, TAG + " getPayPalCheckout");
        }
        return call(token, "POST", "/transactions/" + transactionId + "/paypal", body.toString(), PayPalBean.class);
    }

    /** The transaction as the server has it; transaction_status 1 is paid. */
    public static TransactionResult getTransaction(String token, String transactionId) {
        // GET must carry no body in OkHttp, so null is passed.
        return call(token, "GET", "/transactions/" + transactionId, null, TransactionResult.class);
    }

    public static TransactionResult putTransactions(String token, String transactionId, String paymentInfo) {
        // paymentInfo is the complete JSON body.
        return call(token, "PUT", "/transactions/" + transactionId, paymentInfo, TransactionResult.class);
    }

    public static TransactionResult postGooglePayTransactions(String token, String paymentJson) {
        return call(token, "POST", "/transactions/google", paymentJson, TransactionResult.class);
    }

    private static <T> T call(String token, String method, String path, String body, Class<T> type) {
        // The Authorization header is "Bearer " plus the token as given.
        Request request = new Request.Builder()
                .url(AppConfig.getInstance().getBaseUrl() + path)
                .header("Authorization", "Bearer " + token)
                .method(method, body == null ? null : RequestBody.create(JSON, body))
                .build();
        try (Response response = client.newCall(request).execute()) {
            // Any failure here, such as a network error, a missing body, or JSON that does not fit
            // the bean, is logged and becomes null; try-with-resources closes the response.
            return new Gson().fromJson(response.body().string(), type);
        } catch (Exception e) {
            Logger.error(e, TAG + " " + method + " " + path);
            return null;
        }
    }
}
