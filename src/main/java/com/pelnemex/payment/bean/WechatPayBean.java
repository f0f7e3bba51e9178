/*
 * Holds the WeChat Pay order answer as data, then pay_info. pay_info carries the fields an app
 * payment request is built from, all kept as strings.
 */
package com.pelnemex.payment.bean;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat Pay order info from the payment server; transactionId is kept beside it by the app.
 */
public class WechatPayBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private PayInfoBean pay_info;
        /**
         * The only field with a setter, so it can be set after the answer is parsed.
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

        public static class PayInfoBean {
            private String appid;
            private String partnerid;
            private String prepayid;
            private String noncestr;
            /**
             * Kept as the String received. Nothing here parses or checks it.
             */
            private String timestamp;
            /**
             * package is a Java keyword, so the field is named packageX and Gson's SerializedName
             * maps the JSON key "package" onto it. Its getter keeps the X.
             */
            @SerializedName("package")
            private String packageX;
            /**
             * Passed through exactly as received.
             */
            private String sign;

            public String getAppid() {
                return appid;
            }

            public String getPartnerid() {
                return partnerid;
            }

            public String getPrepayid() {
                return prepayid;
            }

            public String getNoncestr() {
                return noncestr;
            }

            public String getTimestamp() {
                return timestamp;
            }

            public String getPackageX() {
                return packageX;
            }

            public String getSign() {
                return sign;
            }
        }
    }
}
