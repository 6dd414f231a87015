package com.elnonia.ui.gesturecode.gestureutil;

/**
 * String helpers for link labels.
 */
public class StringUtil {

    /**
     * Drops the Markdown signs (emphasis, code, heading, quote and escape marks) from a link
     * label, so the label matches the text that Markdown renders from it.
     */
    public static String replaceSpecialSignals(String text) {
        return text.replaceAll("[*_`#~>\\\\]", "");
    }
}
