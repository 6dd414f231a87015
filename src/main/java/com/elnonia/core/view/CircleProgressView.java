/*
 * Draws a circular progress ring that fits the padded content box. setProgress and setText only
 * store a value and call invalidate. onDraw works out the centre, radius and stroke width from the
 * current size and padding on every pass, then draws the grey track, the coloured arc over it and
 * the text in the middle.
 */
package com.elnonia.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elnonia.R;

/**
 * A ring that fills clockwise from the top by the progress fraction, with a text (usually the
 * percentage) in its middle.
 */
public class CircleProgressView extends View {
    private static final int TRACK_COLOR = 0xFFE5E5E5;
    private static final int TEXT_COLOR = 0xFF333333;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    private float mProgress;
    private String mText = "";

    public CircleProgressView(Context context) {
        super(context);
        init();
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setColor(TRACK_COLOR);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        // The progress colour is read from the theme colour resource once, when the view is built.
        mProgressPaint.setColor(getResources().getColor(R.color.theme_color1));
        mTextPaint.setColor(TEXT_COLOR);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param progress fraction from 0 to 1; values outside are clamped
     */
    public void setProgress(float progress) {
        // Clamps into 0..1, so 1.3 draws a full ring and -0.2 an empty one.
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the smaller side of the padded box: 200 by 120 pixels with no padding
        // gives size 120.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = size / 12f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The stroke is centred on the circle's path, so half a stroke comes off each side to keep
        // it inside the box: size 120 gives stroke 10 and radius 55, reaching out to 60.
        float radius = (size - stroke) / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        mTrackPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, radius, mTrackPaint);
        if (mProgress > 0f) {
            // The arc starts at -90 degrees, the top, and sweeps clockwise 360 times the progress,
            // so 0.25 ends at the right side.
            canvas.drawArc(mOval, -90f, 360f * mProgress, false, mProgressPaint);
        }

        mTextPaint.setTextSize(size / 4f);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean moves the baseline
        // until the middle of the glyphs sits on cy.
        canvas.drawText(mText, cx, cy - (metrics.ascent + metrics.descent) / 2f, mTextPaint);
    }
}
