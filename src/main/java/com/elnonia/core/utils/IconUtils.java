package com.elnonia.core.utils;

import android.content.Context;

import com.elnonia.R;

/**
 * Project icons as icon-font glyphs: a project's symbol ("icon-book") names the string resource
 * ("icon_book") that holds its glyph.
 */
public class IconUtils {

    /** The glyph of a project symbol; the book when the symbol names no glyph. */
    public static String getIcon(Context context, String symbol) {
        int id = symbol == null ? 0 : context.getResources().getIdentifier(
                symbol.replace("-", "_"), "string", context.getPackageName());
        if (id == 0) {
            id = R.string.icon_book;
        }
        return context.getString(id);
    }

    public static String getIconText(Context context, String symbol) {
        return getIcon(context, symbol);
    }

    /** The glyph held by a string resource. */
    public static String getIconText(Context context, int resId) {
        return context.getString(resId);
    }
}
