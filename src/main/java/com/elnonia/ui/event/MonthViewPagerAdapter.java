/*
 * Builds three month grids for a pager, one per entry of the calendars array, padding each month
 * with days from the months before and after it. The three lists in mData are refilled in place,
 * so each page's GridViewMonthAdapter sees current data after a rebuild. A tap on a day updates
 * the shared selected calendar and the fragment's shown date, and has the fragment reload that
 * day's range; then all grids are regenerated. setSelectedCalendar must run before construction,
 * because generation reads the static selected calendar.
 */
package com.elnonia.ui.event;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnonia.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthViewPagerAdapter extends PagerAdapter {
    private GridViewMonthAdapter[] mGridViewAdapters = new GridViewMonthAdapter[3];
    private GridView[] mGridViews = new GridView[3];
    private Calendar[] mCalendars;
    private List<List<CalendarDay>> mData = new ArrayList<List<CalendarDay>>();
    private EventDayFragment mFragment;
    /**
     * Static, so one selection is shared by every instance. A tap mutates this same Calendar
     * object, which is the one passed to setSelectedCalendar.
     */
    private static Calendar mSelectedCalendar;

    public MonthViewPagerAdapter(EventDayFragment fragment, Calendar[] calendars) {
        mFragment = fragment;
        mCalendars = calendars;
        // There is one list per page. These list objects are never replaced, only cleared and
        // refilled.
        mData.add(new ArrayList<CalendarDay>());
        mData.add(new ArrayList<CalendarDay>());
        mData.add(new ArrayList<CalendarDay>());
        generateMonthDaysByCalendar();
    }

    @Override
    public void notifyDataSetChanged() {
        // Regenerate before the superclass call so that pages rebuilt through POSITION_NONE read
        // the new day lists.
        generateMonthDaysByCalendar();
        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int pagePostion) {
        GridView gridView = (GridView) View
                .inflate(mFragment.mActivity, R.layout.layout_calendar_gridview, null);
        container.addView(gridView);
        mGridViews[pagePostion] = gridView;
        mGridViewAdapters[pagePostion] = new GridViewMonthAdapter(mFragment, mData.get(pagePostion));
        gridView.setAdapter(mGridViewAdapters[pagePostion]);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int dayPosition, long id) {
                // The index is looked up in the middle page's list (index 1), whatever page the
                // grid sits on.
                CalendarDay calendarDay = mData.get(1).get(dayPosition);
                // A tap on a day from the previous or next month also moves the pager to that side
                // page.
                if (calendarDay.getMonthType() == CalendarDay.MONTH_TYPE_PRE) {
                    mFragment.scrollMonthViewPager(0);
                } else if (calendarDay.getMonthType() == CalendarDay.MONTH_TYPE_NEXT) {
                    mFragment.scrollMonthViewPager(2);
                }
                mSelectedCalendar.setTimeInMillis(calendarDay.getStartTime());
                mFragment.cal_show.setTimeInMillis(calendarDay.getStartTime());
                mFragment.fetchDataFromCache();
                mFragment.updateTextView(calendarDay.getStartTime());
                mFragment.httpGetCalendarData(calendarDay.getStartTime(), calendarDay.getEndTime());
                // Rebuilds all three grids so the selected flag moves to the tapped day.
                notifyDataSetChanged();
            }
        });
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mGridViews[position]);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create every page on each notify.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public static void setSelectedCalendar(Calendar selectedCalendar){
        MonthViewPagerAdapter.mSelectedCalendar = selectedCalendar;
    }

    private void generateMonthDaysByCalendar() {
        for (int i = 0; i < 3; i++) {
            // Each calendar is expected to sit on day 1 of its month. Its weekday sets the leading
            // fill, and the day loop counts forward from it for the month's length.
            Calendar calendar = (Calendar) mCalendars[i].clone();
            List<CalendarDay> calendarDays = mData.get(i);
            calendarDays.clear();
            Calendar monthStartCalendar = (Calendar) calendar.clone();
            int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so week - 1 leading cells are needed.
            // A month starting on Wednesday (4) gets the last 3 days of the previous month.
            if (week != Calendar.SUNDAY) {
                Calendar preCalendar = (Calendar) calendar.clone();
                preCalendar.add(Calendar.MONTH, -1);
                int preDays = preCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                preCalendar.set(Calendar.DAY_OF_MONTH, preDays);
                int count = week - 1;
                while (count > 0) {
                    CalendarDay calendarDay = new CalendarDay(preCalendar.get(Calendar.DAY_OF_MONTH),
                            preCalendar.getTimeInMillis(), false, CalendarDay.MONTH_TYPE_PRE);
                    // Inserting at index 0 while stepping backwards leaves the leading days in
                    // ascending order.
                    calendarDays.add(0, calendarDay);
                    preCalendar.add(Calendar.DAY_OF_MONTH, -1);
                    count--;
                }
            }
            boolean isSeleted;
            boolean isToday;
            Calendar today = Calendar.getInstance();
            while (days > 0) {
                if (calendar.get(Calendar.YEAR) == mSelectedCalendar.get(Calendar.YEAR) &&
                        calendar.get(Calendar.MONTH) == mSelectedCalendar.get(Calendar.MONTH)
                        && calendar.get(Calendar.DAY_OF_MONTH) ==
                        mSelectedCalendar.get(Calendar.DAY_OF_MONTH)) {
                    isSeleted = true;
                } else {
                    isSeleted = false;
                }

                if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                        calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                        && calendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
                    isToday = true;
                } else {
                    isToday = false;
                }
                CalendarDay calendarDay = new CalendarDay(calendar.get(Calendar.DAY_OF_MONTH),
                        calendar.getTimeInMillis(), isToday, CalendarDay.MONTH_TYPE_THIS);
                calendarDay.setSelectedDay(isSeleted);
                calendarDays.add(calendarDay);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                days--;
            }

            // Pads toward 42 cells (six weeks) but drops one spare row. For example, 3 leading +
            // 30 days = 33 gives 9, reduced to 2, for 35 cells; 6 + 31 = 37 gives 5, for 42.
            int size = 42 - calendarDays.size();
            if (size >= 7) {
                size -= 7;
            }
            // From day 1, adding a month lands on day 1 of the next month, where the trailing
            // cells begin.
            monthStartCalendar.add(Calendar.MONTH, 1);
            while (size > 0) {
                CalendarDay calendarDay = new CalendarDay(monthStartCalendar.get(Calendar.DAY_OF_MONTH),
                        monthStartCalendar.getTimeInMillis(), false, CalendarDay.MONTH_TYPE_NEXT);
                calendarDays.add(calendarDay);
                monthStartCalendar.add(Calendar.DAY_OF_MONTH, 1);
                size--;
            }
        }
    }
}
