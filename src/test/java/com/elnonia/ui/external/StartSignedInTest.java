/*
 * Signs in once, simulates a process restart, and checks that the next launch goes from
 * WelcomeActivity straight to MainActivity. The director shared in the Store must then be
 * initialised with the token from that sign-in and the user's uid.
 */
package com.elnonia.ui.external;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.core.director.Director;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartSignedInTest {

    @Before
    public void setUp() {
        AppState.reset();
        Store.get().addUser("frank", "secret1", "44", "7700900777");
    }

    @Test
    public void restartAfterSignInGoesStraightToMainScreenWithStoredToken() {
        AppState.signInFromLauncher("frank", "secret1");
        // The token is captured before the restart so it can be compared with the one the director
        // holds afterwards.
        String token = HbSessionContext.getInstance().userCache.access_token;

        AppState.restartProcess();
        assertTrue(AppRunner.startFromLauncher() instanceof WelcomeActivity);
        AppRunner.until(MainActivity.class, 6000);

        // After the restart, the director must be initialised without a new sign-in.
        assertTrue(Director.getInstance().isInited());
        Store.DirectorState director = Store.get().sharedDirector();
        assertEquals(token, director.session.accessToken);
        assertEquals(Store.get().userByName("frank").uid, director.uid());
    }
}
