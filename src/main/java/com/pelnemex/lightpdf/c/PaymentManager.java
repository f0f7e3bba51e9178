/*
 * A singleton that sets up the payment SDK configuration in init, shows payment bottom dialogs for
 * a domestic flow and an overseas flow, and reports payment outcomes to a WebView page. setHost
 * supplies the FragmentManager used by the short overloads and the WebView that receives results.
 * Every channel callback is reduced to one of five state words, posted to the main thread, and
 * evaluated as a JavaScript call. If no WebView has been set when the post runs, the state is
 * dropped.
 */
package com.pelnemex.lightpdf.c;

import android.app.Application;
import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;

import app.common.MainHandler;
import app.base.pay.AppConfig;
import app.pay.dialog.PayBottomDialogLauncher;
import app.pay.dialog.PayBottomDialogPresenter;
import app.pay.dialog.callback.PayCallbackManager;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.lightpdf.bean.UserInfo;
import com.pelnemex.lightpdf.config.BuildConfig;

import org.json.JSONObject;

/**
 * 支付服务管理器
 */
public class PaymentManager {

    private static class SingletonHolder {
        private static final PaymentManager instance = new PaymentManager();
    }

    public static PaymentManager getInstance() {
        return PaymentManager.SingletonHolder.instance;
    }

    /**
     * Prefix used for every log line this class writes.
     */
    private String tag = "PaymentLogic";

    /**
     * The application context, assigned in init.
     */
    private Context context;
    /**
     * Both host fields stay null until setHost is called. Each call replaces them, and the
     * singleton keeps them until then.
     */
    private FragmentManager fragmentManager;
    private WebView webView;

    private PaymentManager() {
    }

    public void init(Application application) {
        context = application.getApplicationContext();
        AppConfig config = AppConfig.getInstance();
        config.init(application);
        config.setAppKey("YOUR_APP_ID", "YOUR_APP_SECRET");
        config.setRsaKey("YOUR_RSA_PUBLIC_KEY", false);
        config.setEnvironment(BuildConfig.DEFAULT);
        // apply runs after every setting has been made, and the result callbacks are registered
        // only after that.
        config.apply();

        registerPayCallbacks(context);
    }

    public void setHost(FragmentManager fragmentManager, WebView webView) {
        this.fragmentManager = fragmentManager;
        this.webView = webView;
    }

    /**
     * Uses the FragmentManager stored by setHost.
     */
    public void payChina(String orderNo, String productid, String title) {
        payChina(fragmentManager, orderNo, productid, title);
    }

    public void payChina(FragmentManager fragmentManager, String orderNo, String productid, String title) {
        UserInfo currentUser = UserInfoManager.getInstance().getCurrentUser();
        // With no signed-in user, the call logs and returns without showing a dialog.
        if (null == currentUser) {
            Logger.log(tag, "chinaPay user info is null!");
            return;
        }
        // For productid "p1" the subtitle is {"product":[{"product_id":"p1","quantity":1}]}. The
        // id is inserted as given.
        String subtitle = String.format("{\"product\":[{\"product_id\":\"%s\",\"quantity\":1}]}", productid);
        PayBottomDialogPresenter.PayDialogBuilder builder = new PayBottomDialogPresenter.PayDialogBuilder();
        // The dialog's title field carries the user's identity token, and its pay type field
        // carries the caller's title argument.
        builder.setTitle(currentUser.getIdentity_token());
        builder.setSubtitle(subtitle);
        builder.setPrice(null);
        builder.setCurrency("YOUR_WECHAT_APP_ID");
        builder.setPayType(title);
        builder.build().show(fragmentManager);
    }

    public void payOversea(String currency, String price, String orderNo, String subtitle, String title, String payUrl) {
        // Uses the FragmentManager stored by setHost.
        payOversea(fragmentManager, currency, price, orderNo, subtitle, title, payUrl);
    }

    public void payOversea(FragmentManager fragmentManager, String currency, String price, String orderNo, String subtitle, String title, String payUrl) {
        UserInfo currentUser = UserInfoManager.getInstance().getCurrentUser();
        if (null == currentUser) {
            Logger.log(tag, "overseaPay user info is null!");
            return;
        }
        PayBottomDialogLauncher.ExtendedPayDialogBuilder builder = new PayBottomDialogLauncher.ExtendedPayDialogBuilder();
        builder.setTitle(currentUser.getIdentity_token());
        builder.setPrice(price);
        builder.setSubtitle(subtitle);
        builder.setOrderNo(orderNo);
        builder.setCurrency(currency);
        builder.setPayType(title);
        // A null payUrl is replaced with the string "USD".
        builder.setPayUrl(payUrl == null ? "USD" : payUrl);
        builder.build().show(fragmentManager);
    }

