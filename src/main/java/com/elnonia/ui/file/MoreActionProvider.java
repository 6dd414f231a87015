package com.elnonia.ui.file;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.utils.FileUtils;

/**
 * "More" submenu of the file details screen. A picture file can be replaced by a new photo or a
 * picture from the album; another file that has a web preview offers Preview (sent under the
 * new-picture id, which the screen turns into a preview for non-pictures). Delete and Share are
 * always there. Clicks are forwarded to the FileDetailsActivity given through setActivity.
 */
public class MoreActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {

    private FileDetailsActivity mActivity;

    public MoreActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Rebuilt on every open, since the items depend on the loaded file.
        subMenu.clear();
        AnalyticsAgent.onLogEvent(EventNames.file_more);
        if (mActivity != null && mActivity.file != null) {
            if (mActivity.isPicture) {
                subMenu.add(0, R.id.actionbar_add_newpicture, 0, R.string.newpicture)
                        .setOnMenuItemClickListener(this);
                subMenu.add(0, R.id.actionbar_add_picture, 1, R.string.picture)
                        .setOnMenuItemClickListener(this);
            } else if (FileUtils.hasPreview(mActivity.file.getExtension())) {
                subMenu.add(0, R.id.actionbar_add_newpicture, 0, R.string.preview)
                        .setOnMenuItemClickListener(this);
            }
            subMenu.add(0, R.id.actionbar_delete, 2, R.string.delete).setOnMenuItemClickListener(this);
        }
        subMenu.add(0, R.id.actionbar_share, 3, R.string.share).setOnMenuItemClickListener(this);
        super.onPrepareSubMenu(subMenu);
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (mActivity != null) {
            mActivity.OnClickSubMenu(item.getItemId());
        }
        return false;
    }

    public void setActivity(FileDetailsActivity activity) {
        mActivity = activity;
    }
}
