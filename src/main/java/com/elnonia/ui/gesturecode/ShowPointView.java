/*
 * Draws a small 3x3 preview of the gesture grid and highlights the points of a given pattern.
 * Radius and spacing come from the ShowPointView styleable attributes. Each draw rebuilds the nine
 * point positions inside a square area and numbers them 0 to 8 row by row. It then redraws the
 * circles whose numbers appear in mIndexList in the highlight colour. The list is filled from a
 * comma-separated password string and can be cleared at once or after a delay on a Timer thread.
 */
package com.elnonia.ui.gesturecode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elnonia.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName ShowPointView
 * @Description 手势密码第二层封装，用于显示手势密码排列，记录密码按钮位置信息
 */
public class ShowPointView extends View {


    /* 两个点之间的距离 */
    private float pointDistance;

    /**
     * Circle radius, read from styleable index 0. It stays 0 when the one-argument constructor is
     * used, because that constructor never reads the attributes.
     */
    private float r;

    /**
     * Overwritten with the current size on every draw.
     */
    private float viewWidth = 0;
    private float viewHeight = 0;

    /**
     * Row-major grid; all nine points are recreated on each draw.
     */
    private Point[][] mPoints = new Point[3][3];

    /**
     * One paint is shared by all circles; its colour is switched for each circle.
     */
    Paint mPaint = new Paint();
    /*记录点的位置*/
    private ArrayList<Integer> mIndexList = new ArrayList<Integer>();

    /**
     * Its tasks run on a background thread, which is why the clearing code redraws through
     * postInvalidate.
     */
    private Timer timer = new Timer();
    /**
     * The most recent pending delayed clear, kept so that a newer clearPassword call can cancel
     * it.
     */
    private TimerTask task = null;

    public ShowPointView(Context context) {
        super(context);
    }

    public ShowPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttrs(context, attrs);
    }

    public ShowPointView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttrs(context, attrs);
    }


    /**
     * Attribute index 0 is the radius and index 1 the gap between circles; both default to 0 when
     * unset.
     */
    private void getAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShowPointView);
        r = typedArray.getDimension(0, 0);
        pointDistance = typedArray.getDimension(1, 0);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For wrap_content the size is three diameters, two gaps and a 2 px margin on each side.
        // Example: r=20 and gap 30 give 120+60+4=184. Unspecified mode leaves 0.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = 0;
        int height = 0;
        switch (widthMode)
        {
            case MeasureSpec.EXACTLY:
                width = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                width = (int) (r * 6 + (pointDistance * 2)) + 4;
                break;
        }
        switch (heightMode)
        {
            case MeasureSpec.EXACTLY:
                height = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                height = (int) (r * 6 + (pointDistance * 2)) + 4;
                break;
        }
        setMeasuredDimension(width, height);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPointsView(canvas);
    }

    /**
     * Example with r=20, gap 30 and offset 2: the column centres fall at 22, 92 and 162, each
     * 2r+gap apart. The last circle's edge is at 182, which with the 2 px margin matches the
     * measured 184.
     */
    private void drawPointsView(Canvas canvas) {
        float viewX, viewY;
        viewWidth = getWidth();
        viewHeight = getHeight();
        // The drawing area is made square on the shorter side. The longer axis is offset by half
        // the difference plus 2, the shorter one by 2; e.g. 300x200 gives 52 and 2.
        if (viewWidth >= viewHeight) {
            viewX = (viewWidth - viewHeight) / 2 + 2;
            viewWidth = viewHeight;
            viewY = 2;
        } else {
            viewY = (viewHeight - viewWidth) / 2 + 2;
            viewHeight = viewWidth;
            viewX = 2;
        }

        //row 1 三个点
        mPoints[0][0] = new Point(r + viewX, r + viewY);
        mPoints[0][1] = new Point(3 * r + pointDistance + viewX, r + viewY);
        mPoints[0][2] = new Point(5 * r + 2 * pointDistance + viewX, r + viewY);

        //row 2 三个点
        mPoints[1][0] = new Point(r + viewX, 3 * r + pointDistance + viewY);
        mPoints[1][1] = new Point(3 * r + pointDistance + viewX, 3 * r + pointDistance + viewY);
        mPoints[1][2] = new Point(5 * r + 2 * pointDistance + viewX, 3 * r + pointDistance + viewY);

        //row 3 三个点
        mPoints[2][0] = new Point(r + viewX, 5 * r + 2 * pointDistance + viewY);
        mPoints[2][1] = new Point(3 * r + pointDistance + viewX, 5 * r + 2 * pointDistance + viewY);
        mPoints[2][2] = new Point(5 * r + 2 * pointDistance + viewX, 5 * r + 2 * pointDistance + viewY);

        // Numbers the points 0 to 8 row by row; point [1][2] gets 5. These numbers are the ones
        // carried in the password string.
        int k = 0;
        for (Point[] row : mPoints) {
            for (Point point : row) {
                point.index = k;
                k++;
            }
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(3);
        // Every circle is first stroked in the base colour and then restroked in the highlight
        // colour if its index is in the list. An index listed twice is simply drawn twice.
        for (Point[] row : mPoints) {
            for (Point point : row) {
                mPaint.setColor(getResources().getColor(R.color.gesture_origin_holo));
                canvas.drawCircle(point.x, point.y, r, mPaint);

                if (mIndexList.size() > 0) {
                    for (int i = 0; i < mIndexList.size(); i++) {
                        int indexFrom = mIndexList.get(i);
                        if (indexFrom == point.index) {
                            mPaint.setColor(getResources().getColor(R.color.gesture_line_holo));
                            canvas.drawCircle(point.x, point.y, r, mPaint);
                        }
                    }
                }
            }

        }

    }

    /**
     * Expects comma-separated point numbers such as "0,4,8". The previous selection is replaced,
     * not merged. An empty string splits into one empty piece, and Integer.valueOf then throws
     * NumberFormatException.
     */
    public void setSelectedPointAndInvalidate(String password) {
        mIndexList.clear();
        String str[] = password.split(",");
        for (int i = 0; i < str.length; i++) {
            mIndexList.add(Integer.valueOf(str[i]));
        }
        invalidate();
    }

    /**
     * A time above 1 ms cancels any pending clear, so only the newest one fires. It redraws the
     * current selection now and empties the list after the delay. A time of 1 or less clears at
     * once on the calling thread.
     */
    public void clearPassword(long time) {
        if (time > 1) {
            if (task != null) {
                task.cancel();
            }
            postInvalidate();
            task = new TimerTask() {
                @Override
                public void run() {
                    mIndexList.clear();
                    postInvalidate();
                }
            };
            timer.schedule(task, time);
        } else {
            mIndexList.clear();
            postInvalidate();
        }
    }

}