    /**
     * 注册支付结果回调
     */
    private void registerPayCallbacks(Context ctx) {
        // Each channel's callbacks map the same way: onError to onFail, onSuccess to onSuccess,
        // onCancel to onCancel, onStart to onStart, and onComplete to onStartFail.
        PayCallbackManager.getInstance().setAlipayCallback(new PayCallbackManager.PayCallback() {
            @Override
            public void onError(String msg) {
                Logger.log(tag, "AliPay onFail " + msg);

                reportFail("alipay");
            }

            @Override
            public void onSuccess(String orderInfo) {
                Logger.log(tag, "AliPay onSuccess " + orderInfo);

                reportSuccess("alipay", orderInfo);
            }

            @Override
            public void onCancel() {
                Logger.log(tag, "AliPay onCancel");

                reportCancel("alipay");
            }

            @Override
            public void onStart() {
                Logger.log(tag, "AliPay onStart");

                reportStart("alipay");
            }

            @Override
            public void onComplete() {
                // onComplete is logged and reported as onStartFail.
                Logger.log(tag, "AliPay onStartFail");

                reportStartFail("alipay");
            }
        });
        PayCallbackManager.getInstance().setWechatCallback(new PayCallbackManager.PayCallback() {
            @Override
            public void onError(String msg) {
                Logger.log(tag, "WeChatPay onFail " + msg);

                reportFail("wechat");
            }

            @Override
            public void onSuccess(String orderInfo) {
                Logger.log(tag, "WeChatPay onSuccess " + orderInfo);

                reportSuccess("wechat", orderInfo);
            }

            @Override
            public void onCancel() {
                Logger.log(tag, "WeChatPay onCancel");

                reportCancel("wechat");
            }

            @Override
            public void onStart() {
                Logger.log(tag, "WeChatPay onStart");

                reportStart("wechat");
            }

            @Override
            public void onComplete() {
                Logger.log(tag, "WeChatPay onStartFail");

                reportStartFail("wechat");
            }
        });
        PayCallbackManager.getInstance().setGooglePlayCallback(new PayCallbackManager.PayCallback() {
            @Override
            public void onError(String msg) {
                Logger.log(tag, "GooglePay onFail " + msg);

                reportFail("googlepay");
            }

            @Override
            public void onSuccess(String orderInfo/*JSONFormat*/) {
                Logger.log(tag, "GooglePay onSuccess " + orderInfo);
                try {
                    // The parsed object is discarded and any error is ignored, so orderInfo is
                    // passed on unchanged whether or not it is valid JSON.
                    new JSONObject(orderInfo);
                } catch (Exception e) {
                }

                reportSuccess("googlepay", orderInfo);
            }

            @Override
            public void onCancel() {
                Logger.log(tag, "GooglePay onCancel");

                reportCancel("googlepay");
            }

            @Override
            public void onStart() {
                Logger.log(tag, "GooglePay onStart");

                reportStart("googlepay");
            }

            @Override
            public void onComplete() {
                Logger.log(tag, "GooglePay onStartFail");

                reportStartFail("googlepay");
            }
        });
        PayCallbackManager.getInstance().setPayPalCallback(new PayCallbackManager.PayCallback() {
            @Override
            public void onError(String msg) {
                Logger.log(tag, "PayPal onFail " + msg);

                reportFail("paypal");
            }

            @Override
            public void onSuccess(String orderInfo) {
                Logger.log(tag, "PayPal onSuccess " + orderInfo);
                try {
                    new JSONObject(orderInfo);
                } catch (Exception e) {
                }

                reportSuccess("paypal", orderInfo);
            }

            @Override
            public void onCancel() {
                Logger.log(tag, "PayPal onCancel");

                reportCancel("paypal");
            }

            @Override
            public void onStart() {
                Logger.log(tag, "PayPal onStart");

                reportStart("paypal");
            }

            @Override
            public void onComplete() {
                Logger.log(tag, "PayPal onStartFail");

                reportStartFail("paypal");
            }
        });
    }

    /**
     * The page receives only the state word. Neither the channel name nor the order info reaches
     * sendCallback.
     */
    private void reportFail(String type) {
        postCallback("onFail");
    }

    private void reportStart(String type) {
        postCallback("onStart");
    }

    private void reportCancel(String type) {
        postCallback("onCancel");
    }

    private void reportStartFail(String type) {
        postCallback("onStartFail");
    }

    private void reportSuccess(String type, String value) {
        postCallback("onSuccess");
    }

    /**
     * WebView must be called on the UI thread. Because the post runs later, webView is read at run
     * time, not when the payment event fires.
     */
    private void postCallback(final String state) {
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                sendCallback(state);
            }
        });
    }

    private void sendCallback(final String state) {
        final String key = "androidPayCallBack";
        if (null == webView) return;
        // For "onSuccess" this evaluates window.androidPayCallBack &&
        // window.androidPayCallBack("onSuccess"). The && guard skips the call when the page
        // defines no such function.
        String value = "javascript:window.androidPayCallBack && window." + key + "(\"" + state + "\")";
        webView.evaluateJavascript(value,
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // The callback only logs the value the script returned.
                        Logger.log(tag, "evaluateJavascript " + key + "(): state=" + state + ", value=" + value);
                    }
                });
    }
}
