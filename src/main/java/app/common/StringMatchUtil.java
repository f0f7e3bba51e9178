/*
 * Static string tests: regex checks for email and digit-only phone numbers, and any-match checks
 * of text against arrays of prefixes, exact values or substrings. Null or empty text, or a null or
 * empty array, gives false.
 */
package app.common;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Description: 字符串匹配工具类
 */

public class StringMatchUtil {

    public static boolean isEmail(String email) {
        return matchesPattern("^[\\w-]+(?:\\.[\\w-]+)*@[\\w-]+(?:\\.[\\w-]+)+$", email);
    }

    public static boolean isPhoneNumber(String number) {
        // Only 7 to 14 plain digits pass; "+8613800000000" fails on the plus sign.
        return matchesPattern("^\\d{7,14}$", number);
    }

    public static boolean startsWithAny(String text, String[] prefixes) {
        if (TextUtils.isEmpty(text) || prefixes == null || prefixes.length == 0) {
            return false;
        }
        for (String prefix : prefixes) {
            // An empty prefix matches any non-empty text.
            if (text.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesPattern(String regex, String text) {
        if (text == null) return false;
        // The regex is compiled again on every call.
        return Pattern.compile(regex).matcher(text).matches();
    }

    public static boolean equalsAny(String text, String[] candidates) {
        if (TextUtils.isEmpty(text) || candidates == null || candidates.length == 0) {
            return false;
        }
        for (String candidate : candidates) {
            // Null entries in candidates never equal the text.
            if (text.equals(candidate)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsAny(String text, String[] candidates) {
        if (TextUtils.isEmpty(text) || candidates == null || candidates.length == 0) {
            return false;
        }
        for (String candidate : candidates) {
            // An empty candidate string matches any non-empty text.
            if (text.contains(candidate)) {
                return true;
            }
        }
        return false;
    }
}
