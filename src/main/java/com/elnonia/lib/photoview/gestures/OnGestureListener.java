/*
 * Receives drag deltas, fling start and velocity, and a scale factor around a focus point.
 */
package com.elnonia.lib.photoview.gestures;

/**
 * 手势监听器接口
 */
public interface OnGestureListener {
    void onDrag(float dx, float dy);
    void onFling(float startX, float startY, float velocityX, float velocityY);
    void onScale(float scaleFactor, float focusX, float focusY);
}
