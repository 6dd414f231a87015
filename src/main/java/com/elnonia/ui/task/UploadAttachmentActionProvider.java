package com.elnonia.ui.task;

import android.content.Context;
import android.view.SubMenu;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.ui.uipublic.SubMenuActionProvider;

/**
 * Upload submenu of the task details screen (picture, new picture). Clicks are forwarded to the
 * TaskDetailsActivity given through setActivity.
 */
public class UploadAttachmentActionProvider extends SubMenuActionProvider<TaskDetailsActivity> {

    public UploadAttachmentActionProvider(Context context) {
        super(context);
    }

    @Override
    protected void addItems(SubMenu subMenu) {
        AnalyticsAgent.onLogEvent(EventNames.task_add_attachment);
        add(subMenu, R.id.actionbar_add_picture, 0, R.string.picture);
        add(subMenu, R.id.actionbar_add_newpicture, 1, R.string.newpicture);
    }

    @Override
    protected void onClick(TaskDetailsActivity activity, int itemId) {
        activity.onClickSubMenu(itemId);
    }
}
