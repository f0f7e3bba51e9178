/*
 * ExtendedPayDialogBuilder adds an order number, a pay URL and a cancelable flag to the base
 * builder. Its own setters return the subclass but the inherited ones return PayDialogBuilder, so
 * call these first when chaining.
 */
package app.pay.dialog;

/**
 * Builds the pay sheet for oversea purchases (PayPal and Google Play rows).
 */
public class PayBottomDialogLauncher {

    public static class ExtendedPayDialogBuilder extends PayBottomDialogPresenter.PayDialogBuilder {
        private String orderNo;
        private String payUrl;
        private boolean cancelable;

        public ExtendedPayDialogBuilder setOrderNo(String orderNo) {
            this.orderNo = orderNo;
            return this;
        }

        public ExtendedPayDialogBuilder setPayUrl(String payUrl) {
            this.payUrl = payUrl;
            return this;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getPayUrl() {
            return payUrl;
        }

        /** True hides the second (Google Play) row. */
        public boolean isCancelable() {
            return cancelable;
        }
    }
}
