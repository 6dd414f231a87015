/*
 * Keeps one clear drawable and puts it into or takes it out of the right compound slot as text and
 * focus change. The text watcher and onFocusChanged both call updateClearButton. onTouchEvent
 * treats a tap at the right end as a clear only while that slot is filled.
 */
package com.elnonia.core.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear button at its right end. The button shows while the field has focus and
 * text; tapping it empties the field.
 */
public class ClearableEditText extends EditText {
    private Drawable mClearDrawable;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right-hand slot; a drawable set there in the layout is reused, otherwise
        // the platform's clear icon is used.
        mClearDrawable = drawables[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        int size = (int) (getTextSize() * 1.2f);
        // setCompoundDrawables uses the bounds as given, so they must be set here: a 40 pixel text
        // size gives a 48 pixel square.
        mClearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
        updateClearButton();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit area runs from the button's left edge to the view's right end, padding
            // included: width 600, right padding 20 and a 48 pixel button accept any x from 532.
            int buttonStart = getWidth() - getPaddingRight() - mClearDrawable.getBounds().width();
            if (event.getX() >= buttonStart) {
                // Emptying the text fires afterTextChanged, which removes the button; returning
                // true keeps the up event from reaching the EditText.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void updateClearButton() {
        if (mClearDrawable == null) {
            // Called by the EditText constructor (through the focus change) before init ran.
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        boolean show = isFocused() && getText().length() > 0;
        // The left, top and bottom slots are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
    }
}
