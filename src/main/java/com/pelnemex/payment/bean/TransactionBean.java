/*
 * Holds the list of created transactions nested under data, each carrying only its transaction_id.
 */
package com.pelnemex.payment.bean;

import java.util.List;

/**
 * The payment server's answer to creating transactions.
 */
public class TransactionBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Stays null, not empty, unless the answer fills it in.
         */
        private List<TransactionsBean> transactions;

        public List<TransactionsBean> getTransactions() {
            return transactions;
        }

        public static class TransactionsBean {
            private String transaction_id;

            public String getTransaction_id() {
                return transaction_id;
            }
        }
    }
}
