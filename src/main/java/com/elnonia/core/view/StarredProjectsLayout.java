/*
 * Arranges queued child views into two vertical columns inside a horizontally centred wrapper,
 * with even-index views on the left and odd-index views on the right. Each constructor reads the
 * spacing attributes before initView builds the columns. Callers queue views with putView and then
 * call addAll to place them. removeAllViews empties the queue and both columns but keeps the
 * wrapper and columns, so the layout can be filled again.
 */
package com.elnonia.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnonia.R;

import java.util.ArrayList;
import java.util.List;

public class StarredProjectsLayout extends RelativeLayout {
    private LinearLayout mLayoutL;
    private LinearLayout mLayoutR;

    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;

    private List<View> children = new ArrayList<>();


    public StarredProjectsLayout(Context context) {
        super(context);
        // Attributes must be read before initView, because initView copies horizontalSpacing into
        // the right column's margin.
        readStyleParameters(context, null);
        initView(context);
    }

    public StarredProjectsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleParameters(context, attrs);
        initView(context);
    }

    public StarredProjectsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyleParameters(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mLayoutL = new LinearLayout(context);
        mLayoutL.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams lpl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mLayoutL.setLayoutParams(lpl);
        // The right column's RIGHT_OF rule refers to this id, so it must be set before the rule is
        // built.
        mLayoutL.setId(R.id.starred_project_layout_left);

        mLayoutR = new LinearLayout(context);
        mLayoutR.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams lpr = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lpr.addRule(RelativeLayout.RIGHT_OF, mLayoutL.getId());
        // horizontalSpacing is applied only here, during construction, so a later
        // setHorizontalSpacing call does not move the right column.
        lpr.setMargins(horizontalSpacing, 0, 0, 0);
        mLayoutR.setLayoutParams(lpr);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_HORIZONTAL);
        relativeLayout.setLayoutParams(lp);

        relativeLayout.addView(mLayoutL);
        relativeLayout.addView(mLayoutR);
        super.addView(relativeLayout);
    }

    public void putView(View v) {
        children.add(v);
    }

    /**
     * Places every queued view by index parity: with five views, the left column gets 0, 2 and 4
     * and the right gets 1 and 3. The queue is not emptied here; only removeAllViews empties it.
     */
    public void addAll() {
        for (int i = 0; i < children.size(); i++) {
            final View v = children.get(i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // verticalSpacing is read at this point, so setVerticalSpacing takes effect if it is
            // called before addAll.
            lp.setMargins(0, 0, 0, verticalSpacing);
            ViewCompat.setElevation(v, 2);
            v.setLayoutParams(lp);
            if (i % 2 == 0) {
                mLayoutL.addView(v);
            } else {
                mLayoutR.addView(v);
            }
        }
    }

    @Override
    public void removeAllViews() {
        children.clear();
        mLayoutL.removeAllViews();
        mLayoutR.removeAllViews();
    }

    public void setHorizontalSpacing(int spacing) {
        horizontalSpacing = spacing;
    }

    public void setVerticalSpacing(int spacing) {
        verticalSpacing = spacing;
    }

    private void readStyleParameters(Context context, AttributeSet attributeSet) {
        // Styleable indices 0 and 1 hold the horizontal and vertical spacing. Each falls back to 0
        // when the attribute is absent or attrs is null.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.StarredProjectsLayout);
        try {
            horizontalSpacing = typedArray.getDimensionPixelSize(0, 0);
            verticalSpacing = typedArray.getDimensionPixelSize(1, 0);
        } finally {
            typedArray.recycle();
        }
    }
}
