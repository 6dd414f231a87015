package com.elnonia.lib.photoview.gestures;

import android.view.MotionEvent;

/**
 * Implementations take MotionEvents through onTouchEvent and report gestures to the listener set
 * with setOnGestureListener.
 */
public interface GestureDetector {

    /**
     * 响应 TouchEvent
     * @param ev TouchEvent
     * @return
     */
    boolean onTouchEvent(MotionEvent ev);

    /**
     * 是否正在缩放
     * @return true or false
     */
    boolean isScaling();

    /**
     * 设置接口
     * @param listener OnGestureListener
     */
    void setOnGestureListener(OnGestureListener listener);
}
