/*
 * Builds small avatar ImageViews of a fixed size that start with a default picture and can then be
 * filled by BitmapUtils.showAvatar.
 */
package com.elnonia.core.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnonia.R;
import com.elnonia.core.base.HbApplication;

public class CustomViewFactory {

    /**
     * Read once when the class loads; getDimension returns pixels as a float, which is cut to an
     * int, and the HbApplication context must exist before first use.
     */
    public static int avatarSmall = (int) HbApplication.getContext().getResources().getDimension(R.dimen.avatar_small);
    public static int avatarLarge = (int) HbApplication.getContext().getResources().getDimension(R.dimen.avatar_large);

    /**
     * create and populate a small avatar view
     *
     * @param displayName
     * @param avatarUrl
     * @return
     */
    public static ImageView makeNewAvatarSmall(Activity context, String displayName, String avatarUrl) {

        // The new view is GONE with the default drawable; once showAvatar has been called with the
        // same size it becomes VISIBLE.
        ImageView v = getNewAvatarSmallView(context);
        BitmapUtils.showAvatar(context, v, displayName, avatarUrl, avatarSmall);
        v.setVisibility(View.VISIBLE);
        return v;
    }

    /**
     * create a new empty, hidden small avatar imageview
     *
     * @return
     */
    public static ImageView getNewAvatarSmallView(Activity activity) {

        ImageView avatarView = new ImageView(activity);
        avatarView.setImageResource(R.drawable.avatar_default);
        // Width, height and maximum bounds are all avatarSmall, and CENTER_CROP fills that square
        // without distortion.
        avatarView.setLayoutParams(new ViewGroup.LayoutParams(avatarSmall, avatarSmall));
        avatarView.setAdjustViewBounds(true);
        avatarView.setMaxHeight(avatarSmall);
        avatarView.setMaxWidth(avatarSmall);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarView.setVisibility(View.GONE);
        return avatarView;
    }
}
