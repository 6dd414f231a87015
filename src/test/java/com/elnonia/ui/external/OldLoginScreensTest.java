/*
 * Exercises the older sign-in screens, the guide pages and the notification settings under
 * Robolectric. The login tests start the app signed out, wait for ExternalActivity, then build
 * LoginActivity directly and switch its entrance page to the sign-in or sign-up form by polling
 * loginState. The password-reset test checks the toast, the dialog and the reset items kept in the
 * Store. The settings test writes shared preferences before building SettingNotifyActivity and
 * checks both the screen and the stored values after each change.
 */
package com.elnonia.ui.external;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.base.WtSharedPreferences;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.standin.Store;
import com.solrevia.standin.WebApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The older login flow (LoginActivity and its pages), the guide and the notification settings.
 */
@RunWith(RobolectricTestRunner.class)
public class OldLoginScreensTest {

    @Before
    public void setUp() {
        // Each test starts from a reset state. Any users are added by the test itself.
        AppState.reset();
    }

    /** The app starts signed out (its start readies the stranger's director), then the old screen opens. */
    private static LoginActivity openLogin() {
        AppRunner.startFromLauncher();
        // The launcher start has to reach ExternalActivity before LoginActivity is built on top of
        // it.
        AppRunner.until(ExternalActivity.class, 6000);
        return (LoginActivity) AppRunner.build(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** Turns from the entrance page to a form and returns the form's view once it shows. */
    private static View turnTo(LoginActivity login, int buttonId, int state) {
        // The click on the entrance fragment's button does not switch the form at once, so
        // loginState is polled with short waits until it matches or 3000 ms of wall-clock time
        // pass.
        login.externalFragment.getView().findViewById(buttonId).performClick();
        long end = System.currentTimeMillis() + 3000;
        while (login.loginState != state && System.currentTimeMillis() < end) {
            AppRunner.waitFor(50);
        }
        // If the form never switched in time, the test fails here with the actual state.
        assertEquals(state, login.loginState);
        // State 1 maps to the sign-in fragment. Any other state, 2 in these tests, maps to the
        // sign-up fragment.
        return state == 1 ? login.signinFragment.getView() : login.signupFragment.getView();
    }

    @Test
    public void seededUserSignsInThroughTheSigninPage() {
        // The account exists only in the Store. The sign-in form must find it there.
        Store.get().addUser("alice", "secret1", "44", "7700900123");
        LoginActivity login = openLogin();
        View form = turnTo(login, R.id.button_login, 1);
        // The sign-in form must actually be on screen, not just created.
        assertTrue(form.isShown());

        ((EditText) form.findViewById(R.id.edittext_username)).setText("alice");
        ((EditText) form.findViewById(R.id.edittext_password)).setText("secret1");
        // The lookup is inside the form, so this clicks the form's button_login and not the
        // entrance page's button with the same id.
        form.findViewById(R.id.button_login).performClick();

        AppRunner.until(MainActivity.class, 3000);
        // Sign-in counts as done when the session's user uid equals the Store's uid for that name.
        assertEquals(Store.get().userByName("alice").uid, HbSessionContext.getInstance().getUserMe().getUid());
    }

    @Test
    public void signUpCreatesTheAccountAndSignsItIn() {
        LoginActivity login = openLogin();
        // State 2 is the sign-up form.
        View form = turnTo(login, R.id.button_signup, 2);

        ((EditText) form.findViewById(R.id.edittext_username)).setText("bob@example.org");
        ((EditText) form.findViewById(R.id.edittext_display_name)).setText("bob");
        ((EditText) form.findViewById(R.id.edittext_password)).setText("secret2");
        // This sign-up creates the account and signs it in without a separate login step.
        form.findViewById(R.id.button_signup).performClick();

        AppRunner.until(MainActivity.class, 5000);
        // The new account is looked up by its display name, and its email must hold the text typed
        // in the username field.
        Store.UserRecord bob = Store.get().userByName("bob");
        assertEquals("bob@example.org", bob.email);
        assertEquals(bob.uid, HbSessionContext.getInstance().getUserMe().getUid());
    }

    @Test
    public void resetPasswordMailsAKnownAddressAndRefusesAnUnknownOne() {
        // The email is set on the record that addUser returns, after the user is created.
        Store.get().addUser("alice", "secret1", "44", "7700900123").email = "alice@example.org";
        AppRunner.startFromLauncher();
        AppRunner.until(ExternalActivity.class, 6000);
        // The reset screen is built directly once the signed-out start has reached
        // ExternalActivity.
        ForgetPWActivity reset = (ForgetPWActivity) AppRunner.build(
                new Intent(RuntimeEnvironment.getApplication(), ForgetPWActivity.class));
        EditText email = reset.findViewById(R.id.et_email);
        View send = reset.findViewById(R.id.btn_resetpw);
        AppRunner.snapshot(reset, "ForgetPW");
        // Both the field and the button must have a measured size, which rules out a zero-size
        // layout.
        assertTrue(email.getWidth() > 0 && send.getWidth() > 0 && send.getHeight() > 0);

        // nobody has this address: said so, nothing is sent
        email.setText("nobody@example.org");
        send.performClick();
        AppRunner.waitFor(500);
        // An address that no user has gives the error_email toast, and no reset item is stored.
        assertEquals(reset.getString(R.string.error_email), ShadowToast.getTextOfLatestToast());
        assertTrue(Store.get().itemsOfKind(WebApi.KIND_PASSWORD_RESET).isEmpty());

        // alice's: the reset is mailed to her and the screen says so
        email.setText("alice@example.org");
        send.performClick();
        AppRunner.waitFor(800);
        // Exactly one reset item must be stored under the matching user's uid.
        assertEquals(1, Store.get().items(WebApi.KIND_PASSWORD_RESET,
                Store.get().userByName("alice").uid).size());
        // The confirmation dialog quotes the address the reset was sent to.
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        android.widget.TextView said = ShadowAlertDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("We have sent a password reset link to alice@example.org. Check your inbox to set"
                + " a new password.", said.getText().toString());
    }

    @Test
    public void guideMarksTheCurrentPageAndSkipOpensLogin() {
        // The guide is built directly, with no start or sign-in first.
        LeadActivity lead = (LeadActivity) AppRunner.build(new Intent(RuntimeEnvironment.getApplication(), LeadActivity.class));
        android.view.ViewGroup dots = lead.findViewById(R.id.lead_tag_layout);
        // At start, the dot of page 0 is disabled and the next dot is enabled.
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());

        // Selecting page 2 moves the disabled mark, so dot 0 turns enabled and dot 2 disabled.
        lead.onPageSelected(2);
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(2).isEnabled());

        // Skipping opens LoginActivity and finishes the guide.
        lead.findViewById(R.id.lead_skip_layout).performClick();
        AppRunner.until(LoginActivity.class, 2000);
        assertTrue(lead.isFinishing());
    }

