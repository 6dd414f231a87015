/*
 * Shows a month-by-month agenda. A strip of 21 month tiles in a horizontal scroll view picks the
 * month, and a three-page ViewPager shows the previous, selected and next month's cached events
 * and tasks, grouped under day labels. cal_show holds the selected month and focus_postion holds
 * the highlighted tile; after a reset, tile 10 is the current month. The strip is kept on its
 * middle row by shifting every tile by 7 months, and the pager is put back on its middle page
 * after each swipe. Each month change rebuilds the three lists from the cache and, when the
 * network is up, requests that month from the server, then rebuilds again on success.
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
import com.elnonia.core.utils.Logger;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.data.entity.Eevent;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.EntityUtils;
import com.elnonia.data.entity.Etask;
import com.elnonia.data.entity.IEntity;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.ElnoniaObject;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.calendar.EventManager;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class EventMonthFragment extends BaseFragment implements View.OnClickListener {
    public EventsActivity mActivity;
    /**
     * Static, so it is shared by every instance. When true, refreshData clears it and requests the
     * shown month from the server; updateData_month(0) also clears it.
     */
    public static boolean isRefresh = true;
    /**
     * Tile size and its left and right margins in pixels, set in initView_WeekCalendar so that
     * each tile plus its margins takes one seventh of the screen width.
     */
    private int day_width;
    private int day_padding;
    private int day_padding_;
    /**
     * Tile click listeners are attached only while this is false; checkDay sets it to true.
     */
    private boolean isSetOnClick = false;
    /**
     * The selected month. Its day and time come from when it was built: now, or day 1 with the
     * current time for a tile click.
     */
    public Calendar cal_show;
    /**
     * Width of one row of 7 tiles, which is also the scroll offset of the middle row (tiles 7 to
     * 13).
     */
    private int week_width;
    /**
     * Index of the highlighted tile. Pager swipes move it by one and strip shifts move it by 7.
     */
    private int focus_postion;
    /**
     * Set only when the user starts dragging the pager, so only user swipes change the month. The
     * programmatic setCurrentItem(1) runs with it already false.
     */
    private boolean changeData = false;

    private HorizontalScrollView horizontalScrollView;
    private LinearLayout linearLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter_viewpager;
    private TextView tv_date;
    private ImageView img_gonow;

    public String actionbar_title;
    /**
     * Rows for the selected, previous and next month: label rows followed by wrapped events and
     * tasks.
     */
    private ArrayList<IEntity> data_show;
    private ArrayList<IEntity> data_show_pre;
    private ArrayList<IEntity> data_show_post;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws if the host is not an EventsActivity. mActivity is used for resources,
        // setTime and setActionBarTitle.
        mActivity = (EventsActivity) activity;
    }

    public static EventMonthFragment newInstance() {
        EventMonthFragment fragment = new EventMonthFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events_month, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        cal_show = Calendar.getInstance();

        tv_date = (TextView) view.findViewById(R.id.tv_date);

        horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.layout_hori);
        linearLayout = (LinearLayout) view.findViewById(R.id.layout_day);
        img_gonow = (ImageView) view.findViewById(R.id.img_gonow);
        img_gonow.setOnClickListener(this);
        img_gonow.setVisibility(View.INVISIBLE);

        data_show = new ArrayList<IEntity>();
        data_show_pre = new ArrayList<IEntity>();
        data_show_post = new ArrayList<IEntity>();
        // These are the same list objects that fetchEventOld clears and refills in place.
        adapter_viewpager = new ViewPagerAdapter(mActivity, data_show, data_show_pre, data_show_post);
        adapter_viewpager.setType(1, this);
        viewPager.setAdapter(adapter_viewpager);
        fetchEventFromCacheAndGroupEvent();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                Logger.error("elnonia viewpager", "onPageSelected page=" + page);
                // Page 0 means one month back and any other page means one month forward, so the
                // highlight moves by one tile in the same direction.
                if (changeData) {
                    if (page == 0) {
                        focus_postion--;
                        cal_show.add(Calendar.MONTH, -1);
                    } else {
                        focus_postion++;
                        cal_show.add(Calendar.MONTH, 1);
                    }
                    updateCalendar(cal_show);
                    fetchEventFromCacheAndGroupEvent();
                    if (NetUtils.isNetworkAvailable()) {
                        httpGetCalendarData(DateUtil.getMonthStart(cal_show), DateUtil.getMonthEnd(cal_show));
                    }
                    changeData = false;
                    // Re-centring keeps a page on each side. changeData is already false, so this
                    // selection does not move the month a second time.
                    viewPager.setCurrentItem(1);
                }
            }

            private void updateCalendar(Calendar cal_show) {
                // Example: with focus_postion at 7, a back swipe gives 6, below the middle row.
                // The months shift back 7 and the index becomes 13, so tile 13 now shows the month
                // that tile 6 held.
                if (focus_postion < 7) {
                    updateData_month(-1);
                    focus_postion = focus_postion + 7;
                } else if (focus_postion > 13) {
                    updateData_month(1);
                    focus_postion = focus_postion - 7;
                }
                checkDay(focus_postion);

                if (isTheMonth(cal_show))
                    img_gonow.setVisibility(View.INVISIBLE);
                else
                    img_gonow.setVisibility(View.VISIBLE);
                mActivity.setTime(cal_show);
                updateActionBarTitle(cal_show);
                updateTextView(cal_show);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    changeData = true;
                }
                Logger.error("elnonia viewpager", "onPageScrollStateChanged state=" + state);

            }
        });

        // Order matters: the tiles must exist before updateData_month(0) writes their year and
        // month tags, and the tags must exist before setToday's checkDay unboxes them.
        initView_WeekCalendar();
        scrollHor();
        updateData_month(0);
        setToday();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshData();
    }

    private void setViewPagerCenter() {
        viewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The listener removes itself so it runs once. Returning false cancels this draw
                // pass, so no frame is drawn before item 1 is set.
                viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
                viewPager.setCurrentItem(1);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_gonow:
            // Resets to now. updateData_month(0) relabels the tiles around the current month and
            // reloads the data, and setToday highlights tile 10.
            cal_show = Calendar.getInstance();
            updateData_month(0);
            setToday();
            img_gonow.setVisibility(View.INVISIBLE);
            break;

        default:
            break;
        }
    }

    /**
     * 获取本地缓存的事件，并根据日期分组
     */
    protected void fetchEventFromCacheAndGroupEvent() {
        fetchEventOld();
    }

    private void fetchEventOld() {
        data_show.clear();
        data_show_pre.clear();
        data_show_post.clear();

        // Copies are made so that adding months does not change cal_show.
        Calendar cal_show_pre = Calendar.getInstance();
        cal_show_pre.setTimeInMillis(cal_show.getTimeInMillis());
        cal_show_pre.add(Calendar.MONTH, -1);
        Calendar cal_show_post = Calendar.getInstance();
        cal_show_post.setTimeInMillis(cal_show.getTimeInMillis());
        cal_show_post.add(Calendar.MONTH, 1);

        Map<String, List<Task>> taskMap = EntityUtils.fetchTasksMonthByMonth();

        // Arrays.asList gives a fixed-size list, but sorting it in place is allowed.
        List<Event> data_Events = Arrays.asList(EventManager.getInstance().fetchEventsFromCacheThroughTime(
                DateUtil.getMonthStart(cal_show), DateUtil.getMonthEnd(cal_show)));
        Collections.sort(data_Events, new SortEventJniByStartTime());
        String monthKey = EntityUtils.generateMonthKey(cal_show.getTimeInMillis());
        List<Task> listTasks = new ArrayList<Task>();
        // A month with no entry in the task map gets an empty list.
        if (taskMap.containsKey(monthKey)) {
            listTasks.addAll(taskMap.get(monthKey));
        }

        List<Event> data_Events_pre = Arrays.asList(EventManager.getInstance().fetchEventsFromCacheThroughTime(
                DateUtil.getMonthStart(cal_show_pre), DateUtil.getMonthEnd(cal_show_pre)));
        Collections.sort(data_Events_pre, new SortEventJniByStartTime());
        monthKey = EntityUtils.generateMonthKey(cal_show_pre.getTimeInMillis());
        List<Task> listTasks_pre = new ArrayList<Task>();
        if (taskMap.containsKey(monthKey)) {
            listTasks_pre.addAll(taskMap.get(monthKey));
        }

        List<Event> data_Events_Post = Arrays.asList(EventManager.getInstance().fetchEventsFromCacheThroughTime(
                DateUtil.getMonthStart(cal_show_post), DateUtil.getMonthEnd(cal_show_post)));
        Collections.sort(data_Events_Post, new SortEventJniByStartTime());
        monthKey = EntityUtils.generateMonthKey(cal_show_post.getTimeInMillis());
        List<Task> listTasks_post = new ArrayList<Task>();
        if (taskMap.containsKey(monthKey)) {
            listTasks_post.addAll(taskMap.get(monthKey));
        }
        groupData(data_Events, data_show, listTasks);
        groupData(data_Events_pre, data_show_pre, listTasks_pre);
        groupData(data_Events_Post, data_show_post, listTasks_post);

        adapter_viewpager.notifyDataSetChanged();
    }

    private void groupData(List<Event> data_Events2, List<IEntity> data_show2, List<Task> listTasks) {
        // Tasks and events are merged before sorting, so within a day the rows follow the
        // comparator and not their kind.
        List<ElnoniaObject> dataList = new ArrayList<ElnoniaObject>();
        dataList.addAll(listTasks);
        dataList.addAll(data_Events2);
        Collections.sort(dataList, new SortEventOrTaskByTime());
        ArrayList<String> labelStrList = new ArrayList<String>();
        for (ElnoniaObject o : dataList) {
            Calendar c = Calendar.getInstance();
            Date date;
            // An event is dated by its start and a task by its due time. dataList holds only these
            // two kinds, so the else branch's cast holds.
            if (o instanceof Event) {
                Event e = (Event) o;
                date = new Date(e.getStart());
            } else {
                Task t = (Task) o;
                date = new Date(t.getDue());
            }
            c.setTime(date);
            String labelContent = new SimpleDateFormat(mActivity.getResources().getString(R.string.day_month))
                    .format(date);
            // A label is added only the first time a formatted day appears. Example: two events on
            // one day and a task on the next give label, event, event, label, task, provided the
            // sort keeps each day together.
            if (!labelStrList.contains(labelContent)) {
                EntityLabel label = new EntityLabel();
                label.data = labelContent + "   " + DateUtil.getWeek(c.get(Calendar.DAY_OF_WEEK));
                data_show2.add(label);
                labelStrList.add(labelContent);
            }
            if (o instanceof Event) {
                data_show2.add(new Eevent((Event) o));
            } else {
                data_show2.add(new Etask((Task) o));
            }
        }
    }

    private void initView_WeekCalendar() {
        // Example: screenWidth 1080 gives a cell of 154, day_width (154/3)*2 = 102, and both
        // margins 26, so 26+102+26 = 154.
        day_width = (int) ((AttrAboutPhone.screenWidth / 7) / 3) * 2;
        day_padding = ((AttrAboutPhone.screenWidth / 7) - day_width) / 2;
        day_padding_ = (AttrAboutPhone.screenWidth / 7) - day_width - day_padding;
        week_width = AttrAboutPhone.screenWidth;

        // 21 tiles make three rows of 7. The middle row is shown at scroll offset week_width.
        for (int i = 0; i < 21; i++) {
            linearLayout.addView(newTextView());
        }
        int count = linearLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            final TextView textView = (TextView) linearLayout.getChildAt(i);
            textView.setTag(R.id.tag_hor_position, i);
            if (!isSetOnClick) {
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AnalyticsAgent.onLogEvent(EventNames.event_select_month);
                        // These tags are written by updateData_month, which onCreateView runs
                        // right after this method, so they exist before any click.
                        int year = (Integer) v.getTag(R.id.tag_year);
                        int month = (Integer) v.getTag(R.id.tag_month);
                        int position = (Integer) v.getTag(R.id.tag_hor_position);
                        checkDay(position);
                        Calendar selected_cal = Calendar.getInstance();
                        // Day 1 of the tapped month, with the current time of day kept.
                        selected_cal.set(year, month, 1);
                        if (isTheMonth(selected_cal)) {
                            img_gonow.setVisibility(View.INVISIBLE);
                        } else
                            img_gonow.setVisibility(View.VISIBLE);
                        if (NetUtils.isNetworkAvailable()) {
                            httpGetCalendarData(DateUtil.getMonthStart(selected_cal), DateUtil.getMonthEnd(selected_cal));
                        }
                        // cal_show is replaced only after the network request is started. The
                        // cache reload below reads the new cal_show.
                        cal_show = selected_cal;
                        fetchEventFromCacheAndGroupEvent();
                        mActivity.setTime(cal_show);
                        updateActionBarTitle(selected_cal);
                        updateTextView(cal_show);
                    }
                });
            }
        }
    }

    private TextView newTextView() {
        TextView textView = new TextView(mActivity);
        textView.setBackgroundResource(R.drawable.tv_event_bg_normal);

        textView.setTextSize(14);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(day_width, day_width);
        llp.setMargins(day_padding, day_padding, day_padding_, day_padding);
        textView.setLayoutParams(llp);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * An argument of 0 rebuilds the tiles around today; -1 or 1 moves every tile 7 months back or
     * forward from its current tags.
     */
    private void updateData_month(int i) {
        int show_year = 0;
        int count = linearLayout.getChildCount();
        // Tile 10 is the current month after a rebuild.
        int focus = 10;
        Calendar cal = Calendar.getInstance();
        for (int j = 0; j < count; j++) {
            TextView textView = (TextView) linearLayout.getChildAt(j);
            if (i == 0) {
                // The offset is undone at the end of each pass so cal is back at today's month for
                // the next tile. Tile j shows j-10 months from now; for example, tile 3 is seven
                // months back.
                cal.add(Calendar.MONTH, -focus + j);
                // 设置年月日
                textView.setTag(R.id.tag_year, cal.get(Calendar.YEAR));
                textView.setTag(R.id.tag_month, cal.get(Calendar.MONTH));
                textView.setTag(R.id.tag_day, -1);
                textView.setText(DateUtil.getMonth(cal.get(Calendar.MONTH)));
                cal.add(Calendar.MONTH, focus - j);
            } else {
                // 按页方向把月份整体移动7个月
                int s_y = (Integer) textView.getTag(R.id.tag_year);
                int s_m = (Integer) textView.getTag(R.id.tag_month);
                cal.set(s_y, s_m, 1);
                if (i == -1) {
                    cal.add(Calendar.MONTH, -7);
                } else if (i == 1) {
                    cal.add(Calendar.MONTH, 7);
                }
                textView.setTag(R.id.tag_year, cal.get(Calendar.YEAR));
                textView.setTag(R.id.tag_month, cal.get(Calendar.MONTH));
                textView.setTag(R.id.tag_day, -1);
                textView.setText(DateUtil.getMonth(cal.get(Calendar.MONTH)));
            }
            // With an argument of 0, cal has been restored to this month, so this gives the
            // current year. With a shift, it is the year of tile 7's new month.
            if (j == 7) {
                show_year = cal.get(Calendar.YEAR);
            }
        }
        // Only a full rebuild reloads the lists and requests data; a shift only relabels the
        // tiles.
        if (i == 0) {
            isRefresh = false;
            fetchEventFromCacheAndGroupEvent();
            if (NetUtils.isNetworkAvailable()) {
                httpGetCalendarData(DateUtil.getMonthStart(cal_show), DateUtil.getMonthEnd(cal_show));
            }
        }
        actionbar_title = show_year + "年";
    }

    private void scrollHor() {
        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                boolean consume = false;
                switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Returning false lets the scroll view follow the finger.
                    consume = false;
                    break;

                case MotionEvent.ACTION_UP:
                    // Returning true keeps the release away from the scroll view's own touch
                    // handling, so it does not fling; the position is set below instead.
                    consume = true;
                    int end_x = horizontalScrollView.getScrollX();
                    // Released left of the middle row: animate to the first row, then after 300 ms
                    // shift the months back 7 and jump back to the middle row without animation.
                    // The months the user was looking at then sit in the middle row.
                    if (end_x < week_width) {
                        if (focus_postion < 0) {
                            focus_postion = focus_postion + 7;
                        } else {
                            // The index moves +7 so that the same month stays highlighted after
                            // the -7 shift. Example: 10 becomes 17, and after the shift tile 17
                            // holds the month that tile 10 held.
                            checkDay(focus_postion + 7);
                        }
                        horizontalScrollView.smoothScrollTo(0, horizontalScrollView.getScrollY());
                        // The 300 ms delay gives the smooth scroll time to finish before the
                        // labels change and the view jumps.
                        horizontalScrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateData_month(-1);
                                checkDay(focus_postion);
                                horizontalScrollView.scrollTo(week_width, horizontalScrollView.getScrollY());
                            }
                        }, 300);
                    } else if (end_x == week_width) {
                        horizontalScrollView.scrollTo(week_width, horizontalScrollView.getScrollY());
                        checkDay(focus_postion);
                    } else {
                        if (focus_postion > 20) {
                            focus_postion = focus_postion - 7;
                        } else {
                            // The mirror of the left case: the index moves -7 so the +7 shift
                            // keeps the same month highlighted.
                            checkDay(focus_postion - 7);
                        }
                        horizontalScrollView.smoothScrollTo(week_width * 2, horizontalScrollView.getScrollY());
                        horizontalScrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateData_month(1);
                                checkDay(focus_postion);
                                horizontalScrollView.scrollTo(week_width, horizontalScrollView.getScrollY());
                            }
                        }, 300);
                    }

                    break;

                default:
                    break;
                }

                return consume;
            }
        });
    }

    /**
     * Colours each tile. The focused tile in the current month gets white text on red, any other
     * focused tile gets white on black, the current month unfocused gets red text, and all others
     * get black text.
     */
    private void checkDay(int position) {
        int count = linearLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) linearLayout.getChildAt(i);
            int year = (Integer) textView.getTag(R.id.tag_year);
            int month = (Integer) textView.getTag(R.id.tag_month);
            int day = (Integer) textView.getTag(R.id.tag_day);
            Calendar thetag = Calendar.getInstance();
            // month tiles carry day -1; use the first day so the date stays in that month
            thetag.set(year, month, day > 0 ? day : 1);
            if (isTheMonth(thetag) && position == i) {
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(R.drawable.tv_event_bg_red);
            } else if (!isTheMonth(thetag) && position == i) {
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(R.drawable.tv_event_bg_black);
            } else if (isTheMonth(thetag) && position != i) {
                textView.setTextColor(getResources().getColor(R.color.red));
                textView.setBackgroundResource(R.drawable.tv_event_bg_normal);
            } else {
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundResource(R.drawable.tv_event_bg_normal);
            }
            // Stores the given index as the highlight. The month shown in cal_show is not changed
            // here.
            focus_postion = position;
        }
        isSetOnClick = true;
    }

    /**
     * 如果在同月
     */
    private boolean isTheMonth(Calendar cal) {
        // Compares the month-start values of cal and now, so it is true only for the same month of
        // the same year.
        return DateUtil.getMonthStart(cal) == DateUtil.getMonthStart(Calendar.getInstance());
    }

    /**
     * 更新标题时间
     * 
     * @param cal_show2
     */
    private void updateActionBarTitle(Calendar cal_show2) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年");
        String dateString = simpleDateFormat.format(new Date(cal_show2.getTimeInMillis()));
        actionbar_title = dateString;
        mActivity.setActionBarTitle(actionbar_title);
    }

    private void setToday() {
        updateActionBarTitle(cal_show);
        mActivity.setTime(cal_show);
        // Tile 10 holds the current month after updateData_month(0).
        checkDay(10);
        updateTextView(cal_show);
    }

    private void updateTextView(Calendar c) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年M月");
        String dateString = simpleDateFormat.format(new Date(c.getTimeInMillis()));
        tv_date.setText(dateString);
    }

    private void setScrollViewCenter() {
        horizontalScrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                horizontalScrollView.getViewTreeObserver().removeOnPreDrawListener(this);
                horizontalScrollView.scrollTo(week_width, horizontalScrollView.getScrollY());
                return false;
            }
        });
    }

    private void httpGetCalendarData(long startTime, long toTime) {
        // Requests the events and then the dashboard tasks. The returned objects are not read; the
        // lists are rebuilt from the cache instead.
        EventManager.getInstance().getEventsFromTime(startTime, toTime, new WebApiWithObjectsResponse() {
            @Override
            public void onSuccess(Object[] objects) {

                TaskManager.getInstance().getDashboardTasks(new WebApiWithObjectsResponse() {
                    @Override
                    public void onSuccess(Object[] objects) {

                        // The rebuild is posted to the UI thread. isAdded skips it once the
                        // fragment is detached, because the rebuild reads the fragment's
                        // resources.
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (isAdded()) {
                                    fetchEventFromCacheAndGroupEvent();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public boolean onFailure(final String error) {
                // Only a failure of the events request shows a toast here; the tasks request has
                // no failure handler in this code.
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isAdded()) {
                            ProjectUtil.showToast(mActivity, getResources().getString(R.string.get_events_failed),
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });

                return super.onFailure(error);
            }
        });
    }

    public void refreshData() {
        // Both re-centring steps wait for the next draw, so they take effect after layout.
        setScrollViewCenter();
        setViewPagerCenter();
        fetchEventFromCacheAndGroupEvent();
        // isRefresh is cleared before the request, so each time it is set true yields at most one
        // request.
        if (isAdded() && isRefresh) {
            isRefresh = false;
            if (NetUtils.isNetworkAvailable()) {
                httpGetCalendarData(DateUtil.getMonthStart(cal_show), DateUtil.getMonthEnd(cal_show));
            }
        }
        if (viewPager.getCurrentItem() == 1) {
            adapter_viewpager.slidToTop(1);
        }
    }
}
