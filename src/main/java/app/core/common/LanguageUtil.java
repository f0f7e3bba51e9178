/*
 * Every check reads Locale.getDefault() again on each call, so the result follows a locale change
 * with no caching.
 */
package app.core.common;

import java.util.Locale;

/**
 * Language and region of the device's default locale.
 */
public class LanguageUtil {

    /**
     * The ISO 639 language code, e.g. "en" or "zh".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * True for mainland Chinese, i.e. language zh with country CN.
     */
    public static boolean isChina() {
        Locale locale = Locale.getDefault();
        // zh_TW or zh_HK give false, as does en_CN; both parts must match.
        return "zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry());
    }

    public static boolean isChinaRegion() {
        return isChina();
    }
}
