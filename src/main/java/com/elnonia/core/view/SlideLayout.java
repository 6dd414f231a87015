/*
 * Wraps a content view in a horizontally swipeable row: dragging sideways uncovers an icon and
 * background colour from a list of left or right menus, and releasing far enough runs that menu's
 * action before animating back. The constructor sizes the layout three screens wide and centres
 * the content in an inner layout with an icon on each side. onTouchEvent works from the content's
 * on-screen x: while moving it follows the finger and picks a menu band, and on release it chooses
 * a click, a snap back or slideAction.
 */
package com.elnonia.core.view;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnonia.R;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.utils.UiUtil;

import java.util.ArrayList;
import java.util.Collections;

public class SlideLayout extends RelativeLayout {

    /**
     * In dp and converted to pixels wherever used: content padding, icon margins and the
     * neutral-zone width.
     */
    private static final int PADDING = 16;

    private Activity mContext;
    private int mScreenWidth;

    private boolean mSliding = false;
    private RelativeLayout mTopLayout;
    private View mContentView;
    private ImageView mLeftSlideMenuView, mRightSlideMenuView;
    /**
     * Left menus are revealed by dragging right, right menus by dragging left.
     */
    private ArrayList<SlidingMenu> leftSlidingMenus = new ArrayList<>();
    private ArrayList<SlidingMenu> rightSlidingMenus = new ArrayList<>();

    private VelocityTracker mVelocityTracker;

    /**
     * Finger position and time at ACTION_DOWN, compared against every later event of the gesture.
     */
    float downX = 0;
    float downY = 0;
    long downTime = 0;

    public SlideLayout(Activity context, View contentView) {
        super(context);
        this.mContext = context;
        this.mContentView = contentView;
        initViews();
    }

    public SlideLayout(Activity context, View contentView, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.mContentView = contentView;
        initViews();
    }

    public SlideLayout(Activity context, View contentView, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mContentView = contentView;
        initViews();
        // Only this constructor pads the content view; the other two leave its padding as given.
        init();
    }

