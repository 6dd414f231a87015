/*
 * Drives feedback end to end in Robolectric. A signed-in user sends one message from the main
 * screen's menu and another from the settings support screen, and the test reads both back from
 * the Store under the user's uid. On the way, the support screen's rows are clicked in turn: one
 * copies a number to the clipboard, one starts a dial intent, and the two mail rows each start a
 * chooser that wraps a mailto intent. Each setUp resets AppState first, so the two feedback items
 * counted at the end can only come from this test.
 */
package com.elnonia.ui.external.settings;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.ui.external.FeedbackActivity;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void setUp() {
        // The reset comes before addUser, so the new account lands in an empty Store and the final
        // count of feedback items stays exact.
        AppState.reset();
        Store.get().addUser("kate", "secret1", "44", "7700900444");
    }

    @Test
    public void feedbackFromMainMenuAndSupportListReachesTheServer() {
        MainActivity main = AppState.signInFromLauncher("kate", "secret1");
        // The uid is read right after sign-in because it is the key for the Store lookup of the
        // feedback items at the end.
        String uid = HbSessionContext.getInstance().getUserMe().getUid();

        // from the main screen's "more" menu
        main.onClickSubMenu(R.id.actionbar_feedback);
        // The waits give the feedback view time to appear and the send time to finish before the
        // test touches views or reads the toast.
        AppRunner.waitFor(300);
        ((EditText) main.findViewById(R.id.et_feedback)).setText("Sync is slow");
        main.findViewById(R.id.btn_feedback).performClick();
        AppRunner.waitFor(1500);
        assertEquals(main.getString(R.string.success_addfeedback), ShadowToast.getTextOfLatestToast());

        // from settings, support and feedback
        main.onClickSubMenu(R.id.actionbar_settings);
        SettingsActivity settings = AppRunner.until(SettingsActivity.class, 2000);
        settings.onClickSupportFeedBack(null);
        SupportAndFeedbackActivity support = AppRunner.until(SupportAndFeedbackActivity.class, 2000);
        support.findViewById(R.id.layout_support_qq).performClick();
        ClipboardManager clipboard = (ClipboardManager) support.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("100000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        support.findViewById(R.id.layout_support_phone).performClick();
        // getNextStartedActivity pops from Robolectric's queue of started intents, so each click
        // here needs exactly one read, in click order.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // the mail rows open a mail to an address
        for (int row : new int[]{R.id.layout_support_email, R.id.layout_support_commerce}) {
            support.findViewById(row).performClick();
            Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The mail rows start a chooser, so the mailto intent is unwrapped from its
            // EXTRA_INTENT extra. The regex only checks for one @ and a lowercase last part after
            // a dot.
            Uri mail = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
            assertEquals("mailto", mail.getScheme());
            assertTrue(mail.getSchemeSpecificPart().matches("[^@ ]+@[^@ ]+\\.[a-z]+"));
        }
        support.findViewById(R.id.layout_feedback).performClick();
        FeedbackActivity feedback = AppRunner.until(FeedbackActivity.class, 2000);
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("Dark mode please");
        feedback.findViewById(R.id.btn_feedback).performClick();
        AppRunner.waitFor(1500);
        // After a successful send, FeedbackActivity closes itself, and isFinishing shows that.
        assertTrue(feedback.isFinishing());

        // Items come back in send order: the main-menu message first, then the one from
        // FeedbackActivity. The first desc shows that the client appends a tag with the app
        // version 1.0 to the typed text, and startsWith allows anything after that.
        List<Store.Item> kept = Store.get().items(Store.KIND_FEEDBACK, uid);
        assertEquals(2, kept.size());
        Store.Feedback first = (Store.Feedback) kept.get(0).value;
        assertEquals("kate", first.name);
        assertTrue(first.desc.startsWith("Sync is slow(来自Android客户端 1.0)"));
        assertTrue(((Store.Feedback) kept.get(1).value).desc.startsWith("Dark mode please"));
    }
}
