/*
 * Pager adapter for three profile pages: news, tasks and overview. The fragments are created on
 * first request and cached in fields, so asking again for the same position returns the same
 * instance. The context from the public constructor supplies the localized page titles.
 * Out-of-range positions get a null fragment and an empty title.
 */
package com.elnonia.ui.profile;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.support.v13.app.FragmentPagerAdapter;

import com.elnonia.R;
import com.elnonia.core.base.BaseFragment;

public class ViewPagerProfileAdapter extends FragmentPagerAdapter{
    /**
     * This count must match the cases handled in getTitle and getFragment.
     */
    private int NUMITEMS = 3;
    private Context mContext;
    private ProfileActivitiesFragment activitiesFragment;
    private ProfileTasksFragment tasksFragment;
    private ProfileOverViewFragment overViewFragment;

    /**
     * Kept private so every instance comes through the public constructor, which sets mContext;
     * getTitle needs that context.
     */
    private ViewPagerProfileAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        return getFragment(i);
    }

    public ViewPagerProfileAdapter(Context context, FragmentManager fm){
        this(fm);
        mContext = context;
    }

    @Override
    public int getCount() {
        return NUMITEMS;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(position);
    }

    private String getTitle(int position){
        String title;
        Resources s = mContext.getResources();
        switch (position){
            case 0:
                title = s.getString(R.string.news);
                break;
            case 1:
                title = s.getString(R.string.tasks);
                break;
            case 2:
                title = s.getString(R.string.overview);
                break;
            default:
                title = "";
                break;
        }
        return title;
    }

    /**
     * FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment for that
     * position. The cached fields let a repeated call return the existing instance instead of a
     * new one.
     */
    private Fragment getFragment(int positon){
        BaseFragment fragment = null;
        switch (positon){
            case 0:
                if (activitiesFragment == null) {
                    activitiesFragment = new ProfileActivitiesFragment();
                }
                fragment = activitiesFragment;
                break;
            case 1:
                if (tasksFragment == null) {
                    tasksFragment = new ProfileTasksFragment();
                }
                fragment = tasksFragment;
                break;
            case 2:
                if (overViewFragment == null) {
                    overViewFragment = new ProfileOverViewFragment();
                }
                fragment = overViewFragment;
                break;
            default:
                break;
        }
        return fragment;
    }

}
