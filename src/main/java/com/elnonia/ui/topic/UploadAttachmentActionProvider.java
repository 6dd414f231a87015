package com.elnonia.ui.topic;

import android.content.Context;
import android.view.SubMenu;

import com.elnonia.R;
import com.elnonia.ui.uipublic.SubMenuActionProvider;

/**
 * Upload submenu of the topic details screen (picture, new picture). Clicks are forwarded to the
 * TopicDetailsActivity given through setActivity, which logs the upload itself.
 */
public class UploadAttachmentActionProvider extends SubMenuActionProvider<TopicDetailsActivity> {

    public UploadAttachmentActionProvider(Context context) {
        super(context);
    }

    @Override
    protected void addItems(SubMenu subMenu) {
        add(subMenu, R.id.actionbar_add_picture, 0, R.string.picture);
        add(subMenu, R.id.actionbar_add_newpicture, 1, R.string.newpicture);
    }

    @Override
    protected void onClick(TopicDetailsActivity activity, int itemId) {
        activity.onClickSubMenu(itemId);
    }
}
