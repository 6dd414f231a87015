/*
 * Supplies the project screen's "more" submenu, which is rebuilt each time it opens, and forwards
 * each chosen item's id to the ProjectInfoActivity given through setActivity. setShowOptions
 * decides whether a create submenu with folder, page and upload entries appears; the edit entry is
 * added in every case. Every opening also logs an analytics event.
 */
package com.elnonia.ui.project;

import android.content.Context;
import android.view.ActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsEvents;

public class MoreActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
    private ProjectInfoActivity activity;
    /**
     * Defaults to true, so the create submenu appears until setShowOptions(false) is called.
     */
    private boolean showOptions = true;
    public MoreActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        // Returning null gives the item no custom view, so it acts only through its submenu.
        return null;
    }
    
    @Override
    public boolean hasSubMenu() {
        // Returning true makes the framework call onPrepareSubMenu before the submenu is shown.
        return true;
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // setActivity must have been called before any item is clicked, since the id goes straight
        // to activity; returning false leaves the click unconsumed.
        activity.onMoreItemSelected(item.getItemId());
        return false;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        super.onPrepareSubMenu(subMenu);
        // Clearing first stops each reopening from adding the same items again.
        subMenu.clear();
        FlurryAgent.logEvent(AnalyticsEvents.OPEN_MORE_MENU);
        if(showOptions) {
            SubMenu fileCreateMenu = subMenu.addSubMenu(Menu.NONE, R.id.menu_file_creation, Menu.NONE, R.string.ab_create);
            fileCreateMenu.add(Menu.NONE, R.id.menu_folder_create, Menu.NONE, R.string.menu_create_folder).setOnMenuItemClickListener(this);
            fileCreateMenu.add(Menu.NONE, R.id.menu_page_create, Menu.NONE, R.string.menu_create_page).setOnMenuItemClickListener(this);
            fileCreateMenu.add(Menu.NONE, R.id.menu_file_upload, Menu.NONE, R.string.menu_upload_file).setOnMenuItemClickListener(this);
        }
        // Added outside the showOptions check, so edit is offered even when the create entries are
        // hidden.
        subMenu.add(Menu.NONE, R.id.menu_project_edit, Menu.NONE, R.string.menu_edit).setOnMenuItemClickListener(this);
    }
    
    public final void setActivity(ProjectInfoActivity activity) {
        this.activity = activity;
    }
    
    public final void setShowOptions(boolean showOptions) {
        this.showOptions = showOptions;
    }
}
