/*
 * Walks the phone sign-up path from the landing page. The user picks a country in
 * SelectCountryActivity, requests an SMS code, signs up with it, then sets a name and password in
 * SignupActivity until MainActivity opens. A seeded account already holds one number under prefix
 * 61, which lets the refusal of a used number be shown. The sent code is read back from the
 * Robolectric log under the tag sms.
 */
package com.elnonia.ui.external;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpByPhoneTest {

    @Before
    public void setUp() {
        AppState.reset();
        // This number is the one the first code request below must refuse.
        Store.get().addUser("carol", "secret1", "61", "412000111");
    }

    @Test
    public void signUpWithCountryCodeAndSmsCodeOpensMainScreen() {
        AppRunner.startFromLauncher();
        ExternalActivity landing = AppRunner.until(ExternalActivity.class, 6000);
        landing.findViewById(R.id.btn_signup).performClick();
        SignUpByPhoneNumberActivity phone = AppRunner.until(SignUpByPhoneNumberActivity.class, 2000);

        // the country comes back from the country list
        phone.findViewById(R.id.tv_country).performClick();
        SelectCountryActivity countries = AppRunner.until(SelectCountryActivity.class, 2000);
        // The country row is found by its text anywhere in the window, and the click is made on
        // its list row.
        click(find(countries.getWindow().getDecorView(), "Australia"));
        assertTrue(countries.isFinishing());
        // The country list's result is passed back by hand, because Robolectric does not deliver
        // it on its own.
        shadowOf(phone).receiveResult(countries.getIntent(), shadowOf(countries).getResultCode(),
                shadowOf(countries).getResultIntent());
        TextView country = phone.findViewById(R.id.tv_country);
        // The country label joins the country name and its dialling prefix.
        assertEquals("Australia +61", country.getText().toString());

        // a number already used is refused
        EditText number = phone.findViewById(R.id.et_phone_number);
        EditText code = phone.findViewById(R.id.et_access);
        number.setText("412000111");
        phone.findViewById(R.id.btn_send_access_code).performClick();
        AppRunner.waitFor(100);
        // The number of the seeded account is refused with the phone_number_has_been_used toast.
        assertEquals(phone.getString(R.string.phone_number_has_been_used), ShadowToast.getTextOfLatestToast());

        // a new number gets a code; a wrong code fails
        ProjectUtil.mToast = null;
        number.setText("412345678");
        phone.findViewById(R.id.btn_send_access_code).performClick();
        AppRunner.waitFor(100);
        // Once a code has been sent, the number field is locked.
        assertFalse(number.isEnabled());
        String sent = smsCode();
        // The wrong code is derived from the sent one so it can never match: a sent 0000 gives
        // 1111, and any other code gives 0000.
        code.setText(sent.equals("0000") ? "1111" : "0000");
        phone.findViewById(R.id.btn_signup).performClick();
        AppRunner.waitFor(100);
        assertEquals(phone.getString(R.string.access_code_not_match), ShadowToast.getTextOfLatestToast());

        // With the real code, the same button moves on to SignupActivity.
        code.setText(sent);
        phone.findViewById(R.id.btn_signup).performClick();
        SignupActivity signup = AppRunner.until(SignupActivity.class, 2000);
        ((EditText) signup.findViewById(R.id.et_username)).setText("dave");
        ((EditText) signup.findViewById(R.id.et_password)).setText("secret12");
        signup.findViewById(R.id.btn_login).performClick();
        AppRunner.until(MainActivity.class, 3000);

        Store.UserRecord dave = Store.get().userByName("dave");
        assertNotNull(dave);
        // The chosen prefix and the typed number are stored as separate fields.
        assertEquals("61", dave.prefix);
        assertEquals("412345678", dave.phoneNumber);
        assertEquals(dave.uid, HbSessionContext.getInstance().getUserMe().getUid());
    }

    /**
     * Takes the last log entry tagged sms and returns the digits after "code ". A message with
     * "code 4821" gives "4821". With no logs under the tag, the get call throws.
     */
    private static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("sms");
        Matcher m = Pattern.compile("code (\\d+)").matcher(logs.get(logs.size() - 1).msg);
        assertTrue(m.find());
        return m.group(1);
    }

    /**
     * A depth-first search that returns the first TextView, in child order, whose text matches
     * exactly. It returns null when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the row that holds the view, as a finger on the list would. */
    private static void click(View view) {
        assertNotNull(view);
        View row = view;
        ViewParent parent = row.getParent();
        // Climbs up to the ancestor just below a RecyclerView, which is the row. With no
        // RecyclerView above, it climbs to the topmost View.
        while (parent instanceof View && !(parent instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) parent;
            parent = row.getParent();
        }
        row.performClick();
        // Idling lets the click's effects, such as finishing the list, run before the asserts.
        AppRunner.idle();
    }
}
