package com.elnonia.ui.project;

import com.flurry.android.FlurryAgent;
import com.elnonia.core.analytics.AnalyticsEvents;

final class TasksFragment$1
    implements android.support.v4.view.ViewPager.OnPageChangeListener
{

    TasksFragment$1(TasksFragment taskfragment)
    {
        fragment = taskfragment;
    }

    public final void onPageScrollStateChanged(int i)
    {
    }

    public final void onPageScrolled(int i, float f, int j)
    {
    }

    /**
     * Every page selection logs an analytics event. Only selection is tracked; the scroll
     * callbacks stay empty.
     */
    public final void onPageSelected(int i)
    {
        FlurryAgent.logEvent(AnalyticsEvents.TASK_PAGE_SWITCH);
    }

    final TasksFragment fragment;
}
