package com.elnonia.core.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * The older screens' avatar loading, on {@link BitmapUtils#showAvatar}: the uploaded picture at
 * the avatar address, or the name's letter circle.
 */
public class ImageUtils {

    public static void loadAvatar(Context context, ImageView view, String avatar, String name,
                                  int size) {
        BitmapUtils.showAvatar(context, view, name, avatar, size);
    }
}
