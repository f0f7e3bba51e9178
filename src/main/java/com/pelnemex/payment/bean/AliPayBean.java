/*
 * Holds the Alipay order answer as data, then pay_info, then orderInfo. Any level may be null when
 * the answer leaves it out.
 */
package com.pelnemex.payment.bean;

/**
 * Alipay order info from the payment server; transactionId is kept beside it by the app.
 */
public class AliPayBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private PayInfoBean pay_info;
        /**
         * Unlike the other fields, transactionId has a setter, so it can be filled in after
         * parsing.
         */
        private String transactionId;

        public PayInfoBean getPay_info() {
            return pay_info;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public void setTransactionId(String transactionId) {
            this.transactionId = transactionId;
        }
    }

    public static class PayInfoBean {
        private String orderInfo;

        public String getOrderInfo() {
            return orderInfo;
        }
    }
}
