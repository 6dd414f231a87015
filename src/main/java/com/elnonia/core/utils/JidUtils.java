package com.elnonia.core.utils;

import java.util.regex.Pattern;

/**
 * Checks of the account names that the older sign-up form takes.
 */
public class JidUtils {

    /** 3 to 20 characters: letters, digits, '_', '-' and '.', starting with a letter or digit. */
    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9][A-Za-z0-9_.-]{2,19}");

    public static boolean isValidEmail(String email) {
        return StringUtils.isEmail(email);
    }

    public static boolean isValidUsername(String username) {
        return username != null && USERNAME.matcher(username).matches();
    }
}
