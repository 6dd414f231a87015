/*
 * Supplies the main screen's three pages (dashboard, projects, messages) and their titles. It
 * keeps references to the projects and messages fragments so callers can push updates to them.
 * Those references are set both when getItem creates a fragment and in instantiateItem, which also
 * catches fragments the FragmentManager already holds and for which FragmentPagerAdapter does not
 * call getItem.
 */
package com.elnonia.ui.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.elnonia.R;
import com.elnonia.lib.pagerindicator.IconPagerAdapter;

public class ViewPagerMainAdapter extends FragmentPagerAdapter implements IconPagerAdapter{
	/**
	 * Must match the cases handled in getFragment and getTitle.
	 */
	private static int NUM_ITEMS = 3;
	
	private Context mContext;
	
	private ProjectsFragment fragment_projects;
	private MessagesFragment fragment_msg;
	
	/**
	 * Sets the context after chaining to the private constructor; getTitle needs it for resources.
	 */
	public ViewPagerMainAdapter(Context context, FragmentManager fm) {
		this(fm);
		mContext = context;
	}

    private ViewPagerMainAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
    	return getFragment(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	Object item = super.instantiateItem(container, position);
    	if (position == 1) {
    		fragment_projects = (ProjectsFragment) item;
    	} else if (position == 2) {
    		fragment_msg = (MessagesFragment) item;
    	}
    	return item;
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }
    
    @Override
	public int getIconResId(int index) {
		// No page has an icon, so every index returns 0.
		return 0;
	}
    
    /**
     * The body is empty, so pages are never detached when they leave the pager's range.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
    }
    
    @Override
	public CharSequence getPageTitle(int position) {
		return getTitle(position);
	}
    
    private String getTitle(int position){
		Resources s = mContext.getResources();
		String mTitle;
		switch (position) {
		case 0:
			mTitle = s.getString(R.string.main_dashboard);
			break;
		case 1:
			mTitle = s.getString(R.string.main_projects);
			break;
		case 2:
			mTitle = s.getString(R.string.main_inbox);
			break;
		default:
			// Positions outside 0 to 2 get an empty title.
			mTitle = "";
			break;
		}
		return mTitle;
	}
    
	private Fragment getFragment(int position){
		switch (position) {
		case 0:
			// The dashboard fragment is not kept, so nothing here can push updates to it.
			return DashBoardFragment.newInstance();
			
		case 1:
			fragment_projects = ProjectsFragment.newInstance();
			return fragment_projects;
			
		case 2:
			fragment_msg = MessagesFragment.newInstance();
			return fragment_msg;

		default:
			return null;
		}
	}
	
	/**
	 * Does nothing until the projects page has been created.
	 */
	public void updateProjects(){
		if(fragment_projects != null){
			fragment_projects.fetchDataFromCache();
		}
	}
	
	/**
	 * Does nothing until the messages page has been created.
	 */
	public void addMessage(String nid) {
		if (fragment_msg != null) {
			fragment_msg.addNotification();
		}
	}
}
