package com.elnonia.core.utils;

import java.io.UnsupportedEncodingException;

/**
 * Pinyin helpers for Chinese text: the initial letter used to group lists, and a check of what
 * kind of text a search string is.
 */
public class HanyuToPinyinUtil {

    /**
     * textType results. Text containing Chinese characters or anything other than Latin letters
     * is matched against names as typed; only plain Latin letters can be a pinyin spelling.
     */
    public static final int TYPE_CHINESE = 100;
    public static final int TYPE_OTHER = 101;
    public static final int TYPE_LETTERS = 102;

    /**
     * Level-1 Chinese characters of GB2312 (area 16 to 55) are ordered by pinyin. Each entry is
     * the first area-position code (area * 100 + position) of the letter at the same index of
     * INITIALS; the last entry ends the range.
     */
    private static final int[] GB2312_BOUNDS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
            3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] INITIALS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

    /**
     * The upper-case initial of the first character: the letter itself for Latin text, the pinyin
     * initial for a common Chinese character, and "#" for anything else (digits, symbols, rare
     * characters, empty text).
     */
    public static String firstUpperLetter(String text) {
        if (text == null) {
            return "#";
        }
        text = text.trim();
        if (text.length() == 0) {
            return "#";
        }
        char c = text.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        if (isChinese(c)) {
            char initial = pinyinInitial(c);
            if (initial != 0) {
                return String.valueOf(initial);
            }
        }
        return "#";
    }

    /**
     * TYPE_CHINESE when the text has a Chinese character, TYPE_LETTERS when it has only Latin
     * letters, TYPE_OTHER otherwise (digits, spaces, symbols, empty text).
     */
    public static int textType(String text) {
        if (text == null || text.length() == 0) {
            return TYPE_OTHER;
        }
        boolean onlyLetters = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isChinese(c)) {
                return TYPE_CHINESE;
            }
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                onlyLetters = false;
            }
        }
        return onlyLetters ? TYPE_LETTERS : TYPE_OTHER;
    }

    private static boolean isChinese(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS;
    }

    /**
     * The initial from the character's GB2312 code, or 0 when the character is not a level-1
     * character of GB2312.
     */
    private static char pinyinInitial(char c) {
        byte[] bytes;
        try {
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        if (bytes.length != 2) {
            return 0;
        }
        int area = (bytes[0] & 0xFF) - 0xA0;
        int position = (bytes[1] & 0xFF) - 0xA0;
        int code = area * 100 + position;
        if (code < GB2312_BOUNDS[0] || code >= GB2312_BOUNDS[GB2312_BOUNDS.length - 1]) {
            return 0;
        }
        for (int i = 0; i < INITIALS.length; i++) {
            if (code < GB2312_BOUNDS[i + 1]) {
                return INITIALS[i];
            }
        }
        return 0;
    }
}