    private void initViews() {
        DisplayMetrics metric = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels;
        // Requests three screen widths with a left margin of minus one screen, so the middle third
        // sits where the layout would start and a screen of room lies on each side.
        RelativeLayout.LayoutParams viewLayoutParams = new LayoutParams(mScreenWidth * 3, LayoutParams.WRAP_CONTENT);
        viewLayoutParams.leftMargin = -mScreenWidth;
        this.setLayoutParams(viewLayoutParams);

        this.removeAllViews();

        mTopLayout = new RelativeLayout(mContext);
        // This is the neutral background, restored by onTouchEvent whenever the drag is inside the
        // neutral zone.
        mTopLayout.setBackgroundColor(ContextCompat.getColor(mContext,R.color.badge_default_textcolor));
        addView(mTopLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams contentLayoutParams = new LayoutParams(mScreenWidth, LayoutParams.WRAP_CONTENT);
        // The content gets exactly one screen of width, centred in the three-screen inner layout.
        mTopLayout.addView(mContentView, setContentLayoutParams(contentLayoutParams));
        initSlideViews();
    }

    private LayoutParams setContentLayoutParams(LayoutParams layoutParams) {
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return layoutParams;
    }

    private void init() {
        int padding = UiUtil.dp2px(mContext, PADDING);
        mContentView.setPadding(padding, padding, padding, padding);
    }

    private void initSlideViews() {
        mLeftSlideMenuView = new ImageView(mContext);
        LayoutParams leftSlideMenuLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // These rules find the content by its id, so the icons' placement beside it relies on the
        // content view having one.
        leftSlideMenuLayoutParams.addRule(RelativeLayout.LEFT_OF, mContentView.getId());
        leftSlideMenuLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftSlideMenuLayoutParams.rightMargin = UiUtil.dp2px(mContext, PADDING);
        mTopLayout.addView(mLeftSlideMenuView, leftSlideMenuLayoutParams);

        mRightSlideMenuView = new ImageView(mContext);
        LayoutParams rightSlideMenuLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightSlideMenuLayoutParams.addRule(RelativeLayout.RIGHT_OF, mContentView.getId());
        rightSlideMenuLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightSlideMenuLayoutParams.leftMargin = UiUtil.dp2px(mContext, PADDING);
        mTopLayout.addView(mRightSlideMenuView, rightSlideMenuLayoutParams);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no menus on either side, touches are handled as a plain RelativeLayout's.
        if (leftSlidingMenus.size() == 0 && rightSlidingMenus.size() == 0) {
            return super.onTouchEvent(event);
        }
        float currentX, currentY, upX, upY;
        int[] location;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                if (ProjectUtil.isLollipopOrLater()) {
                    // Moves the ripple hotspot to the finger before showing the pressed state.
                    this.drawableHotspotChanged(downX, downY);
                }
                setPressed(true);
                downTime = System.currentTimeMillis();
                //获取VelocityTracker对象
                if (mVelocityTracker == null) {
                    // One tracker serves every gesture; later downs only clear it.
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.clear();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = event.getX();
                currentY = event.getY();
                // Claims the gesture as soon as movement starts; the branch below hands it back if
                // this turns out not to be a horizontal slide.
                getParent().requestDisallowInterceptTouchEvent(true);

                // A slide starts once horizontal travel beats vertical and exceeds 50 px: dx 60
                // with dy 20 qualifies, dx 40 does not.
                if (Math.abs((currentX - downX)) > Math.abs(currentY - downY) && Math.abs(currentX - downX) > 50) {
                    setPressed(false);
                    mSliding = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The row follows the finger only toward a side that has menus: moving right
                    // needs left menus, moving left needs right menus.
                    if ((leftSlidingMenus.size() != 0 && currentX > downX) || (rightSlidingMenus.size() != 0 && currentX < downX)) {
                        mTopLayout.setTranslationX(currentX - downX);
                    }
                } else {
                    // Once mSliding is set, later moves keep tracking even if they drop under the
                    // threshold or turn vertical, until up or cancel resets it.
                    if (!mSliding) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        setPressed(false);
                        mSliding = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                        if ((leftSlidingMenus.size() != 0 && currentX > downX) || (rightSlidingMenus.size() != 0 && currentX < downX)) {
                            mTopLayout.setTranslationX(currentX - downX);
                        }
                    }
                }

                location = new int[2];
                // The content's screen x shifts with the translation, so it measures how far the
                // row has been dragged.
                mContentView.getLocationOnScreen(location);

                boolean isLocationInGrayArea = false;
                // The neutral zone is any offset smaller than the right icon's measured width plus
                // twice the padding in pixels, tested the same way for either direction.
                if (Math.abs(location[0]) < mRightSlideMenuView.getMeasuredWidth() + UiUtil.dp2px(mContext, PADDING) * 2) {
                    isLocationInGrayArea = true;
                }
                // At exactly 0 this test fails and the right-menu branch below runs, which picks
                // the first right menu's colour if there is one.
                if ((location[0] < 0 && isLocationInGrayArea) || (location[0] > 0 && isLocationInGrayArea)) {
                    mTopLayout.setBackgroundColor(ContextCompat.getColor(mContext,R.color.badge_default_textcolor));
                } else {
                    // Positive x means the row moved right, so a left menu is showing.
                    if (location[0] > 0) {
                        int fakeLocationX = 0;
                        for (int i = 0; i < leftSlidingMenus.size(); i++) {
                            // Splits one screen width into equal bands, one per menu, and picks
                            // the first band whose end passes the offset: with a 1080 px screen
                            // and three menus the ends are 360, 720 and 1080, so an offset of 500
                            // selects menu 1. An offset at or past the last end matches none and
                            // keeps the previous colour and icon.
                            fakeLocationX += mScreenWidth / leftSlidingMenus.size();
                            if (fakeLocationX > location[0]) {
                                mTopLayout.setBackgroundColor(ContextCompat.getColor(mContext,leftSlidingMenus.get(i).color));
                                mLeftSlideMenuView.setImageResource(leftSlidingMenus.get(i).iconRes);
                                break;
                            }
                        }
                    } else {
                        int fakeLocationX = 0;
                        for (int i = 0; i < rightSlidingMenus.size(); i++) {
                            fakeLocationX += mScreenWidth / rightSlidingMenus.size();
                            if (fakeLocationX > Math.abs(location[0])) {
                                mTopLayout.setBackgroundColor(ContextCompat.getColor(mContext,rightSlidingMenus.get(i).color));
                                mRightSlideMenuView.setImageResource(rightSlidingMenus.get(i).iconRes);
                                break;
                            }
                        }
                    }
                }
                mVelocityTracker.addMovement(event);
                // A unit of 100 makes the velocity read at ACTION_UP pixels per 100 ms; it
                // reflects the last move, since the up event is never added.
                mVelocityTracker.computeCurrentVelocity(100);
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();

                // A tap is under 10 px of travel each way and under 150 ms; it calls performClick
                // and returns false without any slide handling.
                if (Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10 && System.currentTimeMillis() - downTime < 150) {
                    performClick();
                    return false;
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    setPressed(false);
                    mSliding = false;
                    float speed = mVelocityTracker.getXVelocity();
                    location = new int[2];
                    // The same array as location, so after the call below it holds the content's
                    // screen position at release.
                    int[] locationWhenUp = location;
                    mContentView.getLocationOnScreen(location);

                    isLocationInGrayArea = false;
                    if (Math.abs(locationWhenUp[0]) < mRightSlideMenuView.getMeasuredWidth() + UiUtil.dp2px(mContext, PADDING) * 2) {
                        isLocationInGrayArea = true;
                    }

                    // Inside the neutral zone the row always snaps back without running an action.
                    if ((locationWhenUp[0] < 0 && isLocationInGrayArea) || (locationWhenUp[0] >= 0 && isLocationInGrayArea)) {
                        backAnimation(locationWhenUp[0]);
                    } else if (Math.abs(speed) > 500) {
                        if ((speed < 0 && locationWhenUp[0] > 0) ||
                                (speed > 0 && locationWhenUp[0] < 0)) {
                            backAnimation(locationWhenUp[0]);
                        } else {
                            slideAction(locationWhenUp[0]);
                        }
                    } else {
                        slideAction(locationWhenUp[0]);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                mSliding = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Picks the menu band from the offset in the same way as onTouchEvent, runs that menu's
     * action, then animates back. If the offset lies past the last band, or that side has no
     * menus, no action runs and no animation starts.
     */
    private void slideAction(int currentX) {
        if (currentX > 0) {
            int fakeLocationX = 0;
            for (int i = 0; i < leftSlidingMenus.size(); i++) {
                fakeLocationX += mScreenWidth / leftSlidingMenus.size();
                if (fakeLocationX > currentX) {
                    leftSlidingMenus.get(i).action.action();
                    backAnimation(currentX);
                    break;
                }
            }
        } else {
            int fakeLocationX = 0;
            for (int i = 0; i < rightSlidingMenus.size(); i++) {
                fakeLocationX += mScreenWidth / rightSlidingMenus.size();
                if (fakeLocationX > Math.abs(currentX)) {
                    rightSlidingMenus.get(i).action.action();
                    backAnimation(currentX);
                    break;
                }
            }
        }
    }

    private void backAnimation(final int currentX) {
        // Scales the given offset from full to zero over 100 ms, so the row ends at translation 0;
        // an offset of 400 passes through 200 halfway.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                mTopLayout.setTranslationX(currentX * animatedValue);
            }
        });
        valueAnimator.start();
    }

    public void setLeftSlidingMenus(SlidingMenu... slidingMenu) {
        // Replaces any earlier menus; the first menu's icon is shown at once so it is in place
        // before any drag.
        leftSlidingMenus.clear();
        Collections.addAll(leftSlidingMenus, slidingMenu);
        if (leftSlidingMenus.size() != 0) {
            mLeftSlideMenuView.setImageResource(leftSlidingMenus.get(0).iconRes);
            mLeftSlideMenuView.setScaleType(ImageView.ScaleType.CENTER);
        }
    }


    public void setRightSlidingMenu(SlidingMenu... slidingMenuList) {
        rightSlidingMenus.clear();
        Collections.addAll(rightSlidingMenus, slidingMenuList);
        if (rightSlidingMenus.size() != 0) {
            mRightSlideMenuView.setImageResource(rightSlidingMenus.get(0).iconRes);
            mRightSlideMenuView.setScaleType(ImageView.ScaleType.CENTER);
        }
    }

    /**
     * Pairs an icon resource and a colour resource, both used as resource ids by SlideLayout, with
     * the callback run when the menu is chosen.
     */
    public static class SlidingMenu {

        private int iconRes;

        private int color;

        private Action action;

        public SlidingMenu(int iconRes, int color, Action action) {
            this.iconRes = iconRes;
            this.color = color;
            this.action = action;
        }

        public SlidingMenu(int iconRes, int color) {
            this.iconRes = iconRes;
            this.color = color;
            // Without a given action, choosing this menu runs an empty callback, so slideAction
            // meets no null action from this constructor.
            this.action = new Action() {
                @Override
                public void action() {

                }
            };
        }

        public void setAction(Action action) {
            this.action = action;
        }

        public interface Action {
            public void action();
        }
    }
}
