/*
 * Lets the user drag an item of a ListView, shown as a floating image in a WindowManager overlay,
 * to reorder it within the list or carry it to a neighbouring page of a ViewPager. onTouchEvent
 * takes over only while a drag is active: each move repositions the overlay image and calls
 * scrollAndSwap on the list of the current page. scrollAndSwap auto-scrolls near the top or
 * bottom, moves the adapter item and animates rows as the finger crosses them, and changes pages
 * near the side edges. The static position fields are shared by every list in the pager, so the
 * drag's position carries across pages. On release, each list's adapter commits and resets its
 * move.
 */
package com.elnonia.ui.tasklist;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;

import com.elnonia.core.base.DisplayInfo;
import com.elnonia.data.model.DragState;

import java.util.ArrayList;

public class DragListView extends ListView {
    private DragState dragState;
    private int dragStartX;
    private int dragStartY;
    private int dragFromPosition;
    private int topEdge;
    private int bottomEdge;
    private int topLimit;
    private int bottomLimit;
    private boolean ignoreTouch;
    private int scrollSpeed;
    private boolean pendingScroll = false;
    private ImageView dragView;
    private int itemOffset = 0;
    private boolean boundsInitialized = false;
    Matrix matrix;
    PointF lastPoint = new PointF();
    private boolean toggle = true;
    /**
     * Static, so every DragListView shares these two positions; after a page change the list on
     * the new page continues from the same values.
     */
    private static int draggedPosition;
    private static int currentPosition;
    private int lastDirection = -1;
    /**
     * A quarter of the screen width; on a 1080-pixel screen, x below 270 pages left and x above
     * 810 pages right.
     */
    private int edgeThreshold = DisplayInfo.screenWidth / 4;
    private WindowManager.LayoutParams windowParams;
    private WindowManager windowManager;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    
    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Draws the list through a hardware layer.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The window manager hosts the floating drag image, which is removed from it on release.
        windowManager = (WindowManager) getContext().getSystemService("window");
    }

    /**
     * Runs once per list on its first drag move. Both scroll edges sit at mid-height, so any
     * finger position above the middle scrolls one way and any below scrolls the other.
     */
    private void initDragBounds() {
        boundsInitialized = true;
        topEdge = getHeight() / 2;
        bottomEdge = getHeight() / 2;
        int[] x1 = new int[2];
        int[] x2 = new int[2];
        ViewGroup current = (ViewGroup)this.getChildAt(0);
        ViewGroup second = (ViewGroup)this.getChildAt(1);
        if (current != null){
            current.getLocationOnScreen(x1);
            if (second != null) {
                second.getLocationOnScreen(x2);
                // Row pitch on screen: if the first two children have tops at 100 and 260,
                // itemOffset is 160. It stays 0 when fewer than two rows are shown, and then the
                // shift animations move nothing.
                itemOffset = Math.abs(x2[1] - x1[1]);
            }
        }
    }

    /**
     * Takes coordinates in this list's frame. It scrolls by nudging the dragged row, swaps it with
     * the row under the finger while animating the rows passed over, and hands the item to a
     * neighbouring page near a side edge.
     */
    private void scrollAndSwap (int x, int y) {
        if (y < topEdge) { //when item reaches the top edge
            // With a height of 1000, the edges are at 500. At y=300 the speed is 200/10+15 = 35;
            // at y=700 it is -(200/10+15) = -35. Past either edge the speed is never slower
            // than 15.
            scrollSpeed = (topEdge - y) / 10 + 15;
        }
        else if (y > bottomEdge) { // when reaches the bottom edge
            scrollSpeed = -((y - bottomEdge) / 10 + 15);
        }
        else {
            scrollSpeed = 0;
        }

        // Turns the adapter position into a child index, because getChildAt only covers visible
        // rows.
        int selectedPosition = draggedPosition - this.getFirstVisiblePosition();
        View v = this.getChildAt(selectedPosition);
        if (v!=null) {
            int top = v.getTop() + scrollSpeed;
            // Re-anchoring the dragged row scrollSpeed pixels lower (or higher when negative)
            // scrolls the list; a speed of 0 leaves it in place.
            this.setSelectionFromTop(draggedPosition, top);
        }

        DragAdapter adapter = (DragAdapter)super.getAdapter();
        if (adapter.items.size() != 0) {
            int tempPosition;
            int tempIndex = pointToPosition(x,y);
            // pointToPosition returns -1 between rows or outside them, and then nothing is moved.
            if (tempIndex != -1) {
                if (tempIndex != draggedPosition) {
                    draggedPosition = tempIndex;
                    int lastPosition = currentPosition;

                    ((DragAdapter)super.getAdapter()).moveItem(tempIndex, lastPosition);
                    // One animation per row crossed: with currentPosition 3 and the finger over 5,
                    // moveNum is 2, two rows are animated, and currentPosition ends at 5.
                    int moveNum = draggedPosition - currentPosition;
                    int moveNumAbs = Math.abs(moveNum);

                    for (int i = 1; i <= moveNumAbs; i++) {
                        if (moveNum > 0) {
                            // lastDirection is -1 before any move, 0 after moving down and 1 after
                            // moving up; a change of direction flips toggle, so rows already
                            // shifted get the reverse animation.
                            if (lastDirection == -1) {
                                lastDirection = 0;
                                toggle = true;
                            }
                            if (lastDirection == 1) {
                                lastDirection = 0;
                                toggle = !toggle;
                            }
                            if (toggle) {
                                tempPosition = currentPosition + 1;
                            }
                            else {
                                if (dragFromPosition < draggedPosition) {
                                    tempPosition = currentPosition + 1;
                                    toggle = !toggle;
                                }
                                else {
                                    tempPosition = currentPosition;
                                }
                            }
                            // The chosen adapter position is turned into a visible child index
                            // here.
                            tempPosition -= this.getFirstVisiblePosition();
                            ViewGroup tempView = (ViewGroup)this.getChildAt(tempPosition);
                            TranslateAnimation ani;
                            if (toggle) {
                                // Slides the row up by one pitch; fillAfter keeps it shifted until
                                // the adapter is reset on release.
                                ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, -itemOffset);
                                ani.setInterpolator(new AccelerateDecelerateInterpolator());
                                ani.setFillAfter(true);
                                ani.setDuration(200);
                                // This later call replaces the interpolator set just above, so the
                                // row accelerates over the 200 ms.
                                ani.setInterpolator(new AccelerateInterpolator());
                            }
                            else {
                                // Brings a row shifted earlier by itemOffset back to its natural
                                // place.
                                ani = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, itemOffset, Animation.RELATIVE_TO_SELF, 0.0F);
                                ani.setInterpolator(new AccelerateDecelerateInterpolator());
                                ani.setFillAfter(true);
                                ani.setDuration(200);
                                ani.setInterpolator(new AccelerateInterpolator());
                            }

                            tempView.startAnimation(ani);
                            currentPosition += 1;
                        } else {
                            // Mirrors the downward branch: rows slide down by itemOffset, or a row
                            // shifted earlier slides back.
                            if (lastDirection == -1){
                                lastDirection = 1;
                                toggle = true;
                            }
                            if (lastDirection == 0) {
                                lastDirection = 1;
                                toggle = !toggle;
                            }
                            if (toggle) {
                                tempPosition = currentPosition - 1;
                            }
                            else {
                                if (dragFromPosition > draggedPosition) {
                                    tempPosition = currentPosition - 1;
                                    toggle = !toggle;
                                }
                                else {
                                    tempPosition = currentPosition;
                                }
                            }
                            tempPosition -= this.getFirstVisiblePosition();
                            ViewGroup tempView = (ViewGroup)this.getChildAt(tempPosition);
                            TranslateAnimation ani;
                            if (toggle) {
                                ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, itemOffset);
                                ani.setInterpolator(new AccelerateDecelerateInterpolator());
                                ani.setFillAfter(true);
                                ani.setDuration(200);
                                ani.setInterpolator(new AccelerateInterpolator());
                            }
                            else {
                                ani = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, -itemOffset, Animation.RELATIVE_TO_SELF, 0.0F);
                                ani.setInterpolator(new AccelerateDecelerateInterpolator());
                                ani.setFillAfter(true);
                                ani.setDuration(200);
                                ani.setInterpolator(new AccelerateInterpolator());
                            }
                            tempView.startAnimation(ani);
                            currentPosition -= 1;
                        }
                    }
                }
            }
        }

        int tab = viewPager.getCurrentItem();
        // In the left quarter, when a page exists to the left, the item is taken out of this list,
        // the pager scrolls back one page and the item is inserted at draggedPosition into the
        // list on that page.
        if (x < edgeThreshold) {
            if (viewPager != null) {
                if (tab > 0) {
                    adapter.removeDragItem(dragState);
                    viewPager.setCurrentItem(tab - 1, true);
                    // currentPage must follow the pager, because onTouchEvent uses it both to pick
                    // the list and to shift the x coordinate.
                    pagerAdapter.currentPage--;
                    ((DragAdapter)((DragListView)pagerAdapter.listViews.get(viewPager.getCurrentItem())).getAdapter()).insertDragItem(draggedPosition, dragState);
                }
            }
        }
        else if (x > DisplayInfo.screenWidth - edgeThreshold) {
            // Right-edge mirror of the case above, stopping at the last page.
            if (viewPager != null){
                if (tab < viewPager.getAdapter().getCount() - 1) {
                    adapter.removeDragItem(dragState);
                    viewPager.setCurrentItem(tab + 1, true);
                    pagerAdapter.currentPage++;
                    ((DragAdapter)((DragListView)pagerAdapter.listViews.get(viewPager.getCurrentItem())).getAdapter()).insertDragItem(draggedPosition, dragState);
                }
            }
        }
    }

    /**
     * Must be called before a drag starts, because scrollAndSwap and onTouchEvent use both the
     * pager and its ViewPagerAdapter.
     */
    public final void setViewPager(ViewPager pager) {
        viewPager = pager;
        pagerAdapter = ((ViewPagerAdapter)pager.getAdapter());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DragAdapter adapter;
        int tempX;
        int x;
        int y;
        int x1;
        // The drag takes over only with an overlay image, a valid start position and ignoreTouch
        // off; otherwise the normal ListView scrolling and clicks apply.
        if (dragView != null && dragFromPosition != -1 && !ignoreTouch) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    y = (int)event.getY();
                    x = (int)event.getX();
                    // Moves outside the open band between topLimit and bottomLimit are consumed
                    // but ignored.
                    if (y < bottomLimit && y > topLimit) {
                        if (pagerAdapter.currentPage == 0) {
                            tempX = DisplayInfo.screenWidth * pagerAdapter.currentPage;
                        } else {
                            tempX = DisplayInfo.screenWidth * pagerAdapter.currentPage;
                        }
                        // Both branches compute the same value: the finger position plus the drag
                        // start offset, less one screen width per page moved.
                        x1 = dragStartX + x - tempX;
                        int y1 = dragStartY + y;
                        String dragLog = "onDrag x =" + x1 + " onDrag y=" + y1;
                        if (dragView != null) {
                            windowParams.alpha = 1.0f;
                            // The matrix is shifted by the change since the last point, not set
                            // absolutely, so the image follows the finger without jumping.
                            matrix.postTranslate(x1 - this.lastPoint.x, y1 - this.lastPoint.y);//平移
                            this.lastPoint.set(x1,y1 );
                            dragView.setImageMatrix(matrix);
                        }
                        // Touch events keep arriving at the list where the drag began. On page 0
                        // that list does the work itself.
                        if (pagerAdapter.currentPage == 0) {
                            if (!boundsInitialized) {
                                initDragBounds();
                            }
                            scrollAndSwap(x + dragStartX, y);
                        } else {
                            // On other pages, the list of the current page gets its bounds set up
                            // on first use and then receives x shifted back by one screen width
                            // per page: on page 2 of a 1080-pixel screen, x plus dragStartX minus
                            // 2160.
                            if (!((DragListView)pagerAdapter.listViews.get(viewPager.getCurrentItem())).boundsInitialized) {
                                ((DragListView)pagerAdapter.listViews.get(viewPager.getCurrentItem())).initDragBounds();
                            }
                            ((DragListView)pagerAdapter.listViews.get(viewPager.getCurrentItem())).scrollAndSwap(x + dragStartX - DisplayInfo.screenWidth * pagerAdapter.currentPage, y);
                        }
                    }
                    break;
                // On release, every list in the pager commits and resets its adapter, so a move
                // across pages lands in all affected lists. Paging then returns to page 0 and
                // touches are unlocked. A cancelled gesture is handled the same way.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Removes the floating image from the window, and nulling dragView stops later
                    // events from being treated as a drag.
                    if (dragView != null) {
                        windowManager.removeView(dragView);
                        dragView = null;
                    }

                    // Resets the direction state used by the row animations so the next drag
                    // starts fresh.
                    toggle = true;
                    lastDirection = -1;

                    for (DragListView listView : (ArrayList<DragListView>) ((ViewPagerAdapter) viewPager.getAdapter()).listViews) {
                        // Pages not built yet are held as null in listViews.
                        if (listView == null) {
                            continue;
                        }
                        adapter = ((DragAdapter) listView.getAdapter());
                        adapter.commitMove();
                        adapter.clearMoveState();
                        adapter.resetPositions();
                        adapter.notifyDataSetChanged();
                    }
                    pagerAdapter.currentPage = 0;
                    ViewPagerAdapter.touchLocked = false;

                    break;
                default:
                    break;
            }
            // Every event is consumed during a drag, so the ListView does not also scroll or
            // click.
            return true;
        }

        return super.onTouchEvent(event);
    }


}
