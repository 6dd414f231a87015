package com.elnonia.ui.task;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;

/**
 * Upload submenu of the task details screen (picture, new picture). Clicks are forwarded to the
 * TaskDetailsActivity given through setActivity.
 */
public class UploadAttachmentActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {

    private TaskDetailsActivity mActivity;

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
        AnalyticsAgent.onLogEvent(EventNames.task_add_attachment);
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

    public void setActivity(TaskDetailsActivity activity) {
        mActivity = activity;
    }
}