    @Test
    public void notifySettingsShowAndChangeTheStoredChoices() {
        // The values are written before the screen is built, and commit writes them at once. With
        // notify true and noice false, the status is expected to read notify_setting_on_novibrate.
        SharedPreferences preferences = WtSharedPreferences.getSharedPreferences(RuntimeEnvironment.getApplication());
        preferences.edit().putBoolean("notify", true).putBoolean("noice", false)
                .putBoolean("notify_watch", false).commit();
        SettingNotifyActivity screen = (SettingNotifyActivity) AppRunner.build(
                new Intent(RuntimeEnvironment.getApplication(), SettingNotifyActivity.class));
        TextView status = screen.findViewById(R.id.text_notify_status);
        assertEquals(screen.getString(R.string.notify_setting_on_novibrate), status.getText().toString());
        // No key is seeded for the my-task box, yet it is expected checked. The watch box follows
        // the false value of notify_watch.
        assertTrue(((CheckBox) screen.findViewById(R.id.checkbox_mytask)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.checkbox_watch)).isChecked());

        ((CheckBox) screen.findViewById(R.id.checkbox_comment)).performClick();
        // Tapping the comment box stores false under notify_comment. Reading with a default of
        // true makes a missing key fail this check.
        assertFalse(preferences.getBoolean("notify_comment", true));

        screen.findViewById(R.id.layout_notify).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog marks the current mode, on without vibration, as selected.
        assertTrue(dialog.findViewById(R.id.notify_setting_on_novibrate).isSelected());
        // Choosing off writes false to notify and updates the status line on the screen.
        dialog.findViewById(R.id.notify_setting_off).performClick();
        assertFalse(preferences.getBoolean("notify", true));
        assertEquals(screen.getString(R.string.notify_setting_off), status.getText().toString());
    }
}
