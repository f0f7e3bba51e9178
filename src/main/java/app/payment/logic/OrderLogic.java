/*
 * Creates a server-side transaction for an order and fetches the provider-specific payment info
 * for it, for the Alipay and WeChat flows. Both fetch methods call fetchTransactions, take the
 * first transaction's id and request the order info with it. They then stamp that id onto the
 * returned bean's data so that callers can read it back. Any missing level yields null, never a
 * partial bean.
 */
package app.payment.logic;

import app.pay.api.PaymentOrderApi;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.payment.bean.AliPayBean;
import com.pelnemex.payment.bean.TransactionBean;
import com.pelnemex.payment.bean.WechatPayBean;

import java.util.List;

/**
 * 内部订单请求
 */
public class OrderLogic {

    private static String logTag = "OrderLogic";

    /**
     * couponCode and paymentMethod go only to the WeChat order request, and baseUrl is used only
     * to create the transaction.
     */
    public static WechatPayBean fetchWechatPayBean(String orderNo, String baseUrl, String paymentMethod, String couponCode) {
        List<TransactionBean.DataBean.TransactionsBean> transactionList = fetchTransactions(orderNo, baseUrl);
        if (transactionList == null || transactionList.size() == 0) {
            return null;
        }

        String transactionId = transactionList.get(0).getTransaction_id();

        WechatPayBean wechatPayBean = PaymentOrderApi.getWechatPayOrderInfo(orderNo, paymentMethod, transactionId, couponCode);
        if (wechatPayBean == null || wechatPayBean.getData() == null) {
            Logger.debug(logTag, "wechatPayBean is null !");
            return null;
        }

        wechatPayBean.getData().setTransactionId(transactionId);
        return wechatPayBean;
    }

    /**
     * baseUrl only reaches createTransaction; the Alipay order request takes just the order number
     * and the transaction id.
     */
    public static AliPayBean fetchAliPayBean(String orderNo, String baseUrl) {
        List<TransactionBean.DataBean.TransactionsBean> transactionList = fetchTransactions(orderNo, baseUrl);
        if (transactionList == null || transactionList.size() == 0) {
            return null;
        }

        String transactionId = transactionList.get(0).getTransaction_id();

        AliPayBean aliPayBean = PaymentOrderApi.getAliOrderInfo(orderNo, transactionId);
        if (aliPayBean == null || aliPayBean.getData() == null) {
            Logger.debug(logTag, "aliPayBean is null !");
            return null;
        }

        aliPayBean.getData().setTransactionId(transactionId);
        return aliPayBean;
    }

    /**
     * Returns null for a null bean, null data, or a null or empty list, so callers get either null
     * or a non-empty list.
     */
    public static List<TransactionBean.DataBean.TransactionsBean> fetchTransactions( String orderNo, String baseUrl) {
        //获取事务 transactionId
        TransactionBean transactionBean = PaymentOrderApi.createTransaction(orderNo,baseUrl);
        if (transactionBean == null) {
            Logger.debug(logTag, "transactionBean is null !");
            return null;
        }

        if (transactionBean.getData() == null) {
            Logger.debug(logTag, "transactionBean.getData() is null !");
            return null;
        }

        List<TransactionBean.DataBean.TransactionsBean> transactionList = transactionBean.getData().getTransactions();
        if (transactionList == null || transactionList.size() == 0) {
            Logger.debug(logTag, "transactionBean.getData().getTransactions() is null !");
            return null;
        }

        return transactionList;
    }
}
