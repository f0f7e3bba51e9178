/*
 * Read-only product record: there are no setters, so the private fields are filled by name from
 * the JSON the page sends.
 */
package com.pelnemex.lightpdf.bean;

/**
 * A product as the page sends it to onPayForProduct (JSON, the field names as below).
 */
public class ProductBean {
    /**
     * Each field name must match its JSON key exactly; renaming a field stops that key from being
     * read.
     */
    private String product_id;
    private String product_name;
    private String product_price;
    private String product_price_show;
    private String currency;
    private String google_sku;
    private String paypal_sku;
    private boolean is_oversea;

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_price() {
        return product_price;
    }

    public String getProduct_price_show() {
        return product_price_show;
    }

    public String getCurrency() {
        return currency;
    }

    public String getGoogle_sku() {
        return google_sku;
    }

    public String getPaypal_sku() {
        return paypal_sku;
    }

    public boolean isIs_oversea() {
        return is_oversea;
    }
}
