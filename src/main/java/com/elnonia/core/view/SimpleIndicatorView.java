/*
 * Draws a row of filled circles, one per page, with the selected index in one colour and the rest
 * in another. onMeasure sizes the view from the dot count, radius and spacing unless the parent
 * fixes the size, and onDraw places the dots left to right after the padding. Changing the count
 * triggers a new layout pass; changing the selection or colours only redraws. A selected position
 * outside 0 to count-1 leaves every dot in the unselected colour.
 */
package com.elnonia.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elnonia.R;

public class SimpleIndicatorView extends View {

    private int mPointsCount = 1;

    private float mIndicatorRadius = 10f;

    /**
     * Gap between neighbouring dots, three radii; computed once from the starting radius, so 30.
     */
    private float mSpace = mIndicatorRadius * 3;

    private int selectedPosition = 0;

    private int mSelectedColor = getResources().getColor(R.color.red);

    private int mUnselectedColor = getResources().getColor(android.R.color.white);

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


    public SimpleIndicatorView(Context context) {
        super(context);
    }

    public SimpleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPointsCount(int count) {
        this.mPointsCount = count;
        // Width depends on the count, so a layout pass is needed, not only a redraw.
        requestLayout();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        invalidate();
    }

    public void setSelectedColor(int color) {
        this.mSelectedColor = color;
        invalidate();
    }

    public void setUnselectedColor(int color) {
        this.mUnselectedColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Wrap-content width is padding plus n diameters plus n-1 gaps; three dots at radius
            // 10 with gap 30 and no padding give 60 + 60 = 120. Under AT_MOST it is clamped to the
            // offered size.
            result = (int) (getPaddingLeft() + mIndicatorRadius * 2 * mPointsCount + mSpace * (mPointsCount - 1) + getPaddingRight());
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // One diameter plus vertical padding, 20 with none, clamped the same way.
            result = (int) (getPaddingTop() + mIndicatorRadius * 2 + getPaddingBottom());
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int topPadding = getPaddingTop();
        // A count of zero or less draws nothing.
        for (int i = 0; i < mPointsCount; i++) {
            if (i == selectedPosition) {
                mPaint.setColor(mSelectedColor);
            } else {
                mPaint.setColor(mUnselectedColor);
            }
            // Centre x of dot i is left padding + (2i+1)*r + i*space. With no padding, r=10 and
            // space=30 that gives 10, 60, 110.
            canvas.drawCircle(getPaddingLeft() + (i * 2 + 1) * mIndicatorRadius + i * mSpace, topPadding + mIndicatorRadius, mIndicatorRadius, mPaint);
        }
    }
}
