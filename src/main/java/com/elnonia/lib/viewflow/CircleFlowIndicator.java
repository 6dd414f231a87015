/*
 * Draws one circle per page of a connected ViewFlow and fills the circle at the shown page.
 * setViewFlow must come first; until then the count is 0 and nothing is drawn. After that, the
 * ViewFlow reports scroll offsets through onScrolled and page changes through onSwitched. Both
 * methods only store a value and invalidate. onDraw turns the stored scroll, or the position when
 * no scroll is known, into a fractional page that places the filled circle.
 */
package com.elnonia.lib.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of small circles under a ViewFlow, one per page; the filled one follows the shown page,
 * also while a page is being dragged.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

    private static final int ACTIVE_COLOR = 0xFF888888;
    private static final int INACTIVE_COLOR = 0x44888888;

    private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * mRadius and mSpacing are in pixels, scaled from dp in init.
     */
    private float mRadius;
    private float mSpacing;
    private ViewFlow mViewFlow;
    /** scroll offset of the ViewFlow counted from its first page */
    private int mCurrentScroll;
    /**
     * Used by onDraw only while mCurrentScroll is -1, meaning no scroll has been reported since
     * the last switch.
     */
    private int mCurrentPosition;

    public CircleFlowIndicator(Context context) {
        super(context);
        init();
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // Example: at density 2 this gives a radius of 8 px and a spacing of 16 px.
        mRadius = 4 * density;
        mSpacing = 8 * density;
        mActivePaint.setStyle(Paint.Style.FILL);
        mActivePaint.setColor(ACTIVE_COLOR);
        mInactivePaint.setStyle(Paint.Style.FILL);
        mInactivePaint.setColor(INACTIVE_COLOR);
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        mViewFlow = view;
        // The position is read at once so the fill is right before any scroll is reported, and the
        // layout is requested again because the measured width depends on the page count.
        mCurrentPosition = view.getSelectedItemPosition();
        mCurrentScroll = -1;
        requestLayout();
        invalidate();
    }

    @Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
        // h arrives already counted from the first page, so it is stored as it is; only the
        // horizontal offset matters here.
        mCurrentScroll = h;
        invalidate();
    }

    @Override
    public void onSwitched(View view, int position) {
        mCurrentPosition = position;
        // The next scroll report takes over again; until then the position alone counts.
        mCurrentScroll = -1;
        invalidate();
    }

    private int getCount() {
        return mViewFlow == null ? 0 : mViewFlow.getViewsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Example: 3 pages with radius 8 and spacing 16 give 3*16 + 2*16 = 80 px plus padding, and
        // the height is 16 plus padding; resolveSize keeps both within the parent's spec.
        int wanted = (int) Math.ceil(count * 2 * mRadius + Math.max(0, count - 1) * mSpacing)
                + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count <= 0) {
            return;
        }
        float step = 2 * mRadius + mSpacing;
        float rowWidth = count * 2 * mRadius + (count - 1) * mSpacing;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // left is the centre of the first circle: the row is centred between the paddings and then
        // moved in by one radius, and each further circle sits one step to the right.
        float left = getPaddingLeft() + (innerWidth - rowWidth) / 2 + mRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, mInactivePaint);
        }

        // The page, with the fraction of a drag in progress, taken round the number of pages.
        float page = mCurrentPosition;
        int flowWidth = mViewFlow.getWidth();
        // Example: with a width of 1000 and a scroll of 5300, page becomes 5.3.
        if (flowWidth > 0 && mCurrentScroll >= 0) {
            page = mCurrentScroll / (float) flowWidth;
        }
        // Taking the page modulo count maps an endless adapter's position onto the circles, and
        // the negative fix keeps base in 0..count-1. Example: with 4 pages, page 5.3 gives base 1
        // and fraction 0.3.
        int base = ((int) Math.floor(page)) % count;
        if (base < 0) {
            base += count;
        }
        float fraction = page - (float) Math.floor(page);
        float position;
        // Example: with 4 pages, page 3.7 gives base 3 and fraction 0.7, so the filled circle is
        // drawn at circle 0.
        if (base == count - 1) {
            // Between the last page and the first one the circle jumps at half way.
            position = fraction < 0.5f ? base : 0;
        } else {
            position = base + fraction;
        }
        canvas.drawCircle(left + position * step, cy, mRadius, mActivePaint);
    }
}
