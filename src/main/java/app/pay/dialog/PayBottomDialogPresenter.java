/*
 * PayDialogBuilder collects the sheet's texts and choices through chainable setters, and build()
 * hands the builder to a new PayBottomDialog, which reads them back through the getters.
 */
package app.pay.dialog;

import com.pelnemex.payment.ui.dialog.PayBottomDialog;

/**
 * Builds the pay sheet for China purchases (Alipay and WeChat rows).
 */
public class PayBottomDialogPresenter {

    public static class PayDialogBuilder {
        private String title;
        private String subtitle;
        /**
         * Public, unlike the other fields, so it can also be read or set directly; getPrice
         * returns the same field.
         */
        public String price;
        private String currency;
        private String payType;

        public PayDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PayDialogBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public PayDialogBuilder setPrice(String price) {
            this.price = price;
            return this;
        }

        public PayDialogBuilder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public PayDialogBuilder setPayType(String payType) {
            this.payType = payType;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getPrice() {
            return price;
        }

        public String getCurrency() {
            return currency;
        }

        public String getPayType() {
            return payType;
        }

        /**
         * Each call makes a new dialog bound to this builder; any field never set reaches it as
         * null.
         */
        public PayBottomDialog build() {
            return new PayBottomDialog().setBuilder(this);
        }
    }
}
