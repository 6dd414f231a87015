/*
 * Exercises the gesture lock: setting it, being asked for it after leaving and returning to the
 * app, turning it off, signing out after repeated failures, and the lock not carrying over to the
 * next user. Leaving and returning is imitated by rewriting the process list that ActivityManager
 * reports and calling the activity lifecycle callbacks in order. Drawing a pattern is imitated by
 * dispatching touch events over a three by three grid derived from the pad's size. A last test
 * measures and draws the point grid view on a recording canvas.
 */
package com.elnonia.ui.gesturecode;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.ui.external.ExternalActivity;
import com.elnonia.ui.external.settings.SettingsActivity;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.widget.WTWidgetReceiver;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    @Before
    public void setUp() {
        // Every test starts from a reset app with the same user, so the lock saved by one test
        // cannot be seen by another.
        AppState.reset();
        Store.get().addUser("iris", "secret1", "44", "7700900222");
    }

    @Test
    public void setVerifyOnReturnTurnOffAndFiveWrongTriesSignOut() {
        MainActivity main = AppState.signInFromLauncher("iris", "secret1");
        main.onClickSubMenu(R.id.actionbar_settings);
        SettingsActivity settings = AppRunner.until(SettingsActivity.class, 2000);

        // set: draw, then draw the same again
        setUpLock(settings, 0, 1, 2, 5, 8);
        // A lock counts as saved only after the second matching draw that setUpLock performs.
        assertTrue(GestureLockerController.getInstance().hasSaveUserLocked());

        // back in the app after a while away: one wrong try, then the right one
        GestureVerifyActivity verify = leaveAndReturn(settings);
        // A single wrong draw uses one try, leaving four, so five tries are allowed in all.
        draw(verify, 0, 3, 6);
        assertEquals("Wrong pattern. Tries left: 4",
                ((TextView) verify.findViewById(R.id.unlocker_info)).getText().toString());
        // Moves the clock on before drawing again, the same 600 ms gap setUpLock leaves between
        // its two draws.
        AppRunner.waitFor(600);
        draw(verify, 0, 1, 2, 5, 8);
        // The right pattern closes the verify screen without clearing the saved lock.
        assertTrue(verify.isFinishing());
        assertTrue(GestureLockerController.getInstance().hasSaveUserLocked());

        // turning it off asks for the gesture first
        settings.onClickGestureLock(null);
        // With a lock saved, the settings entry opens the verify screen rather than the setup
        // screen, and a correct draw there removes the lock.
        GestureVerifyActivity off = AppRunner.until(GestureVerifyActivity.class, 2000);
        draw(off, 0, 1, 2, 5, 8);
        assertTrue(off.isFinishing());
        assertFalse(GestureLockerController.getInstance().hasSaveUserLocked());

        // on again; five wrong tries on return sign the user out
        setUpLock(settings, 2, 4, 6);
        // The new lock is the three dots 2, 4 and 6, so each draw of 0, 1, 2 below is wrong.
        GestureVerifyActivity locked = leaveAndReturn(settings);
        // Five wrong draws use up all tries; the 600 ms after each lets the screen handle the
        // failure before the next draw.
        for (int i = 0; i < 5; i++) {
            draw(locked, 0, 1, 2);
            AppRunner.waitFor(600);
        }
        assertEquals(locked.getString(R.string.forget_password_relogin), ShadowToast.getTextOfLatestToast());
        // After the fifth failure the app shows the relogin toast and goes to the external screen,
        // ending the session and dropping the lock.
        AppRunner.until(ExternalActivity.class, 3000);
        assertTrue(locked.isFinishing());
        assertFalse(HbSessionContext.getInstance().isSignedin());
        assertFalse(GestureLockerController.getInstance().hasSaveUserLocked());
    }

    @Test
    public void theNextUserToSignInHasNoLock() {
        // sign-out refreshes the home-screen widget 5 (see SignOutTest)
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidgets(WTWidgetReceiver.class, R.layout.widget, 5);
        // Sign-out here happens with a lock set, so the later checks show what survives for the
        // next user.
        MainActivity main = AppState.signInFromLauncher("iris", "secret1");
        main.onClickSubMenu(R.id.actionbar_settings);
        SettingsActivity settings = AppRunner.until(SettingsActivity.class, 2000);
        setUpLock(settings, 0, 1, 2, 5, 8);
        settings.onClickSignOut(null);
        AppRunner.until(ExternalActivity.class, 3000);

        // another user in the same process: no gesture asked on return, and the lock is off
        Store.get().addUser("jack", "secret2", "44", "7700900333");
        // A second user signs in within the same process, where any per-process lock state would
        // still be present.
        MainActivity other = AppState.signInFromLauncher("jack", "secret2");
        leaveAndComeBack(other);
        // No activity starts within 2000 ms of returning, so no verify screen is shown to this
        // user.
        assertNull(AppRunner.next(2000));
        other.onClickSubMenu(R.id.actionbar_settings);
        AppRunner.until(SettingsActivity.class, 2000).onClickGestureLock(null);
        AppRunner.until(GestureSetupActivity.class, 2000);
    }

    @Test
    public void pointGridTakesAnExactSizeAndDrawsInsideIt() {
        // wider than tall: the grid (8 x 22 px) is centred across and kept inside top to bottom
        ShowPointView view = new ShowPointView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pointRadius, "22px").addAttribute(R.attr.pointDistance, "22px").build());
        // EXACTLY specs must give back exactly 300 by 200, so the view may not pick its own size.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(200, view.getMeasuredHeight());
        view.layout(0, 0, 300, 200);
        List<Float> bottoms = new ArrayList<>();
        // The anonymous canvas records cy plus radius for every circle, the lower edge of each
        // dot, without drawing anything.
        view.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                bottoms.add(cy + radius);
            }
        });
        // Nine recorded circles show the whole three by three grid was drawn, and the maximum edge
        // at most 200 shows none spills below the view.
        assertEquals(9, bottoms.size());
        assertTrue("lowest circle edge " + Collections.max(bottoms), Collections.max(bottoms) <= 200);
    }

    /**
     * Expects no lock to be set yet, since otherwise the settings entry opens the verify screen
     * instead; it draws the pattern, checks for the confirm prompt, draws it again, then checks
     * the success toast and waits 2500 ms until the setup screen finishes.
     */
    private static void setUpLock(SettingsActivity settings, int... points) {
        settings.onClickGestureLock(null);
        GestureSetupActivity setup = AppRunner.until(GestureSetupActivity.class, 2000);
        draw(setup, points);
        assertEquals(setup.getString(R.string.draw_again_to_confirm),
                ((TextView) setup.findViewById(R.id.set_locker_info)).getText().toString());
        AppRunner.waitFor(600);
        draw(setup, points);
        assertEquals(setup.getString(R.string.gesture_password_set_succ), ShadowToast.getTextOfLatestToast());
        AppRunner.waitFor(2500);
        assertTrue(setup.isFinishing());
    }

    /**
     * The person goes to the home screen for a moment and comes back: the device puts the app's
     * process in the background and stops its screen, then brings both back.
     */
    private static GestureVerifyActivity leaveAndReturn(Activity top) {
        // Returning to the app should bring up the verify screen within 2000 ms; until fails the
        // test otherwise.
        leaveAndComeBack(top);
        return AppRunner.until(GestureVerifyActivity.class, 2000);
    }

    /**
     * The process list is set to cached before the pause and stop calls and back to foreground
     * before restart, so any check of the running processes made from these callbacks sees the
     * matching state; the 1200 ms in between is the time spent away.
     */
    private static void leaveAndComeBack(Activity top) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        setImportance(am, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        instrumentation.callActivityOnPause(top);
        instrumentation.callActivityOnStop(top);
        AppRunner.waitFor(1200);
        setImportance(am, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        instrumentation.callActivityOnRestart(top);
        instrumentation.callActivityOnStart(top);
        instrumentation.callActivityOnResume(top);
    }

    /**
     * Replaces the shadow's whole process list with one entry named after the app package, so only
     * the app's own process is reported.
     */
    private static void setImportance(ActivityManager am, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = RuntimeEnvironment.getApplication().getPackageName();
        info.importance = importance;
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    /** Draws through the given dots (0..8, row by row) of the screen's gesture pad. */
    private static void draw(Activity activity, int... points) {
        // Treats the pad as a centred square of side min(width, height) split into three cells; on
        // a 300 by 200 pad the side is 200, left 50 and top 0, so dot 5 is column 2, row 1, at x
        // about 216.7 and y 100.
        GestureLockerView pad = activity.findViewById(R.id.gesture_locker);
        float side = Math.min(pad.getWidth(), pad.getHeight());
        float cell = side / 3;
        float left = (pad.getWidth() - side) / 2;
        float top = (pad.getHeight() - side) / 2;
        long down = SystemClock.uptimeMillis();
        // All events share the first down time and are 10 ms apart: the first point is a down, the
        // rest are moves, and an up follows 5 ms after the last point at the same spot, so a
        // one-point draw is a down and an up.
        for (int i = 0; i < points.length; i++) {
            float x = left + cell * (points[i] % 3 + 0.5f);
            float y = top + cell * (points[i] / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, x, y, 0));
            if (i == points.length - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10 + 5,
                        MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs work posted by the touch handling so the screen's text and state are updated before
        // the caller checks them.
        AppRunner.idle();
    }
}
