package com.elnonia.core.utils;

import java.util.regex.Pattern;

/**
 * Checks and conversions of user-entered text.
 */
public class StringUtils {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * A phone number without country prefix: digits only, 5 to 15 of them (the longest numbers
     * the international plan allows).
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^[0-9]{5,15}$");

    private static final Pattern DISPLAY_NAME = Pattern.compile("^[\\p{L}\\p{N} _.\\-]{1,20}$");

    /**
     * Two lowercase hex digits per byte, e.g. {0x0f, (byte) 0xa0} gives "0fa0".
     */
    public static char[] encodeHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0, j = 0; i < data.length; i++) {
            out[j++] = HEX_DIGITS[(data[i] & 0xF0) >>> 4];
            out[j++] = HEX_DIGITS[data[i] & 0x0F];
        }
        return out;
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE_NUMBER.matcher(text).matches();
    }

    /**
     * A display name: 1 to 20 characters, each a letter of any script, a digit, a space, '_',
     * '-' or '.'.
     */
    public static boolean isDisplayNmae(String text) {
        return text != null && DISPLAY_NAME.matcher(text).matches();
    }
}
