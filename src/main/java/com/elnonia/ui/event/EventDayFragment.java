/*
 * Shows the tasks and events of one day, with either a three-week day strip or a three-month pager
 * above a three-page day list. cal_show is the selected day that all parts share. Taps on strip
 * cells, swipes of the day list and the today button move it. Each move then calls
 * fetchDataFromCache to refill the previous, current and next day lists from the local cache, and
 * httpGetCalendarData to refresh that cache from the server and reload the lists on success. The
 * strip, the day list and the month pager each keep their middle slot in view; reaching an edge
 * slot shifts their contents by one unit and jumps back to the middle.
 */
package com.elnonia.ui.event;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.AttrAboutPhone;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.data.entity.Eevent;
import com.elnonia.data.entity.EntityUtils;
import com.elnonia.data.entity.Etask;
import com.elnonia.data.entity.IEntity;
import com.elnonia.ui.task.SortEtasksByDue;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.calendar.EventManager;
import com.solrevia.core.task.TaskManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EventDayFragment extends BaseFragment  implements View.OnClickListener{
	public EventsActivity mActivity;
	private HorizontalScrollView horizontalScrollView;
	private LinearLayout linearLayout;
	private ViewPager mDatasViewPager,mMonthViewPager;
	/**
	 * Current, previous and next day contents for pages 1, 0 and 2 of the day pager. They are
	 * handed to the adapter once and later refilled in place rather than reassigned.
	 */
	private ArrayList<IEntity> data_show,data_show_pre,data_show_post;
	private ImageView img_gonow,swichView;
	private TextView tv_date;
	private ViewPagerAdapter adapter_viewpager;
	private MonthViewPagerAdapter adapterMonthViewpager;
	
	/**
	 * Strip cells get click listeners only while this is false, and checkDay sets it to true.
	 */
	private boolean isSetOnClick=false;
	private int today_dayofweek;
	private int week_width,day_width,day_padding,day_padding_;
	public Calendar cal_show;
	/**
	 * First days of the previous, shown and next month, for pages 0, 1 and 2 of the month pager.
	 */
	private Calendar[] mMonthCaldendars=new Calendar[3];
	private Calendar mSelectedMonthCalendar;
	public String actionbar_title;
	/**
	 * Index, from 0 to 20, of the highlighted cell in the 21-cell day strip; day swipes keep it
	 * within the middle week, 7 to 13.
	 */
	private int focus_postion;
	/**
	 * Set only when the user starts dragging the day pager, so the programmatic setCurrentItem(1)
	 * after a page change does not count as another day step.
	 */
	private boolean changeData=false;
	private boolean mCalendarWeekly=true;
	/**
	 * Static, so it is shared by every instance: it is set again on each view creation and cleared
	 * by the first network fetch in onStart or refreshData.
	 */
	public static boolean isRefresh=true;
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// The host must be an EventsActivity, or this cast throws ClassCastException; setTime and
		// setActionBarTitle are called on it throughout.
		mActivity = (EventsActivity)activity;
	}
	
	public static EventDayFragment newInstance(){
		EventDayFragment instance = new EventDayFragment();
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
{

		// Makes the following onStart fetch from the network once more for this new view.
		isRefresh = true;
	}
		
		View view = inflater.inflate(R.layout.fragment_events_day_,container, false);
		mDatasViewPager=(ViewPager)view.findViewById(R.id.viewpager);
		mMonthViewPager = (ViewPager)view.findViewById(R.id.viewpager_whole_month);
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		cal_show=Calendar.getInstance();
		horizontalScrollView=(HorizontalScrollView) view.findViewById(R.id.layout_hori);
		linearLayout=(LinearLayout) view.findViewById(R.id.layout_day);
		img_gonow=(ImageView) view.findViewById(R.id.img_gonow);
		img_gonow.setOnClickListener(this);
		img_gonow.setVisibility(View.INVISIBLE);
		swichView = (ImageView) view.findViewById(R.id.calendar_image_switch);
		swichView.setOnClickListener(this);
		data_show=new ArrayList<IEntity>();
		data_show_pre=new ArrayList<IEntity>();
		data_show_post=new ArrayList<IEntity>();
		adapter_viewpager=new ViewPagerAdapter(mActivity,data_show,data_show_pre,data_show_post);
		adapter_viewpager.setType(0,this);
		mDatasViewPager.setAdapter(adapter_viewpager);

		// Needs cal_show and adapter_viewpager, both set just above.
		fetchDataFromCache();

		mDatasViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				// changeData is false for selections made by code, so only a user drag moves the
				// day.
				if(changeData)
				{
					// Page 0 steps back one day, and any other page is taken as the next day.
					if (page==0)// pre day
					{
						focus_postion--;
						cal_show.add(Calendar.DAY_OF_MONTH, -1);
						if(!mCalendarWeekly){
							// Months are compared as year*12+month, so a December-to-January step
							// also counts: year*12+11 becomes (year+1)*12+0, which is greater.
							// Only a change of month scrolls the month pager to its edge page,
							// which shifts the three months.
							int monthNow = mSelectedMonthCalendar.get(Calendar.YEAR)*12+mSelectedMonthCalendar.get(Calendar.MONTH);
							mSelectedMonthCalendar.add(Calendar.DAY_OF_MONTH, -1);
							if(mSelectedMonthCalendar.get(Calendar.YEAR)*12+mSelectedMonthCalendar.get(Calendar.MONTH) < monthNow){
								scrollMonthViewPager(0);
							}
							// Resets the selected month day to exactly cal_show after any month
							// shift has run.
							mSelectedMonthCalendar.setTimeInMillis(cal_show.getTimeInMillis());
							adapterMonthViewpager.notifyDataSetChanged();
						}

					}else{
						focus_postion++;
						cal_show.add(Calendar.DAY_OF_MONTH, 1);
						if(!mCalendarWeekly){
							int monthNow = mSelectedMonthCalendar.get(Calendar.YEAR)*12+mSelectedMonthCalendar.get(Calendar.MONTH);
							mSelectedMonthCalendar.add(Calendar.DAY_OF_MONTH, 1);
							if(mSelectedMonthCalendar.get(Calendar.YEAR)*12+mSelectedMonthCalendar.get(Calendar.MONTH) > monthNow){
								scrollMonthViewPager(2);
							}
							mSelectedMonthCalendar.setTimeInMillis(cal_show.getTimeInMillis());
							adapterMonthViewpager.notifyDataSetChanged();
							
						}
					}
					// Runs before the reload so the strip and the title already show the new day.
					updateCalendar(cal_show);
					fetchDataFromCache();
					if(NetUtils.isNetworkAvailable()){
						httpGetCalendarData(DateUtil.getDayStart(cal_show),DateUtil.getDayEnd(cal_show));
					}
					changeData=false;
					// Returns to the middle page; the three lists now hold the days around the new
					// cal_show.
					mDatasViewPager.setCurrentItem(1);

				}
			}
			
			private void updateCalendar(Calendar cal_show) {
				// Keeps the focus in the middle week by shifting every strip date a week. For
				// example, a focus of 13 (Saturday) plus one day gives 14, which is past 13: the
				// dates move a week forward and the focus becomes 7, the Sunday of the new middle
				// week.
				if (focus_postion<7)
				{
					updateData_day(-1);
					focus_postion=focus_postion+7;
				}else if (focus_postion>13)
				{
					updateData_day(1);
					focus_postion=focus_postion-7;
				}
				checkDay(focus_postion);
				if (isTheDay(cal_show))
				{
					img_gonow.setVisibility(View.INVISIBLE);
				} else
				{
					img_gonow.setVisibility(View.VISIBLE);
				}
				mActivity.setTime(cal_show);
				updateActionBarTitle(cal_show);
				
				updateTextView(cal_show.getTimeInMillis());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// State 1 is ViewPager.SCROLL_STATE_DRAGGING.
				if (state==1)
				{
					changeData=true;
				}
			}
		});
		
		// Must run before the month adapter is built, because the adapter takes the filled
		// mMonthCaldendars array.
		init_MonthCalendar();
		adapterMonthViewpager = new MonthViewPagerAdapter(this,mMonthCaldendars);
		mMonthViewPager.setAdapter(adapterMonthViewpager);
		
		// The cells must exist before updateData_day(0) tags them, and the tags must exist before
		// setTodayWeek calls checkDay, which reads them back as Integers.
		initView_WeekCalendar();
		scrollHor();
		updateData_day(0);
		setTodayWeek();	
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		setScrollViewcenter();
		setViewPagerCenter();
		// Refetches only the first time after a view is created, and only while the network is
		// available.
		if(isAdded() && isRefresh && NetUtils.isNetworkAvailable())
{
			isRefresh = false;
			httpGetCalendarData(DateUtil.getDayStart(cal_show),DateUtil.getDayEnd(cal_show));
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/*跳到今天的日期 或 切换周/月视图*/
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_gonow:
			updateToToday();
			break;
		case R.id.calendar_image_switch:
			changeCalendarShowType();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Goes back to today: resets the strip dates, cal_show, the highlight and the month pager to
	 * the current date, then reloads the lists.
	 */
	private void updateToToday(){
		updateData_day(0);
		cal_show=Calendar.getInstance();
		setTodayWeek();
		setTodayMonth();
		fetchDataFromCache();
		if(NetUtils.isNetworkAvailable()){
			httpGetCalendarData(DateUtil.getDayStart(Calendar.getInstance()),DateUtil.getDayEnd(Calendar.getInstance()));
		}
		img_gonow.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Switches between the week strip and the month pager. Entering month view centres the three
	 * months on cal_show's month; leaving it always returns to today.
	 */
	private void changeCalendarShowType(){
		if(mCalendarWeekly )
		{
			horizontalScrollView.setVisibility(View.GONE);
			mMonthViewPager.setVisibility(View.VISIBLE);
			mSelectedMonthCalendar.setTimeInMillis(cal_show.getTimeInMillis());
			int year = cal_show.get(Calendar.YEAR);
			int month = cal_show.get(Calendar.MONTH);
			mMonthCaldendars[0].set(Calendar.YEAR, year );
			mMonthCaldendars[1].set(Calendar.YEAR, year );
			mMonthCaldendars[2].set(Calendar.YEAR, year );
			// The lenient Calendar wraps out-of-range months: month 0 minus 1 gives December of
			// the year before, and 11 plus 1 gives January of the next year.
			mMonthCaldendars[0].set(Calendar.MONTH,month-1);
			mMonthCaldendars[1].set(Calendar.MONTH, month);
			mMonthCaldendars[2].set(Calendar.MONTH, month+1);
			adapterMonthViewpager.notifyDataSetChanged();
			swichView.setSelected(true);
			mCalendarWeekly=false;
		}
		else
		{
			horizontalScrollView.setVisibility(View.VISIBLE);
			mMonthViewPager.setVisibility(View.GONE);
			updateToToday();
			swichView.setSelected(false);
			mCalendarWeekly=true;
		}
	}

	/**
	 * Builds each list from the cached tasks for that day sorted by due, followed by the cached
	 * events sorted by start time. The day ranges come from DateUtil.getDayStart and getDayEnd of
	 * the selected day and its neighbours.
	 */
	protected void fetchDataFromCache(){
		data_show.clear();
		data_show_post.clear();
		data_show_pre.clear();
		
		Calendar cal_show_pre=Calendar.getInstance();
		cal_show_pre.setTimeInMillis(cal_show.getTimeInMillis());
		cal_show_pre.add(Calendar.DAY_OF_MONTH, -1);
		
		Calendar cal_show_post=Calendar.getInstance();
		cal_show_post.setTimeInMillis(cal_show.getTimeInMillis());
		cal_show_post.add(Calendar.DAY_OF_MONTH, 1);
		
		List<Etask> eTasksFromCache=EntityUtils.fetchMyTasksFromCacheThroughTime(DateUtil.getDayStart(cal_show),DateUtil.getDayEnd(cal_show));
		List<Etask> eTasksFromCache_pre=EntityUtils.fetchMyTasksFromCacheThroughTime(DateUtil.getDayStart(cal_show_pre),DateUtil.getDayEnd(cal_show_pre));
		List<Etask> eTasksFromCache_post=EntityUtils.fetchMyTasksFromCacheThroughTime(DateUtil.getDayStart(cal_show_post),DateUtil.getDayEnd(cal_show_post));
		
		// Tasks and events are sorted separately, so all tasks come before all events in each
		// list.
		Collections.sort(eTasksFromCache,new SortEtasksByDue());
		Collections.sort(eTasksFromCache_pre,new SortEtasksByDue());
		Collections.sort(eTasksFromCache_post,new SortEtasksByDue());

		
		List<Eevent> eEventsFromCache=EntityUtils.fetchEventsFromCacheThroughTime(DateUtil.getDayStart(cal_show),DateUtil.getDayEnd(cal_show));
		List<Eevent> eEventsFromCache_pre=EntityUtils.fetchEventsFromCacheThroughTime(DateUtil.getDayStart(cal_show_pre),DateUtil.getDayEnd(cal_show_pre));
		List<Eevent> eEventsFromCache_post=EntityUtils.fetchEventsFromCacheThroughTime(DateUtil.getDayStart(cal_show_post),DateUtil.getDayEnd(cal_show_post));

		
		Collections.sort(eEventsFromCache,new SortEeventByStartTime());
		Collections.sort(eEventsFromCache_pre,new SortEeventByStartTime());
		Collections.sort(eEventsFromCache_post,new SortEeventByStartTime());

		
		data_show.addAll(eTasksFromCache);
		data_show_pre.addAll(eTasksFromCache_pre);
		data_show_post.addAll(eTasksFromCache_post);
		data_show.addAll(eEventsFromCache);
		data_show_pre.addAll(eEventsFromCache_pre);
		data_show_post.addAll(eEventsFromCache_post);
		adapter_viewpager.notifyDataSetChanged();
	}
	
	/**
	 * Sets the three months to midnight on day 1 of the previous, current and next month, and sets
	 * the selected month day to today at midnight.
	 */
	private void init_MonthCalendar(){
		Calendar preCalendar = Calendar.getInstance();
		preCalendar.add(Calendar.MONTH, -1);
		preCalendar.set(Calendar.DAY_OF_MONTH,1);
		preCalendar.set(Calendar.HOUR_OF_DAY, 0);
		preCalendar.set(Calendar.MINUTE,0);
		preCalendar.set(Calendar.SECOND, 0);
		preCalendar.set(Calendar.MILLISECOND,0);
		mMonthCaldendars[0]=preCalendar;
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH,1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE,0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND,0);
		mMonthCaldendars[1]=calendar;
		
		Calendar nextCalendar = Calendar.getInstance();
		nextCalendar.add(Calendar.MONTH, 1);
		nextCalendar.set(Calendar.DAY_OF_MONTH,1);
		nextCalendar.set(Calendar.HOUR_OF_DAY, 0);
		nextCalendar.set(Calendar.MINUTE,0);
		nextCalendar.set(Calendar.SECOND, 0);
		nextCalendar.set(Calendar.MILLISECOND,0);
		mMonthCaldendars[2]=nextCalendar;
		
		mSelectedMonthCalendar = Calendar.getInstance();
		mSelectedMonthCalendar.set(Calendar.HOUR_OF_DAY, 0);
		mSelectedMonthCalendar.set(Calendar.MINUTE,0);
		mSelectedMonthCalendar.set(Calendar.SECOND, 0);
		mSelectedMonthCalendar.set(Calendar.MILLISECOND,0);
		MonthViewPagerAdapter.setSelectedCalendar(mSelectedMonthCalendar);
		
		// Posted because the month adapter is only attached after this method returns in
		// onCreateView.
		mMonthViewPager.post(new Runnable(){

			@Override
			public void run() {
				mMonthViewPager.setCurrentItem(1);
			}
			
		});
	
		mMonthViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Landing on an edge page jumps back to page 1 and moves every month by
				// position-1, that is -1 for page 0 or +1 for page 2. The selected month day moves
				// with them.
				if(position == 0 || position == 2 )
				{
					mMonthViewPager.setCurrentItem(1);
					for(Calendar c:mMonthCaldendars){
						c.add(Calendar.MONTH,position-1);
					}
					mSelectedMonthCalendar.add(Calendar.MONTH,position-1);
					adapterMonthViewpager.notifyDataSetChanged();
					updateActionBarTitle(mSelectedMonthCalendar);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	private void initView_WeekCalendar(){
		//初始化显示日期 日视图
		day_width=AttrAboutPhone.screenWidth/7/3*2;
		// Each of the seven slots is screenWidth/7 wide: a square cell of two thirds of that, plus
		// margins. For example, a width of 1080 gives a slot of 154 and a cell of 102 with margins
		// of 26 and 26; the right margin takes any remainder of the integer division.
		day_padding=(AttrAboutPhone.screenWidth/7-day_width)/2;
		day_padding_=AttrAboutPhone.screenWidth/7-day_width-day_padding;
		week_width=AttrAboutPhone.screenWidth;
		// Three weeks: the previous week, the middle one in view, and the next week.
		for (int i=0;i<21;i++)//3 week
		{
			linearLayout.addView(newTextView());
		}
		int count=linearLayout.getChildCount();
		for (int i=0;i<count;i++)
		{
			TextView textView=(TextView) linearLayout.getChildAt(i);
			textView.setTag(R.id.tag_hor_position, i);
			// The tapped cell's date comes from its year, month and day tags, and its place comes
			// from tag_hor_position. The listener then highlights the cell, makes it cal_show,
			// fetches and reloads.
			if (!isSetOnClick)
			{
				textView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						AnalyticsAgent.onLogEvent(EventNames.event_select_day);
						int day=(Integer) view.getTag(R.id.tag_day);
						int month=(Integer) view.getTag(R.id.tag_month);
						int year=(Integer) view.getTag(R.id.tag_year);
						int the_postion= (Integer) view.getTag(R.id.tag_hor_position);
						
						checkDay(the_postion);
						Calendar calendar_the=Calendar.getInstance();
						// Only the date fields are set, so the time of day stays as now; the
						// fetches use day start and end, so the time does not matter.
						calendar_the.set(year, month, day);
						if (isTheDay(calendar_the))
						{
							img_gonow.setVisibility(View.INVISIBLE);
						}else
						{
							img_gonow.setVisibility(View.VISIBLE);
						}
						if(NetUtils.isNetworkAvailable()){
							httpGetCalendarData(DateUtil.getDayStart(calendar_the),DateUtil.getDayEnd(calendar_the));
						}
						cal_show=calendar_the;
						fetchDataFromCache();
						mActivity.setTime(cal_show);
						updateActionBarTitle(calendar_the);
						updateTextView(cal_show.getTimeInMillis());
					}
				});
			}
		}
	}
	
	private TextView newTextView(){
		TextView textView=new TextView(mActivity);
		textView.setBackgroundResource(R.drawable.tv_event_bg_normal);
		textView.setTextSize(16f);
		// Square cell with uneven left and right margins, so that seven cells fill one screen
		// width.
		LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(day_width, day_width);
		llp.setMargins(day_padding,day_padding,day_padding_, day_padding);
		textView.setLayoutParams(llp);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}
	
	public void scrollMonthViewPager(int postion)
	{
		if(mMonthViewPager != null )
		{
			mMonthViewPager.setCurrentItem(postion,true);
		}
			
	}
	/**
	 * With page 0, the strip is rebuilt around today; with -1 or 1, every cell's tagged date moves
	 * a week back or forward. The title comes from the month of cell 7, the first day of the
	 * middle week.
	 */
	private void updateData_day(int page){
		int show_year=0, show_month=0;
		int count=linearLayout.getChildCount();
		Calendar calendar=Calendar.getInstance();
		today_dayofweek=calendar.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so cell day_before holds today and cell 7 is the
		// Sunday of this week. For example, on a Wednesday (4), day_before is 10: cell 0 is the
		// Sunday a week earlier and cell 10 is today.
		int day_before=today_dayofweek+7-1;
		for (int i=0;i<count;i++)
		{
			TextView textView= (TextView) linearLayout.getChildAt(i);

			if (page==0)
			{
				calendar.add(Calendar.DAY_OF_MONTH, -day_before+i);
				textView.setTag(R.id.tag_year, calendar.get(Calendar.YEAR));
				textView.setTag(R.id.tag_month, calendar.get(Calendar.MONTH));
				textView.setTag(R.id.tag_day, calendar.get(Calendar.DAY_OF_MONTH));
				textView.setText(""+calendar.get(Calendar.DAY_OF_MONTH));
				calendar.add(Calendar.DAY_OF_MONTH, day_before-i);
			}else
			{
				// Reads the tags set by an earlier page-0 pass, so page 0 must run first.
				int year=(Integer) textView.getTag(R.id.tag_year);
				int month=(Integer) textView.getTag(R.id.tag_month);
				int day=(Integer) textView.getTag(R.id.tag_day);
				calendar.set(year, month, day);
				if (page==-1)
				{
					calendar.add(Calendar.DAY_OF_MONTH, -7);
				}else if (page==1)
				{
					calendar.add(Calendar.DAY_OF_MONTH, 7);
				}
				textView.setText(""+calendar.get(Calendar.DAY_OF_MONTH));
				textView.setTag(R.id.tag_year, calendar.get(Calendar.YEAR));
				textView.setTag(R.id.tag_month, calendar.get(Calendar.MONTH));
				textView.setTag(R.id.tag_day, calendar.get(Calendar.DAY_OF_MONTH));
			}
			// Cell 7 is the first day of the middle week.
			if (i==7)
			{
				show_year=calendar.get(Calendar.YEAR);
				show_month=calendar.get(Calendar.MONTH);
			}
		}
		actionbar_title=show_year+"年"+(show_month+1)+"月";
		mActivity.setActionBarTitle(actionbar_title);
	}
	
	/**
	 * On release, the strip snaps to a whole week. If it was scrolled before the middle, it glides
	 * to the first week, then after 300 ms moves the dates back a week and jumps to the middle;
	 * past the middle it does the same toward the third week.
	 */
	private void scrollHor(){
		horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				view.performClick();
				boolean flag = false;
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_MOVE:
						flag = false;
						break;
					case MotionEvent.ACTION_UP:
						flag = true;
						/*1 本周 2向上一周 3向下一周*/
						int end_x= horizontalScrollView.getScrollX();
						// week_width is the scroll offset that puts the middle week, cells 7 to
						// 13, in view.
						if (end_x<week_width)
						{
							if (focus_postion<0)
							{
								focus_postion=focus_postion+7;

							}else {
								// Keeps the same date selected: once the dates move back a week,
								// cell p+7 shows the date that cell p showed.
								checkDay(focus_postion + 7);
							}
							horizontalScrollView.smoothScrollTo(0, horizontalScrollView.getScrollY());
							horizontalScrollView.postDelayed(new Runnable() {

								@Override
								public void run() {
									updateData_day(-1);
									checkDay(focus_postion);
									horizontalScrollView.scrollTo(week_width, horizontalScrollView.getScrollY());//从第一个图层回到第二个图层
								}
							}, 300);
						}else if (end_x==week_width)
						{
							horizontalScrollView.scrollTo(week_width, horizontalScrollView.getScrollY());
							checkDay(focus_postion);
						}else
						{
							if (focus_postion>20)

							{
								focus_postion=focus_postion-7;
							}else
							{
								// Same rule the other way: once the dates move forward a week,
								// cell p-7 shows the date that cell p showed.
								checkDay(focus_postion-7);
							}

							horizontalScrollView.smoothScrollTo(week_width*2 , horizontalScrollView.getScrollY());
							horizontalScrollView.postDelayed(new Runnable() {

								@Override
								public void run() {
									updateData_day(1);
									checkDay(focus_postion);
									horizontalScrollView.scrollTo(week_width, horizontalScrollView.getScrollY());//从第三个图层回到第二个图层
								}
							}, 300);
						}
						
						break;
					default:
						break;
					}
				// Returns true only on release, so the scroll view still handles moves itself.
				return flag;
			}
		});
	}

	/**
	 * Highlights the cell at position: white on red if it is today, white on black otherwise.
	 * Unselected cells show today in red, cells 7 and 13 (Sunday and Saturday of the middle week)
	 * in grey, and all others in black.
	 */
	private void checkDay(int position){
		int count=linearLayout.getChildCount();
		for (int i=0;i<count;i++)
		{
			TextView textView= (TextView) linearLayout.getChildAt(i);
			int year=(Integer) textView.getTag(R.id.tag_year);
			int month=(Integer) textView.getTag(R.id.tag_month);
			int day=(Integer) textView.getTag(R.id.tag_day);
			Calendar thetag=Calendar.getInstance();
			thetag.set(year, month, day);
			// Each cell's tags hold the date, so isTheDay is checked against now.
			if (isTheDay(thetag) && position==i)
			{
				textView.setTextColor(Color.WHITE);
				textView.setBackgroundResource(R.drawable.tv_event_bg_red);
			}else if (!isTheDay(thetag) && position==i)
			{
				textView.setTextColor(Color.WHITE);
				textView.setBackgroundResource(R.drawable.tv_event_bg_black);
			}else if (isTheDay(thetag) && position!=i)
			{

				textView.setTextColor(getResources().getColor(R.color.red));
				textView.setBackgroundResource(R.drawable.tv_event_bg_normal);

			}else
			{
				if (i==7||i==13)
				{
					textView.setTextColor(getResources().getColor(R.color.text_grey));
					textView.setBackgroundResource(R.drawable.tv_event_bg_normal);
				}else
				{
					textView.setTextColor(Color.BLACK);
					textView.setBackgroundResource(R.drawable.tv_event_bg_normal);
				}

			}
			focus_postion=position;
		}
		// Also stops initView_WeekCalendar from adding listeners again.
		isSetOnClick=true;
	}
	
	/**
	 * Compares the day start of the given calendar with the day start of now.
	 */
	private boolean isTheDay(Calendar calendar){
		if (DateUtil.getDayStart(calendar)==DateUtil.getDayStart(Calendar.getInstance()))
		{
			return true;
		}else
		{
			return false;
		}
	}
	
	private void updateActionBarTitle(Calendar calender){
		// The title shows the year and the month, with no leading zero on the month.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年M月");
		actionbar_title = format.format(new Date(calender.getTimeInMillis()));
		mActivity.setActionBarTitle(actionbar_title);
	}

	private void setTodayWeek(){
		updateActionBarTitle(cal_show);
		mActivity.setTime(cal_show);
		// today_dayofweek+7-1 is today's cell after updateData_day(0), which sets today_dayofweek.
		checkDay(today_dayofweek+7-1);

		updateTextView(cal_show.getTimeInMillis());
	}
	
	/**
	 * Centres the month pager on cal_show's month, as the month view does when it opens.
	 */
	private void setTodayMonth(){
		mSelectedMonthCalendar.setTimeInMillis(cal_show.getTimeInMillis());
		int year = cal_show.get(Calendar.YEAR);
		int month = cal_show.get(Calendar.MONTH);
		mMonthCaldendars[0].set(Calendar.YEAR, year );
		mMonthCaldendars[1].set(Calendar.YEAR, year );
		mMonthCaldendars[2].set(Calendar.YEAR, year );
		mMonthCaldendars[0].set(Calendar.MONTH,month-1);
		mMonthCaldendars[1].set(Calendar.MONTH, month);
		mMonthCaldendars[2].set(Calendar.MONTH, month+1);
		adapterMonthViewpager.notifyDataSetChanged();
	}
	
	void updateTextView(long time) {
		// Month and day followed by the weekday text from DateUtil.getWeek.
		SimpleDateFormat format = new SimpleDateFormat("M月dd日 ");
		String str = format.format(new Date(time))+DateUtil.getWeek(time);
		tv_date.setText(str);
	}

	/**
	 * Waits for the next draw, when the strip has its size, to scroll it to the middle week.
	 */
	private void setScrollViewcenter() {
		ViewTreeObserver viewTree = horizontalScrollView.getViewTreeObserver();
		viewTree.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Removes itself, so the scroll happens only once for each call.
				horizontalScrollView.getViewTreeObserver().removeOnPreDrawListener(this);
				horizontalScrollView.scrollTo(week_width,  horizontalScrollView.getScrollY());
				// False cancels the current draw pass, so the frame is drawn again already
				// scrolled.
				return false;
			}
		});
	}

	/**
	 * Shows the middle day page once, before the next draw.
	 */
	private void setViewPagerCenter(){
		ViewTreeObserver vto = mDatasViewPager.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				mDatasViewPager.getViewTreeObserver().removeOnPreDrawListener(this);
				mDatasViewPager.setCurrentItem(1);
				return false;
			}
		});
        
	}
	
	protected  void httpGetCalendarData(long startTime,long endTime)
	{
		// Fetches events for the range first, then dashboard tasks, and reloads the lists from the
		// cache only when both succeed.
		EventManager.getInstance().getEventsFromTime(startTime,
				endTime, new WebApiWithObjectsResponse(){

					@Override
					public void onSuccess(Object[] objects) {
						// The dashboard request does not use the range, and its failure is not
						// handled here.
						TaskManager.getInstance().getDashboardTasks(
								new WebApiWithObjectsResponse() {
									
									@Override
									public void onSuccess(Object[] arg0) {
										// The callback may run off the UI thread, so adapter and
										// view updates are posted to it.
										mActivity.runOnUiThread(new Runnable(){
											@Override
											public void run() {
												fetchDataFromCache();
											}
										});
										
									}
				
								});
					}
					
					@Override
					public boolean onFailure(String message) {
						mActivity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								// Skips the toast if the fragment has left its activity, since
								// getResources needs it attached.
								if (!isAdded())
								{
									return;
								}
								ProjectUtil.showToast(mActivity, getResources().getString(R.string.get_events_failed), Toast.LENGTH_SHORT);
							}
						});
						
						// Keeps the base class result for the failure.
						return super.onFailure(message);
					}
			
		});
	}

	/**
	 * Like onStart, but also reloads from the cache before the network fetch. It does nothing
	 * unless isRefresh is still set, the fragment is added and the network is available.
	 */
	public void refreshData() {
		setScrollViewcenter();
		setViewPagerCenter();
		if(isAdded() && isRefresh && NetUtils.isNetworkAvailable())
		{ 
			isRefresh = false;
			fetchDataFromCache();
			httpGetCalendarData(DateUtil.getDayStart(cal_show),DateUtil.getDayEnd(cal_show));
		}
	}

}
