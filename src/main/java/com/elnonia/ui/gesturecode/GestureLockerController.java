/*
 * Keeps the gesture-lock state for the app and decides when the verify screen must be shown. The
 * lock switch and a count of remaining attempts are stored per user in SharedPreferences, under
 * the keys "isUserLocked" and "errorCount". In memory it keeps only a background start time and a
 * needVerify flag. The hosting code is expected to call onActivityStop and onActivityStart as
 * screens stop and start. When the app was in the background for more than one second, verify()
 * launches GestureVerifyActivity from the application context. init() does the same at startup
 * when the stored lock flag is set.
 */
package com.elnonia.ui.gesturecode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elnonia.core.base.HbApplication;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.utils.AppsUtils;

public class GestureLockerController {

    private static GestureLockerController instance ;

    /**
     * In-memory copy of the lock switch, written to disk by setUserLocked; every lock check here
     * reads the stored flag through hasSaveUserLocked instead of this field.
     */
    private boolean isGestureLockOpen;

    /**
     * The file name is built from the signed-in user's uid on each call, so every user has a file of
     * their own. After sign-out it still names the last signed-in user's file, which logOut clears.
     */
    private static String gestureLockerSpName;

    /**
     * When nobody is signed in it returns the name built last, which is null if no user has signed
     * in since the process started.
     */
    public static String getGestureLockerSpName() {
        if (HbSessionContext.getInstance().isSignedin()) {
            gestureLockerSpName = HbSessionContext.getInstance().getUserMe().getUid() + "_gesturelock";
        }
        return gestureLockerSpName;
    }

    //是否需要安全密码校验
    private boolean needVerify ;

    //后台开始时间
    private long backGroudStartTime;

    /**
     * Held in memory only; the verify screen sets it after signing the user out.
     */
    private boolean isLostPassword;

    //手势锁退出超时时间
    private final long LOCKTIME = 1 * 1000;

    private GestureLockerController() {
        isGestureLockOpen = false;
        needVerify = true;
        isLostPassword = false;
    }

    public static GestureLockerController getInstance() {
        if (instance == null) {
            synchronized (GestureLockerController.class) {
                instance = new GestureLockerController();
            }
        }
        return instance;
    }

    /**
     * Checks the stored flag, so a lock left on in an earlier run prompts at startup;
     * setLockStatus(true) also brings the in-memory field back in line with it.
     */
    public void init() {
        if (hasSaveUserLocked()) {
            setLockStatus(true);
            verify();
        }
    }

    /**
     * Writes through the singleton field rather than this, then persists the value so
     * hasSaveUserLocked sees it.
     */
    public void setLockStatus(boolean isLock) {
        instance.isGestureLockOpen = isLock;
        setUserLocked();
    }

    /**
     * The time is recorded only when the app is really hidden (not foreground, or screen off), so
     * switching between the app's own screens starts no timer.
     */
    public void onActivityStop() {
        if (hasSaveUserLocked()) {
            //如果打开了手势开关，判断app在在前台，或是锁屏
            if (!AppsUtils.isAppOnForeground() || !AppsUtils.isScreenOn()) {
                backGroudStartTime = System.currentTimeMillis();
                needVerify = true;
            }
        }
    }

    /**
     * Example: stop at t=10,000 and start at 11,500 gives 1,500 > 1,000, so verify runs and
     * returns. A start at 10,800 gives 800, so the start time is reset to 0 instead. The > 0 test
     * skips a start with no recorded stop.
     */
    public void onActivityStart() {
        if (hasSaveUserLocked()) {
            if (needVerify) {
                long timeInterval = System.currentTimeMillis() - backGroudStartTime;
                if (backGroudStartTime > 0 && timeInterval > LOCKTIME) {
                    verify();
                    return;
                }
            }
            backGroudStartTime = 0;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context rather than from an Activity.
     */
    private void verify() {
        HbApplication.getContext().startActivity(new Intent().setAction(GestureVerifyActivity.GESTURE_VERIFY_ACTION).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        needVerify = false;
    }

    /**
     * Clearing the whole file removes both isUserLocked and errorCount, so afterwards the lock
     * reads as off and the attempt count reads back as the default 5.
     */
    public void clearGesturePassword() {
        SharedPreferences gestureSp = HbApplication.getContext().getSharedPreferences(getGestureLockerSpName(), Context.MODE_PRIVATE);
        gestureSp.edit().clear().apply();
        isGestureLockOpen = false;
        backGroudStartTime = 0;
    }

    /**
     * This stored flag, not isGestureLockOpen, is what decides locking in init and in the activity
     * callbacks.
     */
    public boolean hasSaveUserLocked() {
        SharedPreferences gestureSp = HbApplication.getContext().getSharedPreferences(getGestureLockerSpName(), Context.MODE_PRIVATE);
        return gestureSp.getBoolean("isUserLocked", false);
    }

    public boolean isLostPassword() {
        return isLostPassword;
    }

    public void setIsLostPassword(boolean isLostPassword) {
        this.isLostPassword = isLostPassword;
    }

    /**
     * apply() writes to disk in the background, but later reads through SharedPreferences already
     * see the new value.
     */
    private void setUserLocked() {
        SharedPreferences gestureSp = HbApplication.getContext().getSharedPreferences(getGestureLockerSpName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = gestureSp.edit();
        editor.putBoolean("isUserLocked", isGestureLockOpen);
        editor.apply();
    }

    /**
     * 5 is the number of attempts left when no failure has been recorded; the verify screen counts
     * down from it.
     */
    public int getErrorCount() {
        SharedPreferences gestureSp = HbApplication.getContext().getSharedPreferences(getGestureLockerSpName(), Context.MODE_PRIVATE);
        int errorCount = gestureSp.getInt("errorCount", 5);
        return errorCount;
    }

    /**
     * The verify screen stores 5 here after a success and the decremented count after each
     * failure.
     */
    public void setErrorCount(int count) {
        SharedPreferences sp = HbApplication.getContext().getSharedPreferences(getGestureLockerSpName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("errorCount", count);
        editor.apply();
    }


}
