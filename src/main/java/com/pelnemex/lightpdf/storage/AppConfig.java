package com.pelnemex.lightpdf.storage;

/**
 * App settings, each a system property with a default.
 */
public class AppConfig {

    /**
     * The store or site the app was distributed through (system property app.channel).
     */
    public static String appChannel = System.getProperty("app.channel", "official");
}
