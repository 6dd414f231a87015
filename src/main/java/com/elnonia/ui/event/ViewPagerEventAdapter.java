/*
 * Backs a two-page pager that shows a day view and a month view of events. getItem creates new
 * fragments, and instantiateItem records whichever instance the manager returns, new or restored,
 * so the cached dayFragment and monthFragment fields track the live pages. getFragmentTitle and
 * getFragmentCalendar read from those cached fields, so the page at that position must have been
 * instantiated first. The tab labels come from string resources and not from the fragments.
 */
package com.elnonia.ui.event;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.elnonia.R;
import com.elnonia.lib.pagerindicator.IndicatorPagerAdapter;

import java.util.Calendar;

/**
 * "动态"分页页面适配器
 */
public class ViewPagerEventAdapter extends FragmentPagerAdapter implements IndicatorPagerAdapter{
	
	/**
	 * Static, so it is shared by every adapter instance; positions 0 and 1 are the only ones the
	 * switches handle.
	 */
	private static int pageCount = 2;
	private Context context;
    private EventDayFragment dayFragment;
    private EventMonthFragment monthFragment;
    
	/**
	 * "动态"页面适配器构造函数
	 */
	private ViewPagerEventAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}
    
	/**
	 * "动态"页面适配器构造函数
	 */
	public ViewPagerEventAdapter(Context context, FragmentManager fragmentManager) {
		this(fragmentManager);
		this.context = context;
	}
	
	/**
	 * 创建Fragment页面
	 */
	@Override
	public Fragment getItem(int position){
		// Any position other than 0 or 1 falls through and returns null.
		Fragment fragment = null;
		switch(position){
			case 0:{
				dayFragment = EventDayFragment.newInstance();
				fragment = dayFragment;
				break;
			}
			case 1:{
				monthFragment = EventMonthFragment.newInstance();
				fragment = monthFragment;
				break;
			}
		}
		return fragment;
	}
	
	/**
	 * 获取或恢复Fragment页面
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Fragments restored by the manager do not pass through getItem, so keep them here too.
		Object item = super.instantiateItem(container, position);
		if (item instanceof EventDayFragment) {
			dayFragment = (EventDayFragment) item;
		} else if (item instanceof EventMonthFragment) {
			monthFragment = (EventMonthFragment) item;
		}
		return item;
	}
	
	/**
	 * 获取Fragment页面标题
	 */
	public final String getFragmentTitle(int position) {
		// Reads the cached fragment, so it throws NullPointerException if that page has not been
		// instantiated yet; other positions return the empty string.
		String fragmentTitle = "";
		switch(position){
			case 0:{
				fragmentTitle = dayFragment.title;
				break;
			}
			case 1:{
				fragmentTitle = monthFragment.title;
				break;
			}
		}
		return fragmentTitle;
	}
	
	/**
	 * 获取Fragment内容时间
	 */
	public final Calendar getFragmentCalendar(int position) {
		// Has the same reliance on the cached fragments; positions other than 0 and 1 return null.
		Calendar calendar = null;
		switch(position){
			case 0:{
				calendar = dayFragment.calendar;
				break;
			}
			case 1:{
				calendar = monthFragment.calendar;
				break;
			}
		}
		return calendar;
	}
	
	/**
	 * 获取页面总数
	 */
	@Override
	public int getCount(){
		return pageCount;
	}
	
	/**
	 * 获取页面标题
	 */
	@Override
	public CharSequence getPageTitle(int position){
		// Needs the Context that the public constructor sets; the private constructor alone leaves
		// it null.
		Resources resources = context.getResources();
		String pageTitle = "";
		switch(position){
			case 0:{
				pageTitle = resources.getString(R.string.tab_day);
				break;
			}
			case 1:{
				pageTitle = resources.getString(R.string.tab_month);
				break;
			}
		}
		return pageTitle;
	}

}
