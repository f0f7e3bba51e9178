/*
 * Holds the answer's status and the transaction nested under data.
 */
package com.pelnemex.payment.bean;

/**
 * The payment server's answer to a confirmation or an upload; transaction_status 1 is paid.
 */
public class TransactionResult {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * This field's type is the nested TransactionResult.TransactionBean, which inside this
         * file hides the package's own TransactionBean class.
         */
        private TransactionBean transaction;

        public TransactionBean getTransaction() {
            return transaction;
        }
    }

    public static class TransactionBean {
        private String transaction_id;
        /**
         * An int, so if left unset it reads 0 rather than null.
         */
        private int transaction_status;

        public String getTransaction_id() {
            return transaction_id;
        }

        public int getTransaction_status() {
            return transaction_status;
        }
    }
}
