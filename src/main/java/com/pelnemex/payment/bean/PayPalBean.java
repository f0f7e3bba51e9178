/*
 * Reads the checkout_url nested under data. Both levels can be null if the answer lacks them.
 */
package com.pelnemex.payment.bean;

/**
 * The payment server's PayPal checkout of a transaction: the page the user pays on.
 */
public class PayPalBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String checkout_url;

        public String getCheckout_url() {
            return checkout_url;
        }
    }
}
