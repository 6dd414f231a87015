package com.elnonia.ui.main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnonia.R;

/**
 * Draws a one-pixel divider under every row of a vertical list except the last. Rows with no
 * height (such as an idle pull-to-refresh header) get no drawn divider.
 */
public class MainRecyclerViewDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mHeight = 1;

    public MainRecyclerViewDecoration(RecyclerView recyclerView) {
        mPaint.setColor(recyclerView.getResources().getColor(R.color.line));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(view, parent, state, false)) {
            outRect.set(0, 0, 0, mHeight);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent, state, true)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(left, top, right, top + mHeight, mPaint);
            }
        }
    }

    /**
     * The height is known only after layout, so it is checked when drawing but not when the
     * offsets are measured.
     */
    private boolean hasDivider(View view, RecyclerView parent, RecyclerView.State state, boolean laidOut) {
        int position = parent.getChildAdapterPosition(view);
        return position != RecyclerView.NO_POSITION
                && position < state.getItemCount() - 1
                && (!laidOut || view.getHeight() > 0);
    }
}
