package com.elnonia.lib.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

/**
 * Sizes the emoji characters of a text. Each emoji (with its variation selectors and joined
 * parts) inside the given range gets a span drawing it at emojiSize pixels, so emoji keep the
 * size set on the view whatever the text size is.
 */
public class EmojiconHandler {

    private EmojiconHandler() {
    }

    /**
     * @param emojiSize        emoji height in pixels
     * @param textSize         text size in pixels; emoji already at this size need no span
     * @param index            start of the range to scan
     * @param length           length of the range, or -1 (or past the end) for the rest
     * @param useSystemDefault leave the text to the system's own emoji handling
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize, int textSize,
                                 int index, int length, boolean useSystemDefault) {
        if (useSystemDefault || text == null || emojiSize <= 0 || emojiSize == textSize) {
            return;
        }
        int textLength = text.length();
        int start = Math.max(0, index);
        int end = (length < 0 || start + length > textLength) ? textLength : start + length;

        // Spans set earlier by this method are dropped first, so a rerun does not stack them.
        for (EmojiSizeSpan old : text.getSpans(start, end, EmojiSizeSpan.class)) {
            text.removeSpan(old);
        }

        int i = start;
        while (i < end) {
            int cp = Character.codePointAt(text, i);
            int next = i + Character.charCount(cp);
            if (isEmoji(cp)) {
                // Takes in variation selectors, skin tones and zero-width-joined parts.
                while (next < end) {
                    int follow = Character.codePointAt(text, next);
                    if (follow == 0xFE0F || follow == 0x20E3 || (follow >= 0x1F3FB && follow <= 0x1F3FF)) {
                        next += Character.charCount(follow);
                    } else if (follow == 0x200D && next + 1 < end) {
                        int joined = Character.codePointAt(text, next + 1);
                        next += 1 + Character.charCount(joined);
                    } else {
                        break;
                    }
                }
                text.setSpan(new EmojiSizeSpan(emojiSize), i, next, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = next;
        }
    }

    /**
     * True for the code points drawn as emoji: the pictograph planes, the dingbat and
     * miscellaneous symbol blocks, and the few other symbols that emoji keyboards insert.
     */
    static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)
                || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0x2300 && cp <= 0x23FF)
                || (cp >= 0x2B00 && cp <= 0x2BFF)
                || (cp >= 0x2190 && cp <= 0x21FF)
                || (cp >= 0x25A0 && cp <= 0x25FF)
                || (cp >= 0x2934 && cp <= 0x2935)
                || cp == 0x00A9 || cp == 0x00AE || cp == 0x203C || cp == 0x2049
                || cp == 0x2122 || cp == 0x2139 || cp == 0x24C2
                || cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299;
    }

    /**
     * Marks the spans set here, so they can be told from the text's other size spans.
     */
    private static class EmojiSizeSpan extends AbsoluteSizeSpan {
        EmojiSizeSpan(int size) {
            super(size);
        }
    }
}
