/*
 * Holds one cell of a month calendar: the day number as text, a one-day time span starting at the
 * given instant, flags for today and for selection, and which month the cell falls in.
 */
package com.elnonia.ui.event;

public class CalendarDay {

    /**
     * Month-type values for a cell: -1 for a day from the previous month, 0 for the shown month, 1
     * for the next month.
     */
    public static int MONTH_TYPE_PRE =  -1;
    public static int MONTH_TYPE_THIS = 0;
    public static int MONTH_TYPE_NEXT =  1;

    private final String mDayofMonth;
    private final long mStartTime;
    private final long mEndTime;
    private final boolean mIsToday;
    /**
     * The only mutable state, and false until setSelectedDay is called.
     */
    private boolean mIsSelectedDay;
    private final int mMonthType;

    public CalendarDay(int day, long currentDay, boolean isToday,int monthType) {
        mDayofMonth = String.valueOf(day);
        mStartTime = currentDay;
        // The end is always exactly 86,400,000 ms after the start. For example, a start of 0 gives
        // an end of 86400000.
        mEndTime = currentDay + 24 * 60 * 60 * 1000;
        mIsToday = isToday;
        mMonthType  = monthType;
    }


    public String getDayofMonth() {
        return mDayofMonth;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public boolean isIsToday() {
        return mIsToday;
    }

    public boolean isIsSelectedDay() {
        return mIsSelectedDay;
    }

    public void setSelectedDay(boolean isselect){
        this.mIsSelectedDay = isselect;
    }

    public int getMonthType(){
        return mMonthType;
    }





}
