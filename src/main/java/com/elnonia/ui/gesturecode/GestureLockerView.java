package com.elnonia.ui.gesturecode;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnonia.R;
import com.elnonia.core.manager.SkinManager;
import com.elnonia.core.utils.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * @ClassName GestureLockerView
 * @Description 手势密码绘制：3x3 的点阵，手指划过的点连成图案，抬起时回调密码
 * <p>
 * The password is the indices of the touched points, 0..8 row by row, joined by commas, e.g.
 * "0,1,2,5". The saved password lives in the gesture preference file of
 * GestureLockerController, so clearing that file also clears the password.
 */
public class GestureLockerView extends View {

    private static final String KEY_PASSWORD = "password";

    /**
     * Called once per drawn pattern, when the finger is lifted after touching at least one point.
     */
    public interface OnDrawCodeListener {
        void onComplete(String password);
    }

    private OnDrawCodeListener mListener;

    private final Point[] mPoints = new Point[9];
    private final ArrayList<Point> mSelected = new ArrayList<Point>();
    private float mRadius;
    private float mMoveX, mMoveY;
    private boolean mDrawing = false;
    private boolean mError = false;
    /**
     * Holo colours are for a dark background (the verify screen); otherwise the theme colour is
     * used on a light background.
     */
    private boolean mHolo = false;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable mClearRunnable = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public GestureLockerView(Context context) {
        super(context);
    }

    public GestureLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureLockerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHolo(boolean holo) {
        mHolo = holo;
        invalidate();
    }

    public void setOnDrawCodeListener(OnDrawCodeListener listener) {
        mListener = listener;
    }

    /**
     * True when the pattern equals the saved one. With nothing saved every pattern is wrong.
     */
    public boolean verifyPassword(String password) {
        String saved = getPreferences().getString(KEY_PASSWORD, null);
        return saved != null && saved.equals(digest(password));
    }

    /**
     * Saves the pattern as the new gesture password.
     */
    public void resetPassWord(String password) {
        getPreferences().edit().putString(KEY_PASSWORD, digest(password)).apply();
    }

    /**
     * Shows the current pattern in the error colour until it is cleared.
     */
    public void markError() {
        mError = true;
        invalidate();
    }

    /**
     * Clears the pattern after time ms; a later call replaces a pending one.
     */
    public void clearPassword(long time) {
        removeCallbacks(mClearRunnable);
        if (time > 0) {
            postDelayed(mClearRunnable, time);
        } else {
            reset();
        }
    }

    private void reset() {
        removeCallbacks(mClearRunnable);
        mSelected.clear();
        mDrawing = false;
        mError = false;
        invalidate();
    }

    private SharedPreferences getPreferences() {
        return getContext().getApplicationContext().getSharedPreferences(
                GestureLockerController.getGestureLockerSpName(), Context.MODE_PRIVATE);
    }

    private static String digest(String password) {
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
            return new String(StringUtils.encodeHex(bytes));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return password;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float width = w - getPaddingLeft() - getPaddingRight();
        float height = h - getPaddingTop() - getPaddingBottom();
        // The points sit in a square on the shorter side, centred in the view.
        float side = Math.min(width, height);
        float cell = side / 3;
        float left = getPaddingLeft() + (width - side) / 2;
        float top = getPaddingTop() + (height - side) / 2;
        mRadius = cell * 0.3f;
        for (int i = 0; i < 9; i++) {
            Point p = new Point(left + cell * (i % 3 + 0.5f), top + cell * (i / 3 + 0.5f));
            p.index = i;
            mPoints[i] = p;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPoints[0] == null) {
            return false;
        }
        mMoveX = event.getX();
        mMoveY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts a new pattern, even while a delayed clear is pending.
                reset();
                mDrawing = true;
                selectPointAt(mMoveX, mMoveY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrawing) {
                    selectPointAt(mMoveX, mMoveY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDrawing) {
                    mDrawing = false;
                    if (!mSelected.isEmpty() && event.getAction() == MotionEvent.ACTION_UP
                            && mListener != null) {
                        mListener.onComplete(getPassword());
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    private void selectPointAt(float x, float y) {
        for (Point p : mPoints) {
            if (!mSelected.contains(p) && p.contains(x, y, mRadius)) {
                mSelected.add(p);
                return;
            }
        }
    }

    private String getPassword() {
        StringBuilder sb = new StringBuilder();
        for (Point p : mSelected) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(p.index);
        }
        return sb.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPoints[0] == null) {
            return;
        }
        int normalColor;
        int selectedColor;
        if (mHolo) {
            normalColor = getResources().getColor(R.color.gesture_origin_holo);
            selectedColor = getResources().getColor(R.color.gesture_line_holo);
        } else {
            normalColor = getResources().getColor(R.color.text_grey);
            selectedColor = SkinManager.getInstance().getCurrentThemeColor(getContext());
        }
        if (mError) {
            selectedColor = getResources().getColor(R.color.gesture_error);
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        for (Point p : mPoints) {
            boolean selected = mSelected.contains(p);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(selected ? selectedColor : normalColor);
            canvas.drawCircle(p.x, p.y, mRadius, mPaint);
            if (selected) {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(p.x, p.y, mRadius / 3, mPaint);
            }
        }

        if (!mSelected.isEmpty()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mRadius / 6);
            mPaint.setColor(selectedColor);
            for (int i = 1; i < mSelected.size(); i++) {
                Point from = mSelected.get(i - 1);
                Point to = mSelected.get(i);
                canvas.drawLine(from.x, from.y, to.x, to.y, mPaint);
            }
            // While the finger is down, the last point follows it.
            if (mDrawing) {
                Point last = mSelected.get(mSelected.size() - 1);
                canvas.drawLine(last.x, last.y, mMoveX, mMoveY, mPaint);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mClearRunnable);
        super.onDetachedFromWindow();
    }
}
