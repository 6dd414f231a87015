package com.elnonia.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * TimePicker whose minute is read and set through getIntervalM and setIntervalM, next to the
 * inherited hour accessors.
 */
public class WtTimePicker extends TimePicker {

    public WtTimePicker(Context context) {
        super(context);
    }

    public WtTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WtTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The selected minute, 0 to 59.
     */
    public int getIntervalM() {
        return getCurrentMinute();
    }

    /**
     * Selects the minute; values outside 0 to 59 are clamped.
     */
    public void setIntervalM(int minute) {
        setCurrentMinute(Math.max(0, Math.min(59, minute)));
    }
}
