/*
 * Signs a user in and signs out from settings. It checks that the main and settings screens close,
 * that ExternalActivity appears, and that both the session and the Store show the user as offline.
 * It then checks that a fresh process started from the launcher also lands on ExternalActivity.
 * Finally a second account signs in, showing that the session now holds that user.
 */
package com.elnonia.ui.external.settings;

import android.appwidget.AppWidgetManager;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.ui.external.ExternalActivity;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.widget.WTWidgetReceiver;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Before
    public void setUp() {
        AppState.reset();
        Store.get().addUser("grace", "secret1", "44", "7700900888");
        // Sign-out refreshes the home-screen widget by its id, 5. A device ignores an unknown id;
        // Robolectric's widget manager cannot, so widgets 1 to 5 are placed first.
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidgets(WTWidgetReceiver.class, R.layout.widget, 5);
    }

    @Test
    public void signOutShowsLandingPageAndNextStartStaysSignedOut() {
        MainActivity main = AppState.signInFromLauncher("grace", "secret1");
        // The uid is read before sign-out, while the session still holds the user.
        String uid = HbSessionContext.getInstance().getUserMe().getUid();
        main.onClickSubMenu(R.id.actionbar_settings);
        SettingsActivity settings = AppRunner.until(SettingsActivity.class, 2000);

        settings.onClickSignOut(null);
        AppRunner.until(ExternalActivity.class, 3000);
        // The extra wait lets the older screens' finish calls take effect before isFinishing is
        // checked.
        AppRunner.waitFor(300);
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        assertFalse(HbSessionContext.getInstance().isSignedin());
        assertFalse(Store.get().isOnline(uid));

        // restartProcess followed by startFromLauncher acts as a cold start, so the next check
        // shows that the signed-out state survives a restart.
        AppState.restartProcess();
        AppRunner.startFromLauncher();
        // The 6000 ms limit leaves room for the launch flow to reach the landing page.
        AppRunner.until(ExternalActivity.class, 6000);
        assertFalse(HbSessionContext.getInstance().isSignedin());

        // the next user to sign in is the one the session holds
        Store.get().addUser("henry", "secret2", "44", "7700900889");
        AppState.signInFromLauncher("henry", "secret2");
        assertEquals("henry", HbSessionContext.getInstance().getUserMe().getUsername());
    }
}
