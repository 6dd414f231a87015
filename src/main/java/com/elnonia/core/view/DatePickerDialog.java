package com.elnonia.core.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elnonia.R;

/**
 * Date picker dialog with an optional clock button. OK reports the date as decided
 * (decideTime true). The clock button reports the date with decideTime false, closes the
 * dialog and calls the TimePickerButtonListener, which goes on to ask for the time of day.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        /**
         * @param monthOfYear 0-based, as in Calendar
         * @param decideTime  true when the date alone was confirmed, false when the user goes on
         *                    to pick a time
         */
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, boolean decideTime);
    }

    public interface TimePickerButtonListener {
        void onClick();
    }

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";

    private OnDateSetListener mCallback;
    private TimePickerButtonListener mTimePickerButtonListener;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private int mYear;
    private int mMonthOfYear;
    private int mDayOfMonth;
    private int mAccentColor;
    private boolean mHasAccentColor;

    private DatePicker mDatePicker;
    private ImageButton mTimeButton;

    /**
     * @param monthOfYear 0-based month shown first
     */
    public static DatePickerDialog newInstance(OnDateSetListener callback, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.mCallback = callback;
        dialog.mYear = year;
        dialog.mMonthOfYear = monthOfYear;
        dialog.mDayOfMonth = dayOfMonth;
        return dialog;
    }

    /**
     * Rebuilt by the framework (e.g. after a rotation) the listeners are gone, so a choice could
     * report nothing: the dialog is closed instead and the user opens it again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && mCallback == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    /**
     * Colour of the buttons.
     */
    public void setAccentColor(int color) {
        mAccentColor = color;
        mHasAccentColor = true;
    }

    /**
     * Shows the clock button and sets what it does after the date is reported. It may be called
     * after show.
     */
    public void setTimePickerButton(TimePickerButtonListener listener) {
        mTimePickerButtonListener = listener;
        if (mTimeButton != null) {
            mTimeButton.setVisibility(listener != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called when the dialog is left without a choice: Cancel, Back or a touch outside.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mYear = savedInstanceState.getInt(KEY_YEAR);
            mMonthOfYear = savedInstanceState.getInt(KEY_MONTH);
            mDayOfMonth = savedInstanceState.getInt(KEY_DAY);
        }

        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        mDatePicker = new DatePicker(getActivity());
        mDatePicker.init(mYear, mMonthOfYear, mDayOfMonth, null);
        content.addView(mDatePicker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTimeButton = new ImageButton(getActivity());
        mTimeButton.setImageResource(android.R.drawable.ic_lock_idle_alarm);
        mTimeButton.setBackgroundColor(0x00000000);
        if (mHasAccentColor) {
            mTimeButton.setColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN);
        }
        mTimeButton.setVisibility(mTimePickerButtonListener != null ? View.VISIBLE : View.GONE);
        mTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDate(false);
                dismiss();
                if (mTimePickerButtonListener != null) {
                    mTimePickerButtonListener.onClick();
                }
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.START;
        content.addView(mTimeButton, buttonParams);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(content)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        reportDate(true);
                    }
                })
                .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (mOnCancelListener != null) {
                            mOnCancelListener.onCancel(d);
                        }
                    }
                })
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (mHasAccentColor) {
                    Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (positive != null) {
                        positive.setTextColor(mAccentColor);
                    }
                    if (negative != null) {
                        negative.setTextColor(mAccentColor);
                    }
                }
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mDatePicker != null) {
            outState.putInt(KEY_YEAR, mDatePicker.getYear());
            outState.putInt(KEY_MONTH, mDatePicker.getMonth());
            outState.putInt(KEY_DAY, mDatePicker.getDayOfMonth());
        }
    }

    private void reportDate(boolean decideTime) {
        mDatePicker.clearFocus();
        mYear = mDatePicker.getYear();
        mMonthOfYear = mDatePicker.getMonth();
        mDayOfMonth = mDatePicker.getDayOfMonth();
        if (mCallback != null) {
            mCallback.onDateSet(this, mYear, mMonthOfYear, mDayOfMonth, decideTime);
        }
    }
}
