package com.belronor.android.framework.utils;

/**
 * Lenient conversions of settings and feed text.
 */
public final class ParserUtils {

    private ParserUtils() {
    }

    /**
     * The trimmed text as an int, or the fallback when it is null or not a number.
     */
    public static int intValue(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * True only for "true", "yes" or "1", in any case and with surrounding blanks.
     */
    public static boolean getBooleanValue(String value) {
        if (value == null) {
            return false;
        }
        final String v = value.trim();
        return "true".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v) || "1".equals(v);
    }
}
