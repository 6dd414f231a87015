/*
 * Builds one centered square TextView per CalendarDay for a seven-column month grid and styles it
 * from the day's state. Today comes first: a red background when selected, red text otherwise.
 * Next come selected days with a black background, then weekend days with grey text, and last all
 * other days by month type. Each call creates a new view; convertView is not reused.
 */
package com.elnonia.ui.event;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.AttrAboutPhone;
import com.elnonia.core.utils.DateUtil;

import java.util.List;

public class GridViewMonthAdapter extends BaseAdapter{

    private EventDayFragment mFragment;
    private List<CalendarDay> mData;
    /**
     * Screen width is split into seven columns. It is read once when the adapter is built, so
     * later changes to screenWidth do not affect it.
     */
    private int day_width = AttrAboutPhone.screenWidth/7;
    /**
     * Integer math gives two thirds of a column, so a 1080 px screen gives 154 per column, then
     * 51, then a 102 px square.
     */
    private LinearLayout.LayoutParams textViewLp = new LinearLayout.LayoutParams(day_width/3*2,day_width/3*2);
    /**
     * Keeps the caller's list itself, so changes to it show after the grid is refreshed.
     */
    public GridViewMonthAdapter(EventDayFragment f ,List<CalendarDay> list){
        mFragment = f;
        mData = list;
    }
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CalendarDay calendarDay = mData.get(position);
        TextView textView = new TextView(mFragment.mActivity);
        if (calendarDay.isIsToday()){
            if (calendarDay.isIsSelectedDay()) {
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(R.drawable.tv_event_bg_red);
            }else{
                textView.setTextColor(mFragment.getResources().getColor(R.color.red));
                textView.setBackgroundResource(R.drawable.tv_event_bg_normal);
            }
        }else if (calendarDay.isIsSelectedDay()){
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundResource(R.drawable.tv_event_bg_black);
        }else if (DateUtil.isWeekend(calendarDay.getStartTime())){
            textView.setTextColor(mFragment.getResources().getColor(R.color.text_grey));
            textView.setBackgroundResource(R.drawable.tv_event_bg_normal);
        }else {
            // Reached only for weekdays that are neither today nor selected, so weekend days of
            // nearby months are already grey from the branch above.
            textView.setTextColor(Color.BLACK);
            textView.setBackgroundResource(R.drawable.tv_event_bg_normal);
            // month type: -1 previous month, 0 current month, 1 next month
            switch (calendarDay.getMonthType()){
                case -1:
                    textView.setTextColor(mFragment.getResources().getColor(R.color.text_grey));
                    textView.setBackgroundResource(R.drawable.tv_event_bg_normal);
                    break;
                case 0:
                    textView.setTextColor(Color.BLACK);
                    textView.setBackgroundResource(R.drawable.tv_event_bg_normal);
                    break;
                case 1:
                    textView.setTextColor(mFragment.getResources().getColor(R.color.text_grey));
                    textView.setBackgroundResource(R.drawable.tv_event_bg_normal);
                    break;
            }
        }
        // The size is in scaled pixels, the TextView default unit.
        textView.setTextSize(16);
        textView.setLayoutParams(textViewLp);
        textView.setGravity(Gravity.CENTER);
        textView.setText(calendarDay.getDayofMonth());
        return textView;
    }
}
