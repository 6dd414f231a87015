/*
 * Supplies the team screen's two pager tabs, members and projects, with titles from string
 * resources. getItem builds a new fragment for each position and keeps a reference to it, so
 * refreshAll can make both rebuild their lists.
 */
package com.elnonia.ui.team;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.support.v13.app.FragmentPagerAdapter;

import com.elnonia.R;
import com.elnonia.core.base.BaseFragment;

public class ViewPagerTeamAdapter extends FragmentPagerAdapter implements com.elnonia.lib.pagerindicator.a{

	private Context context;
	/**
	 * Matches the two cases handled in getItem and getPageTitle; other positions get null or an
	 * empty title.
	 */
	private static int pageCount = 2;
	private MembersFragment membersFragment;
	private ProjectsFragment projectsFragment;
	
	private ViewPagerTeamAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public ViewPagerTeamAdapter(Context context,FragmentManager fm) {
		this(fm);
		this.context = context;
	}

	@Override
	public final Fragment getItem(int position) {
		BaseFragment fragment = null;

		switch (position) {
		case 0:
			membersFragment = MembersFragment.newInstance();
			fragment = membersFragment;
			break;
		case 1:
			projectsFragment = ProjectsFragment.newInstance();
			fragment = projectsFragment;
			break;
		default:
			break;
		}
		return fragment;
	}

	/**
	 * Needs getItem to have run for both positions first, since the fragment fields stay null
	 * until then.
	 */
	public final void refreshAll() {
		membersFragment.refreshItems();
		projectsFragment.refreshItems();
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		CharSequence title = "";
		Resources resources = context.getResources();
		switch (position) {
		case 0:
			title = resources.getString(R.string.member);
			break;
		case 1:
			title = resources.getString(R.string.project);
			break;
		}
		return title;
	}

}
