package com.elnonia.ui.external;

import android.widget.Button;

import com.elnonia.AppRunner;
import com.elnonia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
