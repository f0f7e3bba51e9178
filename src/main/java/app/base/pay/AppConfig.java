/*
 * Holds the pay layer's keys and server choice in one process-wide instance. The setters only
 * store values; the base URL that the payment requests read is fixed only when apply() runs, so
 * setEnvironment must come before apply().
 */
package app.base.pay;

import android.app.Application;

/**
 * Settings of the pay layer. apply() makes them current; the system property payment.url, when
 * set, points the pay layer at another server than the environment's.
 */
public class AppConfig {

    private static final AppConfig instance = new AppConfig();

    private Application application;
    private String appId;
    private String appSecret;
    private String rsaKey;
    private boolean rsaEnabled;
    /**
     * Holds a base URL, not a label: apply() uses it as is whenever payment.url is unset.
     */
    private String environment;
    private String baseUrl;

    public static AppConfig getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void setAppKey(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public void setRsaKey(String rsaKey, boolean rsaEnabled) {
        this.rsaKey = rsaKey;
        this.rsaEnabled = rsaEnabled;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void apply() {
        // Until apply() has run, getBaseUrl() returns null, and a later setEnvironment has no
        // effect until apply() is called again.
        baseUrl = System.getProperty("payment.url", environment);
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
