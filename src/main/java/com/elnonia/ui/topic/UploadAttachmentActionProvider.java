package com.elnonia.ui.topic;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.elnonia.R;

/**
 * Upload submenu of the topic details screen (picture, new picture). Clicks are forwarded to the
 * TopicDetailsActivity given through setActivity, which logs the upload itself.
 */
public class UploadAttachmentActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {

    private TopicDetailsActivity mActivity;

    public UploadAttachmentActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Runs on every open, so the old entries are cleared first.
        subMenu.clear();
        subMenu.add(0, R.id.actionbar_add_picture, 0, R.string.picture).setOnMenuItemClickListener(this);
        subMenu.add(0, R.id.actionbar_add_newpicture, 1, R.string.newpicture).setOnMenuItemClickListener(this);
        super.onPrepareSubMenu(subMenu);
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (mActivity != null) {
            mActivity.onClickSubMenu(item.getItemId());
        }
        return false;
    }

    public void setActivity(TopicDetailsActivity activity) {
        mActivity = activity;
    }
}
