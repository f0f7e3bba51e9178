package com.pelnemex.lightpdf.config;

/**
 * Build-time settings.
 */
public class BuildConfig {
    /** The payment server a release build talks to. */
    public static final String DEFAULT = "https://payment.example.com/v1";
}
