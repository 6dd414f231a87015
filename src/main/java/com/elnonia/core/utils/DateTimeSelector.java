/*
 * Shows date and time pickers for an activity and writes the chosen value to an optional TextView
 * as milliseconds since the epoch. selectDateTime opens a date picker seeded from a timestamp.
 * Picking a date joins it with the original time of day and reports it with a type that says
 * whether the dialog's decideTime flag was set. The date dialog's time button opens a time picker
 * that joins the chosen hour and minute with the date fields stored by the last date callback, so
 * that callback should run first. selectTime shows a standalone time picker.
 */
package com.elnonia.core.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.IntDef;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.elnonia.R;
import com.elnonia.core.view.DatePickerDialog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间选择器辅助类
 */
public class DateTimeSelector {

    private Activity mContext;

    private SelectedTimeListener mSelectedTimeListener;
    private SelectedTimeCancelListener mCancelListener;
    private TextView mShowTimeView;

    /**
     * These are set by onDateSet, with the month stored 1-based, and read by the time picker that
     * the date dialog opens; until a date is chosen they are 0.
     */
    private int mYear;
    private int mMonthofYear;
    private int mDayOfMonth;

    public DateTimeSelector(Activity context, TextView showTimeView) {
        this.mContext = context;
        this.mShowTimeView = showTimeView;
    }

    /**
     * With no cancel listener, cancelling the date dialog reports nothing.
     */
    public void selectDateTime(long timeOrigin, SelectedTimeListener listener) {
        selectDateTime(timeOrigin, listener, null);
    }

    public void selectDateTime(long timeOrigin, SelectedTimeListener listener, SelectedTimeCancelListener cancelListener) {

        this.mSelectedTimeListener = listener;
        this.mCancelListener = cancelListener;
        showDatePickerDialog(timeOrigin);
    }

    public void selectTime(long timeOrigin, String title, final SelectedTimeListener listener) {

        // The result is parsed with only "HH:mm", so the returned milliseconds are that hour and
        // minute on 1 January 1970 in the default time zone, not on timeOrigin's day; picking 9:05
        // gives 9:05 on that day.
        final SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        final String[] timeArr = format.format(new Date(timeOrigin)).split(":");
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                try {
                    Date due = format.parse(hourOfDay + ":" + minute);
                    if (listener != null)
                        listener.onDetermine(SelectedTimeListener.TYPE_TIME_CONFIRM, due.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();

                }
            }
        }, Integer.valueOf(timeArr[0]), Integer.valueOf(timeArr[1]), true);
        timePickerDialog.setAccentColor(mContext.getResources().getColor(R.color.red_logo));
        timePickerDialog.setTitle(title);
        timePickerDialog.show(mContext.getFragmentManager(), "dialog_time");

    }

    private void showDatePickerDialog(final long origin/*毫秒*/) {

        final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.getDefault());
        String[] dateArr;
        final long time;
        // Both 0 and Long.MAX_VALUE mean that no time was given, and the current time is used
        // instead.
        if(origin == Long.MAX_VALUE || origin == 0)
            time = System.currentTimeMillis();
        else
            time = origin;
        // The split gives five parts, year, month, day, hour and minute, with the month 1-based,
        // so the picker gets the month minus 1.
        dateArr= dateTimeFormat.format(new Date(time)).split("-");
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, boolean decideTime) {

                mYear = year;
                // The picker's month is 0-based; adding 1 matches the "MM" field of
                // dateTimeFormat, so month index 2 becomes "3".
                mMonthofYear = monthOfYear + 1;
                mDayOfMonth = dayOfMonth;

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(time));
                // Hour and minute are taken from time, so choosing only a date keeps the earlier
                // time of day.
                int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                int minutes = calendar.get(Calendar.MINUTE);
                // If parsing fails, due stays 0 and the listener still receives 0.
                long due = 0;
                try {
                    Date date = dateTimeFormat.parse(mYear + "-" + mMonthofYear + "-" + mDayOfMonth + "-" + hourOfDay
                            + "-" + minutes);

                    due = date.getTime();
                    if(mShowTimeView != null){
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // Here the TextView shows only the date, in yyyy-MM-dd form.
                    mShowTimeView.setText(format.format(date));
                }}
                catch (ParseException e) {
                    e.printStackTrace();
                }
                // decideTime true reports TYPE_DATE_CONFIRM and false reports
                // TYPE_TIME_NOT_CONFIRM; mSelectedTimeListener is called without a null check, so
                // selectDateTime needs a non-null listener.
                if (decideTime){
                    mSelectedTimeListener.onDetermine(SelectedTimeListener.TYPE_DATE_CONFIRM,due);
                }
                else{
                    mSelectedTimeListener.onDetermine(SelectedTimeListener.TYPE_TIME_NOT_CONFIRM, due);
                }

            }
        }, Integer.valueOf(dateArr[0]), Integer.valueOf(dateArr[1]) - 1, Integer.valueOf(dateArr[2]));
        datePickerDialog.setAccentColor(mContext.getResources().getColor(R.color.red_logo));
        datePickerDialog.show(mContext.getFragmentManager(), "dialog_date");



        // The time picker is seeded from the original time, not from any earlier choice, and its
        // result is joined with the stored date fields.
        datePickerDialog.setTimePickerButton(new DatePickerDialog.TimePickerButtonListener() {
            @Override
            public void onClick() {

                final SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                final String[] timeArr = format.format(new Date(time)).split(":");
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {

                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                        long due = 0;
                        try {
                            // The date comes from mYear, mMonthofYear and mDayOfMonth, which only
                            // hold a real date after onDateSet has run.
                            Date dueDate = format.parse(mYear + "-" + mMonthofYear + "-" + mDayOfMonth + " " + hourOfDay + ":" + minute);
                            due = dueDate.getTime();

                            if (mShowTimeView != null) {
                                // Here the TextView shows date and time in yyyy-MM-dd HH:mm form,
                                // replacing the date-only text.
                                mShowTimeView.setText(format.format(dueDate));
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // On a parse failure due stays 0, and TYPE_TIME_CONFIRM is still sent.
                        mSelectedTimeListener.onDetermine(SelectedTimeListener.TYPE_TIME_CONFIRM, due);
                    }
                }, Integer.valueOf(timeArr[0]), Integer.valueOf(timeArr[1]), true);
                timePickerDialog.setAccentColor(mContext.getResources().getColor(R.color.red_logo));
                timePickerDialog.show(mContext.getFragmentManager(), "dialog_time");
            }
        });

        // Cancelling the date dialog calls only the optional cancel listener, and
        // mSelectedTimeListener is not called.
        datePickerDialog.setOnCancelListener(new  DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                if (mCancelListener != null) {
                    mCancelListener.onCancel();
                }
            }
        });
    }


    public interface SelectedTimeListener {

        public static final int TYPE_DATE_CONFIRM = 1;
        public static final int TYPE_TIME_NOT_CONFIRM = 2;
        public static final int TYPE_TIME_CONFIRM = 3;
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({TYPE_DATE_CONFIRM, TYPE_TIME_NOT_CONFIRM, TYPE_TIME_CONFIRM})
        @interface Type {
        }

         /**
          * timeInMills is milliseconds since the epoch, or 0 when the chosen value could not be
          * parsed; type is one of the three constants above.
          */
         void onDetermine(@SelectedTimeListener.Type int type, long timeInMills);
    }

    public interface SelectedTimeCancelListener {
        public void onCancel();
    }
}
