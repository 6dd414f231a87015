/*
 * Implements a checkable control as a FrameLayout holding one centred child view whose background
 * switches between a checked and an unchecked drawable. A tap anywhere on the frame calls toggle,
 * which flips the state, redraws it and notifies the optional listener. Size and initial state
 * default to a dimension resource and unchecked, and the two- and three-argument constructors may
 * override them from attributes.
 */
package com.elnonia.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.elnonia.R;

public class WtCheckbox extends FrameLayout implements Checkable {

    private View mCheckBox;

    /**
     * Field initialisers run after the superclass constructor but before readStyleParameters, so
     * these resource values serve as its defaults.
     */
    private int mCheckBoxWidth = (int) getResources().getDimension(R.dimen.task_board_check_box_wh);
    private int mCheckBoxHeight = (int) getResources().getDimension(R.dimen.task_board_check_box_wh);

    private boolean mIsChecked = false;

    private OnCheckedChangeListener mOnCheckedChangeListener;

    /**
     * Reads no attributes, so the box keeps the default size and starts unchecked.
     */
    public WtCheckbox(Context context) {
        super(context);
        init(context);
    }

    public WtCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before init, which sizes the child and draws its initial state
        // from these fields.
        readStyleParameters(context, attrs);
        init(context);
    }

    public WtCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyleParameters(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mCheckBox = new View(context);
        toggleCheckView();
        LayoutParams params = new LayoutParams(mCheckBoxWidth, mCheckBoxHeight);
        params.gravity = Gravity.CENTER;
        mCheckBox.setLayoutParams(params);
        addView(mCheckBox);
        // The listener is set on the whole frame, so a tap outside the centred box still toggles
        // it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    private void readStyleParameters(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.WtCheckbox);
        try {
            mCheckBoxWidth = typedArray.getDimensionPixelSize(0, mCheckBoxWidth);
            mCheckBoxHeight = typedArray.getDimensionPixelSize(1, mCheckBoxHeight);
            mIsChecked = typedArray.getBoolean(2, false);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        mIsChecked = checked;
        toggleCheckView();
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mIsChecked);
        // The listener receives the new state, after the redraw.
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(mIsChecked);
        }
    }

    private void toggleCheckView() {
        if (mIsChecked) {
            mCheckBox.setBackgroundResource(R.drawable.checkbox_yes);
        } else {
            mCheckBox.setBackgroundResource(R.drawable.checkbox_no);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

}
