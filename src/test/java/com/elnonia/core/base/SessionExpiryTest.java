package com.elnonia.core.base;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ui.external.ExternalActivity;
import com.elnonia.ui.external.settings.SettingsActivity;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    @Before
    public void setUp() {
        AppState.reset();
        Store.get().addUser("heidi", "secret1", "44", "7700900999");
    }

    @Test
    public void expiredSessionReplyClosesEveryScreenAndShowsLandingPageWithToast() {
        MainActivity main = AppState.signInFromLauncher("heidi", "secret1");
        // Settings opens above the main screen, so the test can check that the screen below the
        // top one also closes.
        main.onClickSubMenu(R.id.actionbar_settings);
        SettingsActivity settings = AppRunner.until(SettingsActivity.class, 2000);

        // the server ends the session; the next web API reply says "signed out" (404)
        Store.get().closeSession(HbSessionContext.getInstance().userCache.access_token);
        // Any call to the server would do here; the store no longer knows the token, so this reply
        // is the one that reports the user as signed out.
        main.refreshMsgsCount();
        // Up to 4 s for the landing screen, since the reply arrives after a request to the server.
        ExternalActivity landing = AppRunner.until(ExternalActivity.class, 4000);

        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        assertFalse(HbSessionContext.getInstance().isSignedin());
        assertEquals(landing.getString(R.string.error_signin_out), ShadowToast.getTextOfLatestToast());
    }
}
