/*
 * Checks the newer sign-in screen reached from the landing page. The forgot-password link opens a
 * WebViewActivity titled with the forgetpw string. An unknown name and a wrong password each give
 * their own toast and leave the button usable. The right password opens MainActivity, with the
 * seeded user's uid in the session.
 */
package com.elnonia.ui.external;

import android.widget.Button;
import android.widget.EditText;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.uipublic.WebViewActivity;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SigninTest {

    @Before
    public void setUp() {
        AppState.reset();
        Store.get().addUser("alice", "secret1", "44", "7700900123");
    }

    @Test
    public void unknownUserAndWrongPasswordAreRefusedThenSignInOpensMainScreen() {
        AppRunner.startFromLauncher();
        ExternalActivity landing = AppRunner.until(ExternalActivity.class, 6000);
        landing.findViewById(R.id.btn_login).performClick();
        SigninActivity signin = AppRunner.until(SigninActivity.class, 2000);

        signin.findViewById(R.id.btn_forgetpw).performClick();
        WebViewActivity web = AppRunner.until(WebViewActivity.class, 2000);
        // The title travels as an extra, so it is read from the intent that started the web
        // screen.
        assertEquals(signin.getString(R.string.forgetpw), web.getIntent().getStringExtra("title"));

        EditText name = signin.findViewById(R.id.et_username);
        EditText password = signin.findViewById(R.id.et_password);
        Button login = signin.findViewById(R.id.btn_login);

        name.setText("nobody");
        password.setText("secret1");
        login.performClick();
        AppRunner.waitFor(100);
        assertEquals(signin.getString(R.string.user_is_not_exist), ShadowToast.getTextOfLatestToast());
        // After a refusal the button is enabled again, so the user can retry.
        assertTrue(login.isEnabled());

        // The held toast is cleared so that the next check reads this step's message.
        ProjectUtil.mToast = null;
        name.setText("alice");
        password.setText("wrong-password");
        login.performClick();
        AppRunner.waitFor(100);
        assertEquals(signin.getString(R.string.error_nameorpw), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isEnabled());

        password.setText("secret1");
        login.performClick();
        // After the corrected password, MainActivity must open, and the session must be signed in
        // as that user.
        AppRunner.until(MainActivity.class, 3000);
        assertTrue(HbSessionContext.getInstance().isSignedin());
        assertEquals(Store.get().userByName("alice").uid, HbSessionContext.getInstance().getUserMe().getUid());
    }
}
