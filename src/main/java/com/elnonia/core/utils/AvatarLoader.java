package com.elnonia.core.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * The older screens' avatar calls, on {@link BitmapUtils#showAvatar}: the uploaded picture at
 * the url, or the name's letter circle.
 */
public class AvatarLoader {

    public static void loadAvatar(Context context, ImageView view, String name, String url, int sizePx) {
        if (view != null) {
            BitmapUtils.showAvatar(context, view, name, url, sizePx);
        }
    }

    /** Shows the avatar again, e.g. after the user has uploaded a new one. */
    public static void refreshAvatar(Context context, ImageView view, String name, String url, int sizePx) {
        loadAvatar(context, view, name, url, sizePx);
    }
}
