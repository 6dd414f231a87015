/*
 * ViewPager that neither intercepts nor consumes touch events while ViewPagerAdapter.touchLocked
 * is true, leaving gestures to its child views such as the drag list.
 */
package com.elnonia.ui.tasklist;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class Viewpager4DragList extends ViewPager {

    public Viewpager4DragList(Context context) {
        super(context);
    }
    
    public Viewpager4DragList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        // Returning false lets the touch stream keep going to the child under the finger instead
        // of turning into a page swipe.
        if(ViewPagerAdapter.touchLocked) {  
            return false;
        } else {  
            return super.onInterceptTouchEvent(arg0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        if (ViewPagerAdapter.touchLocked) {  
            return false;
        } else {  
            return super.onTouchEvent(arg0);
        }
    }

}
