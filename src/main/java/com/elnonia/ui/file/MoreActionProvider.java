package com.elnonia.ui.file;

import android.content.Context;
import android.view.SubMenu;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.utils.FileUtils;
import com.elnonia.ui.uipublic.SubMenuActionProvider;

/**
 * "More" submenu of the file details screen. A picture file can be replaced by a new photo or a
 * picture from the album; another file that has a web preview offers Preview (sent under the
 * new-picture id, which the screen turns into a preview for non-pictures). Delete and Share are
 * always there. Clicks are forwarded to the FileDetailsActivity given through setActivity.
 */
public class MoreActionProvider extends SubMenuActionProvider<FileDetailsActivity> {

    public MoreActionProvider(Context context) {
        super(context);
    }

    @Override
    protected void addItems(SubMenu subMenu) {
        // Depends on the loaded file, hence rebuilt on every open.
        AnalyticsAgent.onLogEvent(EventNames.file_more);
        if (mActivity != null && mActivity.file != null) {
            if (mActivity.isPicture) {
                add(subMenu, R.id.actionbar_add_newpicture, 0, R.string.newpicture);
                add(subMenu, R.id.actionbar_add_picture, 1, R.string.picture);
            } else if (FileUtils.hasPreview(mActivity.file.getExtension())) {
                add(subMenu, R.id.actionbar_add_newpicture, 0, R.string.preview);
            }
            add(subMenu, R.id.actionbar_delete, 2, R.string.delete);
        }
        add(subMenu, R.id.actionbar_share, 3, R.string.share);
    }

    @Override
    protected void onClick(FileDetailsActivity activity, int itemId) {
        activity.OnClickSubMenu(itemId);
    }
}
