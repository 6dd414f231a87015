/*
 * Shows one day's events in a three-page pager (day before, shown day, day after) under a date
 * picker. The picker is either a 21-cell strip of three weeks or a three-page month pager. The
 * shown day is held in cal_show, and day swipes, cell taps and the go-to-today action change it.
 * After a change they redraw the strip highlight, title, date label and lists through shared
 * helpers. Lists are filled only from the local cache by fetchEventFromCache; when the network is
 * up, a server request for the day also runs, and on success it rereads the cache. Both pagers and
 * the strip are returned to their middle page or week after each move, so only their contents
 * shift.
 */
package com.elnonia.ui.event;

import android.app.Activity;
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
import com.elnonia.data.entity.IEntity;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.calendar.EventManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 *  日程模式
 */
public class EventDayFragment_ extends BaseFragment implements View.OnClickListener {

	/**
	 * Cast in onAttach, so a host that is not an EventsActivity makes attaching throw
	 * ClassCastException.
	 */
	public EventsActivity mActivity;
	private ViewPager mDatasViewPager;
	private Calendar mSelectedMonthCalendar;
	private ViewPager mMonthViewPager;
	private HorizontalScrollView horizontalScrollView;
	// linearLayout addViews TextViews
	private LinearLayout linearLayout;
	private TextView tv_date;
	private ImageView img_gonow;
	private ImageView swichView;

	/**
	 * Day whose events fill the middle page; pages 0 and 2 show the day before and the day after
	 * it.
	 */
	public Calendar cal_show;

	private int day_width;
	private int day_padding;
	/**
	 * Right margin of a strip cell; it takes the odd pixel left after splitting the spare width,
	 * so each cell spans exactly screenWidth / 7.
	 */
	private int day_padding_;
	private int week_width;
	/**
	 * Read only in initView_WeekCalendar; the first checkDay call sets it to true.
	 */
	private boolean isSetOnClick = false; // 记录是不是第一次设置onClick方法

	/**
	 * First-of-month calendars for the previous, current and next month, one per month pager page.
	 */
	private Calendar[] mMonthCaldendars = new Calendar[3];
	/**
	 * Set only when the user starts dragging the day pager, so onPageSelected can tell a user
	 * swipe from the programmatic return to page 1.
	 */
	private boolean changeData = false;

	/**
	 * Index 0 to 20 of the highlighted strip cell; 7 to 13 is the middle, visible week.
	 */
	private int focus_postion; // 记录选中的位置
	/**
	 * Calendar.DAY_OF_WEEK of today, 1 for Sunday through 7 for Saturday, refreshed by each
	 * updateData_day call.
	 */
	private int today_dayofweek;// 记录今天星期几
	private ViewPagerAdapter adapter_viewpager;
	/**
	 * Handed to the day adapter by reference and refilled in place by fetchEventFromCache;
	 * reassigning them would detach them from the adapter.
	 */
	private ArrayList<IEntity> data_show;
	private ArrayList<IEntity> data_show_pre;
	private ArrayList<IEntity> data_show_post;

	/**
	 * 月日历当前显示的状态，false 表示月份选中状态，true标识周日历选中状态
	 */
	private boolean mCalendarWeekly = true;

	/**
	 * Static, so all instances share it; each onCreateView sets it, and the first onStart fetch
	 * clears it, giving one network load per created view.
	 */
	public static boolean isRefresh = true;

	private MonthViewPagerAdapter adapterMonthViewpager;

