/*
 * Helpers for delayed posting and for taking the pointer index out of a MotionEvent action value,
 * choosing the shift constant by platform version.
 */
package com.elnonia.lib.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public class Compat {
    /**
     * Integer division gives 16 ms, slightly less than one frame at 60 fps.
     */
    private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

    /**
     * 延迟一帧（约60帧/秒）后执行runnable
     * @param view view
     * @param runnable runnable
     */
    public static void postOnAnimation(View view, Runnable runnable) {
            view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
    }

    /**
     * 获取触点索引
     * @param motionEvent int
     * @return 触点索引
     */
    public static int getPointerIndex(int motionEvent) {
        // Takes the raw action int, not the event. It masks the pointer bits and shifts them down
        // to a plain index.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return getPointerIndexHoneyComb(motionEvent);
        } else {
            return getPointerIndexEclair(motionEvent);
        }
    }

    private static int getPointerIndexEclair(int motionEvent) {
        return (motionEvent & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static int getPointerIndexHoneyComb(int motionEvent) {
        return (motionEvent & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
