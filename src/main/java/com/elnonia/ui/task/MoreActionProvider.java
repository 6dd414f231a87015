/*
 * Builds the task-details overflow submenu afresh each time it is opened, choosing its items from
 * the activity's archived, lockable and locked flags, and passes every item click to the activity
 * by item id. `setActivity` must be called before the submenu is prepared, since preparation and
 * clicks both read the activity.
 */
package com.elnonia.ui.task;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;

public class MoreActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
	
	private TaskDetailsActivity mActivity;
	
	public MoreActionProvider(Context context) {
		super(context);
	}

	@Override
	public View onCreateActionView() {
		// No custom action view; the provider works only through the submenu reported by
		// hasSubMenu.
		return null;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		super.onPrepareSubMenu(subMenu);
		// Clearing first keeps items from piling up each time the menu is reopened.
		subMenu.clear();
		AnalyticsAgent.onLogEvent(EventNames.task_more);
		int archive_activate;
		// Archived tasks show only copy, activate and delete; share and lock appear only for
		// active tasks.
		if(mActivity.isArchived)
		{
			archive_activate=R.string.activate;
		}else {
			archive_activate=R.string.archive;
			subMenu.add(Menu.NONE,R.id.actionbar_share,Menu.NONE,R.string.share).setOnMenuItemClickListener(this);
			if(mActivity.canLock)
			{
				if(mActivity.isLocked)
				{
					subMenu.add(Menu.NONE,R.id.actionbar_lock,Menu.NONE,R.string.unlock).setOnMenuItemClickListener(this);
				}else {
					subMenu.add(Menu.NONE,R.id.actionbar_lock,Menu.NONE,R.string.lock).setOnMenuItemClickListener(this);
				}
			}
		}
		subMenu.add(Menu.NONE,R.id.actionbar_copy,Menu.NONE,R.string.copy).setOnMenuItemClickListener(this);
		subMenu.add(Menu.NONE,R.id.actionbar_archive,Menu.NONE,archive_activate).setOnMenuItemClickListener(this);
		
		subMenu.add(Menu.NONE,R.id.actionbar_delete,Menu.NONE,R.string.delete).setOnMenuItemClickListener(this);
	}
	
	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		mActivity.onClickSubMenu(item.getItemId());
		// Returns false so the click is not reported as consumed.
		return false;
	}
	
	public void setActivity(TaskDetailsActivity activity)
	{
		mActivity=activity;
	}

}