	public String actionbar_title;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (EventsActivity) activity;
	}

	public static EventDayFragment_ newInstance() {
		EventDayFragment_ fragment = new EventDayFragment_();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isRefresh = true;
		View v = inflater.inflate(R.layout.fragment_events_day_, container,
				false);
		mDatasViewPager = (ViewPager) v.findViewById(R.id.viewpager);
		mMonthViewPager = (ViewPager) v.findViewById(R.id.viewpager_whole_month);
		tv_date = (TextView) v.findViewById(R.id.tv_date);
		cal_show = Calendar.getInstance();

		horizontalScrollView = (HorizontalScrollView) v
				.findViewById(R.id.layout_hori);
		linearLayout = (LinearLayout) v.findViewById(R.id.layout_day);
		img_gonow = (ImageView) v.findViewById(R.id.img_gonow);
		img_gonow.setOnClickListener(this);
		img_gonow.setVisibility(View.INVISIBLE);
		swichView = (ImageView) v.findViewById(R.id.calendar_image_switch);
		swichView.setOnClickListener(this);

		// 监听事件被选中天的Viewpager的Adapter
		data_show = new ArrayList<IEntity>();
		data_show_pre = new ArrayList<IEntity>();
		data_show_post = new ArrayList<IEntity>();
		adapter_viewpager = new ViewPagerAdapter(mActivity, data_show,
				data_show_pre, data_show_post);
		adapter_viewpager.setType(0);
		mDatasViewPager.setAdapter(adapter_viewpager);

		// cal_show already holds the current moment here, so the first lists are for today.
		fetchEventFromCache();

		mDatasViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				// The setCurrentItem(1) at the end of this method also fires this callback;
				// changeData is false by then, so it returns early instead of moving another day.
				if (!changeData)
					return;
				// Page 0 means the day before; any other selected page, in practice 2, means the
				// day after.
				if (page == 0) {
					focus_postion--;
					cal_show.add(Calendar.DAY_OF_MONTH, -1);
					if (!mCalendarWeekly) {
						int monthNow = mSelectedMonthCalendar
								.get(Calendar.MONTH);
						mSelectedMonthCalendar.add(Calendar.DAY_OF_MONTH, -1);
						// Crossing into another month moves the month pager to its first page,
						// whose listener shifts all three months back by one.
						if (mSelectedMonthCalendar.get(Calendar.MONTH) != monthNow) {
							scrollMonthViewPager(0);
						}
						// The month pager listener also shifts mSelectedMonthCalendar by a month;
						// copying cal_show afterwards keeps the month selection on the shown day.
						mSelectedMonthCalendar.setTimeInMillis(cal_show
								.getTimeInMillis());
						adapterMonthViewpager.notifyDataSetChanged();
					}
				} else {
					focus_postion++;
					cal_show.add(Calendar.DAY_OF_MONTH, 1);
					if (!mCalendarWeekly) {
						int monthNow = mSelectedMonthCalendar
								.get(Calendar.MONTH);
						mSelectedMonthCalendar.add(Calendar.DAY_OF_MONTH, 1);
						if (mSelectedMonthCalendar.get(Calendar.MONTH) != monthNow) {
							scrollMonthViewPager(2);
						}
						mSelectedMonthCalendar.setTimeInMillis(cal_show
								.getTimeInMillis());
						adapterMonthViewpager.notifyDataSetChanged();
					}
				}

				updateCalendar(cal_show);

				fetchEventFromCache();
				if (NetUtils.isNetworkAvailable()) {
					httpGetProjectEvents(DateUtil.getDayStart(cal_show), DateUtil.getDayEnd(cal_show));

				}
				// Cleared before returning to page 1 so that move's onPageSelected is ignored.
				changeData = false;
				mDatasViewPager.setCurrentItem(1);
			}

			private void updateCalendar(Calendar c) {
				// Keeps the highlight in the middle week. Example: focus 7 (Sunday) and a swipe
				// back gives 6, so the strip dates shift a week earlier and focus becomes 13, the
				// cell now holding that date.
				if (focus_postion < 7) {
					updateData_day(-1);
					focus_postion = focus_postion + 7;
				} else if (focus_postion > 13) {
					updateData_day(1);
					focus_postion = focus_postion - 7;
				}
				checkDay(focus_postion);

				if (isTheDay(c)) {
					img_gonow.setVisibility(View.INVISIBLE);
				} else {
					img_gonow.setVisibility(View.VISIBLE);
				}

				mActivity.setTime(c);
				updateActionBarTitle(c);
				updateTextView(c.getTimeInMillis());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// State 1 is ViewPager.SCROLL_STATE_DRAGGING, the start of a user drag.
				if (arg0 == 1) {
					changeData = true;
				}
			}
		});

		// 初始化并监听事件有标记日期整月日历 ViewPager
		init_MonthCalendar();
		// Created after init_MonthCalendar so that mMonthCaldendars is already filled.
		adapterMonthViewpager = new MonthViewPagerAdapter(this, mMonthCaldendars);
		mMonthViewPager.setAdapter(adapterMonthViewpager);

		// Order matters: the cells must exist before updateData_day tags them, and setTodayWeek's
		// checkDay unboxes those tags as Integer.
		initView_WeekCalendar();
		scrollHor();
		updateData_day(0);
		setTodayWeek();
		
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		setScrollViewcenter();
		setViewPagerCenter();
		if (isAdded() && isRefresh && NetUtils.isNetworkAvailable()) {
			isRefresh = false;
			httpGetProjectEvents(
					DateUtil.getDayStart(cal_show), DateUtil.getDayEnd(cal_show));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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

	private void updateToToday() {
		updateData_day(0);
		// Replaced after updateData_day(0) and before setTodayWeek and setTodayMonth, which both
		// read cal_show.
		cal_show = Calendar.getInstance();
		setTodayWeek();
		setTodayMonth();
		fetchEventFromCache();
		if (NetUtils.isNetworkAvailable()) {
			httpGetProjectEvents(
					DateUtil.getDayStart(Calendar.getInstance()), DateUtil.getDayEnd(Calendar.getInstance()));
		}
		img_gonow.setVisibility(View.INVISIBLE);
	}

	/**
	 * 月日历和周日历的显示切换判断
	 */
	private void changeCalendarShowType() {
		if (mCalendarWeekly) {
			// 显示月日历
			horizontalScrollView.setVisibility(View.GONE);
			mMonthViewPager.setVisibility(View.VISIBLE);

			// The month calendars keep day 1, so setting MONTH cannot overflow from a 31st. For
			// January, month - 1 relies on lenient Calendar to roll back into the previous year,
			// and for December, month + 1 rolls into the next.
			mSelectedMonthCalendar.setTimeInMillis(cal_show.getTimeInMillis());
			int year = cal_show.get(Calendar.YEAR);
			int month = cal_show.get(Calendar.MONTH);

			mMonthCaldendars[0].set(Calendar.YEAR, year);
			mMonthCaldendars[1].set(Calendar.YEAR, year);
			mMonthCaldendars[2].set(Calendar.YEAR, year);
			mMonthCaldendars[0].set(Calendar.MONTH, month - 1);
			mMonthCaldendars[1].set(Calendar.MONTH, month);
			mMonthCaldendars[2].set(Calendar.MONTH, month + 1);
			adapterMonthViewpager.notifyDataSetChanged();

			swichView.setSelected(true);

			mCalendarWeekly = false;
		} else {
			// 显示周日历
			horizontalScrollView.setVisibility(View.VISIBLE);
			mMonthViewPager.setVisibility(View.GONE);

			// Returning to week mode always jumps back to today.
			updateToToday();

			swichView.setSelected(false);
			mCalendarWeekly = true;
		}
	}

	/**
	 * 从数据库获取数据并填入数据
	 */
	protected void fetchEventFromCache() {
		data_show.clear();
		data_show_post.clear();
		data_show_pre.clear();

		// Neighbouring days for pages 0 and 2 are copies of cal_show moved one day, which also
		// carries across month and year ends.
		Calendar cal_show_pre = Calendar.getInstance();
		cal_show_pre.setTimeInMillis(cal_show.getTimeInMillis());
		cal_show_pre.add(Calendar.DAY_OF_MONTH, -1);

		Calendar cal_show_post = Calendar.getInstance();
		cal_show_post.setTimeInMillis(cal_show.getTimeInMillis());
		cal_show_post.add(Calendar.DAY_OF_MONTH, 1);

		List<Eevent> eEventsFromCache = EntityUtils.fetchEventsFromCacheThroughTime(
				DateUtil.getDayStart(cal_show),
				DateUtil.getDayEnd(cal_show));
		List<Eevent> eEventsFromCache_pre = EntityUtils.fetchEventsFromCacheThroughTime(
				DateUtil.getDayStart(cal_show_pre),
				DateUtil.getDayEnd(cal_show_pre));
		List<Eevent> eEventsFromCache_post = EntityUtils.fetchEventsFromCacheThroughTime(
				DateUtil.getDayStart(cal_show_post),
				DateUtil.getDayEnd(cal_show_post));
		// Each day's list is ordered by start time before being copied into the adapter lists.
		Collections.sort(eEventsFromCache, new SortEeventByStartTime());
		Collections.sort(eEventsFromCache_pre, new SortEeventByStartTime());
		Collections.sort(eEventsFromCache_post, new SortEeventByStartTime());
		data_show.addAll(eEventsFromCache);
		data_show_pre.addAll(eEventsFromCache_pre);
		data_show_post.addAll(eEventsFromCache_post);
		adapter_viewpager.notifyDataSetChanged();
	}

	/**
	 * 初始化并设置有事件记录的整月日历控件
	 */
	private void init_MonthCalendar() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		mMonthCaldendars[0] = c;

		c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		mMonthCaldendars[1] = c;

		c = Calendar.getInstance();
		c.add(Calendar.MONTH, 1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		mMonthCaldendars[2] = c;

		mSelectedMonthCalendar = Calendar.getInstance();
		mSelectedMonthCalendar.set(Calendar.HOUR, 0);
		mSelectedMonthCalendar.set(Calendar.MINUTE, 0);
		mSelectedMonthCalendar.set(Calendar.SECOND, 0);
		mSelectedMonthCalendar.set(Calendar.MILLISECOND, 0);
		// After this point mSelectedMonthCalendar is only changed in place, never reassigned.
		MonthViewPagerAdapter.setSelectedCalendar(mSelectedMonthCalendar);

		// Posted so that selecting page 1 runs after onCreateView has set the adapter.
		mMonthViewPager.post(new Runnable() {
			@Override
			public void run() {
				mMonthViewPager.setCurrentItem(1);
			}
		});

		mMonthViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// A swipe to an edge page snaps back to page 1 and moves the months; position - 1
				// is -1 for page 0 and +1 for page 2. The snap fires onPageSelected(1), which this
				// check ignores.
				if (position == 0 || position == 2) {
					mMonthViewPager.setCurrentItem(1);
					// 滚动月份

					for (Calendar c : mMonthCaldendars) {
						c.add(Calendar.MONTH, position - 1);
					}
					mSelectedMonthCalendar.add(Calendar.MONTH, position - 1);
					adapterMonthViewpager.notifyDataSetChanged();

					updateActionBarTitle(mSelectedMonthCalendar);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initView_WeekCalendar() {
		// Integer arithmetic; for example, width 720 gives 720 / 7 = 102, day_width 102 / 3 * 2 =
		// 68, day_padding (102 - 68) / 2 = 17 and right margin 102 - 68 - 17 = 17, so each cell
		// occupies 102 pixels.
		day_width = AttrAboutPhone.screenWidth / 7 / 3 * 2;
		day_padding = (AttrAboutPhone.screenWidth / 7 - day_width) / 2;
		day_padding_ = AttrAboutPhone.screenWidth / 7 - day_width - day_padding;

		week_width = AttrAboutPhone.screenWidth;

		// Previous, current and next week, seven cells each.
		for (int i = 0; i < 21; i++) {
			linearLayout.addView(newTextView());
		}

		int count = linearLayout.getChildCount();
		for (int i = 0; i < count; i++) {

			final TextView textView = (TextView) linearLayout.getChildAt(i);
			// The click handler reads this index back and passes it to checkDay.
			textView.setTag(R.id.tag_hor_position, i);
			if (!isSetOnClick) {
				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AnalyticsAgent.onLogEvent(EventNames.event_select_day);
						int day = (Integer) v.getTag(R.id.tag_day);
						int year = (Integer) v.getTag(R.id.tag_year);
						int month = (Integer) v.getTag(R.id.tag_month);
						checkDay((Integer) v.getTag(R.id.tag_hor_position));
						Calendar selectedCal = Calendar.getInstance();
						// set changes only the date, so selectedCal keeps the current time of day.
						selectedCal.set(year, month, day);
						if (isTheDay(selectedCal)) {
							img_gonow.setVisibility(View.INVISIBLE);
						} else {
							img_gonow.setVisibility(View.VISIBLE);
						}
						if (NetUtils.isNetworkAvailable()) {
							httpGetProjectEvents(
									DateUtil.getDayStart(selectedCal), DateUtil.getDayEnd(selectedCal));

						}
						// Assigned before fetchEventFromCache, which reads cal_show.
						cal_show = selectedCal;
						fetchEventFromCache();

						mActivity.setTime(cal_show);
						updateActionBarTitle(selectedCal);
						updateTextView(cal_show.getTimeInMillis());
					}
				});
			}
		}

	}

	private TextView newTextView() {
		TextView textView = new TextView(mActivity);
		textView.setBackgroundResource(R.drawable.tv_event_bg_normal);
		textView.setTextSize(16);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				day_width, day_width);
		// Left, top and bottom use day_padding; the right uses day_padding_.
		llp.setMargins(day_padding, day_padding, day_padding_, day_padding);
		textView.setLayoutParams(llp);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	/**
	 * 滚动月历组件 ViewPager
	 * @param position 指定滚动到的位置
	 */
	public void scrollMonthViewPager(int position) {
		if (mMonthViewPager != null) {
			mMonthViewPager.setCurrentItem(position, true);
		}
	}

	/**
	 * update day tv date and tag
	 * 
	 * @param whichweek
	 *            0 for the current weeks, -1 for one week back, 1 for one week forward
	 */
	private void updateData_day(int whichweek) {
		int show_year = 0;
		int show_month = 0;
		int count = linearLayout.getChildCount();
		Calendar c = Calendar.getInstance();
		today_dayofweek = c.get(Calendar.DAY_OF_WEEK);
		// Offset from cell 0 to today, chosen so cell 7 is this week's Sunday. Example: a
		// Wednesday gives 4 + 7 - 1 = 10, so cell 10 is today, cell 7 is three days earlier, and
		// cells 0 to 6 are last week.
		int day_before = today_dayofweek + 7 - 1;

		TextView textView;
		for (int i = 0; i < count; i++) {

			textView = (TextView) linearLayout.getChildAt(i);

			if (whichweek == 0) {
				// Shifting forward and then back again returns c to today on every pass.
				c.add(Calendar.DATE, -day_before + i);
				textView.setTag(R.id.tag_year, c.get(Calendar.YEAR));
				textView.setTag(R.id.tag_month, c.get(Calendar.MONTH));
				textView.setTag(R.id.tag_day, c.get(Calendar.DAY_OF_MONTH));
				textView.setText("" + c.get(Calendar.DAY_OF_MONTH));
				c.add(Calendar.DATE, day_before - i);
			} else {
				// Shift modes read the tags written by an earlier call with 0, so that call must
				// have run first.
				int year = (Integer) textView.getTag(R.id.tag_year);
				int month = (Integer) textView.getTag(R.id.tag_month);
				int day = (Integer) textView.getTag(R.id.tag_day);
				c.set(year, month, day);

				if (whichweek == -1) {
					c.add(Calendar.DATE, -7);
				} else if (whichweek == 1) {
					c.add(Calendar.DATE, 7);
				}

				textView.setText("" + c.get(Calendar.DAY_OF_MONTH));
				textView.setTag(R.id.tag_year, c.get(Calendar.YEAR));
				textView.setTag(R.id.tag_month, c.get(Calendar.MONTH));
				textView.setTag(R.id.tag_day, c.get(Calendar.DAY_OF_MONTH));
			}

			// 设置每个周日所对应的月作为日历标题
			if (i == 7) {
				show_year = c.get(Calendar.YEAR);
				show_month = c.get(Calendar.MONTH);
			}
		}

		// Calendar months are zero-based, hence the + 1.
		actionbar_title = show_year + "年" + (show_month + 1) + "月";

		mActivity.setActionBarTitle(actionbar_title);
	}

	private void scrollHor() {
		horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				boolean flag = false;
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					flag = false;
					break;

				case MotionEvent.ACTION_UP:
					flag = true;
					// Scroll offset 0 shows the previous week, week_width the middle week and 2 *
					// week_width the next week.
					int end_x = horizontalScrollView.getScrollX();
					if (end_x < week_width) {
						// 左滚动
						if (focus_postion < 0) {
							focus_postion = focus_postion + 7;
						} else {
							// Example: focus 10 gives checkDay(17). Once the dates move back a
							// week, cell 17 holds the date that cell 10 had, so the highlight
							// stays on the same date.
							checkDay(focus_postion + 7);
						}
						horizontalScrollView.smoothScrollTo(0,
								horizontalScrollView.getScrollY());
						// The delay gives the smooth scroll time to run before the dates are
						// swapped and the strip jumps back to the middle week.
						horizontalScrollView.postDelayed(new Runnable() {
							@Override
							public void run() {
								updateData_day(-1);
								checkDay(focus_postion);
								horizontalScrollView.scrollTo(week_width,
										horizontalScrollView.getScrollY());
							}
						}, 300);
					} else if (end_x == week_width) {
						horizontalScrollView.scrollTo(week_width,
								horizontalScrollView.getScrollY());
						checkDay(focus_postion);
					} else {
						// 右滚动
						if (focus_postion > 20) {
							focus_postion = focus_postion - 7;
						} else {
							// Mirror of the left case: the highlight moves 7 cells down so it
							// follows its date after the dates move forward.
							checkDay(focus_postion - 7);
						}
						horizontalScrollView.smoothScrollTo(week_width * 2,
								horizontalScrollView.getScrollY());
						horizontalScrollView.postDelayed(new Runnable() {
							@Override
							public void run() {
								updateData_day(1);
								checkDay(focus_postion);
								horizontalScrollView.scrollTo(week_width,
										horizontalScrollView.getScrollY());
							}
						}, 300);
					}
					break;

				case MotionEvent.ACTION_MOVE:
					flag = false;
					break;
				}
				// Returning true for ACTION_UP keeps the scroll view from handling the release
				// itself, so it does not compete with the snap; false for DOWN and MOVE lets
				// dragging scroll normally.
				return flag;
			}
		});
	}

	private void checkDay(int position) {
		// Reads the date tags of every cell, so updateData_day must have tagged them first.
		int count = linearLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			TextView textView = (TextView) linearLayout.getChildAt(i);

			int year = (Integer) textView.getTag(R.id.tag_year);
			int month = (Integer) textView.getTag(R.id.tag_month);
			int day = (Integer) textView.getTag(R.id.tag_day);
			Calendar thetag = Calendar.getInstance();
			thetag.set(year, month, day);

			// Styles: the selected cell is red if it is today and black otherwise; today
			// unselected gets red text; the rest get normal text.
			if (isTheDay(thetag) && position == i) {
				textView.setTextColor(0xffffffff);
				textView.setBackgroundResource(R.drawable.tv_event_bg_red);
			} else if (!isTheDay(thetag) && position == i) {
				textView.setTextColor(0xffffffff);
				textView.setBackgroundResource(R.drawable.tv_event_bg_black);
			} else if (isTheDay(thetag) && position != i) {
				textView.setTextColor(getResources().getColor(R.color.red));
				textView.setBackgroundResource(R.drawable.tv_event_bg_normal);
			} else {
				// Cells 7 and 13 are the middle week's Sunday and Saturday.
				if (i == 7 || i == 13) {
					textView.setTextColor(getResources().getColor(
							R.color.text_grey));
					textView.setBackgroundResource(R.drawable.tv_event_bg_normal);
				} else {
					textView.setTextColor(0xff000000);
					textView.setBackgroundResource(R.drawable.tv_event_bg_normal);
				}
			}
			focus_postion = position;
		}
		isSetOnClick = true;
	}

	private boolean isTheDay(Calendar c) {
		// Compares start-of-day values, so any time on today's date counts as today.
		return DateUtil.getDayStart(c) == DateUtil.getDayStart(Calendar.getInstance());
	}

	private void updateActionBarTitle(Calendar calender) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年M月");
		actionbar_title = formatter.format(new Date(calender.getTimeInMillis()));
		mActivity.setActionBarTitle(actionbar_title);
	}

	private void setTodayWeek() {
		updateActionBarTitle(cal_show);
		mActivity.setTime(cal_show);
		// Today's cell index, by the same formula as day_before in updateData_day.
		checkDay(today_dayofweek + 7 - 1);
		updateTextView(cal_show.getTimeInMillis());
	}

	private void setTodayMonth() {
		mSelectedMonthCalendar.setTimeInMillis(cal_show.getTimeInMillis());
		int year = cal_show.get(Calendar.YEAR);
		int month = cal_show.get(Calendar.MONTH);

		mMonthCaldendars[0].set(Calendar.YEAR, year);
		mMonthCaldendars[1].set(Calendar.YEAR, year);
		mMonthCaldendars[2].set(Calendar.YEAR, year);
		mMonthCaldendars[0].set(Calendar.MONTH, month - 1);
		mMonthCaldendars[1].set(Calendar.MONTH, month);
		mMonthCaldendars[2].set(Calendar.MONTH, month + 1);
		adapterMonthViewpager.notifyDataSetChanged();
	}

	void updateTextView(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("M月dd日 ");
		// Month and day, followed by whatever DateUtil.getWeek returns for the same instant.
		String timeString = formatter.format(new Date(time)) + DateUtil.getWeek(time);
		tv_date.setText(timeString);
	}

	private void setScrollViewcenter() {
		ViewTreeObserver vto = horizontalScrollView.getViewTreeObserver();
		// 在绘画之前调用
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			// 确保调用了一次就马上移除监听器
			@Override
			public boolean onPreDraw() {
				// Removed on the first call so the scroll is applied once.
				horizontalScrollView.getViewTreeObserver()
						.removeOnPreDrawListener(this);
				horizontalScrollView.scrollTo(week_width,
						horizontalScrollView.getScrollY());
				// Returning false cancels this draw pass, so the first frame drawn is already
				// scrolled to the middle week.
				return false;
			}
		});
	}

	private void setViewPagerCenter() {
		ViewTreeObserver vto = mDatasViewPager.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				mDatasViewPager.getViewTreeObserver()
						.removeOnPreDrawListener(this);
				// This fires onPageSelected, which ignores the move unless a drag has set
				// changeData.
				mDatasViewPager.setCurrentItem(1);
				return false;
			}
		});
	}

	/**
	 * 根据开始时间和结束时间来获取相对应事件
	 *
	 * @param startTime
	 * @param endTime
	 */
	protected void httpGetProjectEvents(long startTime, long endTime) {
		// The request covers the range it is given, normally one day from DateUtil.getDayStart to
		// DateUtil.getDayEnd.
		EventManager.getInstance().getEventsFromTime(startTime, endTime, new WebApiWithObjectsResponse() {
			@Override
			public void onSuccess(Object[] objects) {
				// The response objects are not read; the lists are rebuilt from the cache on the
				// UI thread, where the adapter and views are updated.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						fetchEventFromCache();
					}
				});
			}

			@Override
			public boolean onFailure(String failureMessage) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ProjectUtil.showToast(mActivity, mActivity.getResources().getString(R.string.get_events_failed), Toast.LENGTH_SHORT);
					}
				});
				// Returns whatever the base WebApiWithObjectsResponse.onFailure returns, after
				// scheduling the toast.
				return super.onFailure(failureMessage);
			}
		});
	}
}
