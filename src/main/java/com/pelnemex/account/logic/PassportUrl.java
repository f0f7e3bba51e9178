/*
 * Prefixes API paths with the passport base URL, which the passport.url system property overrides.
 */
package com.pelnemex.account.logic;

/**
 * 通行证接口地址
 */
public class PassportUrl {

    public static String passportUrl(String path) {
        return System.getProperty("passport.url", "https://accounts.example/api") + path;
    }
}
