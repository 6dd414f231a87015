/*
 * Checks the cold start, where the launcher opens WelcomeActivity and then ExternalActivity with
 * sign-in and sign-up buttons. It also checks that the landing ViewFlow still settles on a whole
 * page when a second touch lands while a short drag snaps back.
 */
package com.elnonia.ui.external;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.elnonia.AppRunner;
import com.elnonia.R;
import com.elnonia.lib.viewflow.ViewFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSplashThenLandingPageWithSignInAndSignUp() {
        assertTrue(AppRunner.startFromLauncher() instanceof WelcomeActivity);

        ExternalActivity landing = AppRunner.until(ExternalActivity.class, 6000);

        Button signIn = landing.findViewById(R.id.btn_login);
        Button signUp = landing.findViewById(R.id.btn_signup);
        assertEquals(landing.getString(R.string.login), signIn.getText().toString());
        assertEquals(landing.getString(R.string.signup), signUp.getText().toString());
        assertTrue(signIn.isShown() && signUp.isShown());
    }

    @Test
    public void aTouchDuringTheSnapBackStillEndsOnAWholePage() {
        AppRunner.startFromLauncher();
        ViewFlow flow = AppRunner.until(ExternalActivity.class, 6000).findViewById(R.id.viewflow);
        // The scroll offset of the page shown at start, which the flow must return to.
        int page = flow.getScrollX();
        // The flow must be wider than 200 pixels so that a drag of 100 pixels stays well short of
        // a page.
        assertTrue(flow.getWidth() > 200);

        // A short drag, then the finger lifts: the page starts to snap back.
        touch(flow, MotionEvent.ACTION_DOWN, 250, 0);
        // The finger moves from x 250 to 150, which drags the content 100 pixels, so scrollX rises
        // by 100.
        touch(flow, MotionEvent.ACTION_MOVE, 150, 1000);
        touch(flow, MotionEvent.ACTION_UP, 150, 1000);
        assertEquals(page + 100, flow.getScrollX());
        // Touched again while it snaps back, and lifted without moving.
        touch(flow, MotionEvent.ACTION_DOWN, 150, 1010);
        touch(flow, MotionEvent.ACTION_UP, 150, 1020);

        // Moving the clock on a second and calling computeScroll lets the snap-back run to its
        // end, which must be the starting page.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        flow.computeScroll();
        assertEquals(page, flow.getScrollX());
    }

    private static void touch(ViewFlow flow, int action, float x, long at) {
        long time = SystemClock.uptimeMillis();
        // All events share one down time and are offset by the given milliseconds. y is fixed at
        // 100 and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(time, time + at, action, x, 100, 0);
        flow.dispatchTouchEvent(event);
        event.recycle();
    }
}
