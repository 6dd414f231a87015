package com.elnonia.core.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Avatar loading of the older screens: the picture at the avatar address, through the app's
 * image loader; a person without one keeps the view's background and gets the name as its
 * description.
 */
public class ImageUtils {

    public static void loadAvatar(Context context, ImageView view, String avatar, String name,
                                  int size) {
        view.setContentDescription(name);
        if (!TextUtils.isEmpty(avatar) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(avatar, view);
        }
    }
}
