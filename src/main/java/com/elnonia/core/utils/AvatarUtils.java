package com.elnonia.core.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * The older screens' name for the avatar loading of {@link BitmapUtils}.
 */
public class AvatarUtils {

    public static void loadAvatar(Context context, ImageView view, String avatarUrl, String name,
                                  int sizePx) {
        BitmapUtils.showAvatar(context, view, name, avatarUrl, sizePx);
    }
}
