package com.elnonia.core.view.edittextemoji;

import android.content.Context;
import android.text.SpannableString;

/**
 * Turns text into the spannable form that text views show. Emoji come as Unicode characters
 * (cheat-sheet codes are replaced before this step) and are drawn by the system font; the app
 * has no face images of its own, so no face code is replaced by an image here.
 */
public class FaceConversationUtil {
    private static FaceConversationUtil sInstance;

    private FaceConversationUtil() {
    }

    public static synchronized FaceConversationUtil getInstace() {
        if (sInstance == null) {
            sInstance = new FaceConversationUtil();
        }
        return sInstance;
    }

    /**
     * A new SpannableString of the text, ready for spans such as clickable links. A null text
     * gives an empty one.
     */
    public SpannableString getExpressionString(Context context, String text) {
        return new SpannableString(text == null ? "" : text);
    }
}
