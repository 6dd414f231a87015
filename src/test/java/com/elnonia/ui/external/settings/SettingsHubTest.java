/*
 * Walks through the rows of SettingsActivity in one signed-in session and checks both what each
 * row shows and what it changes. The rows covered are the resident toggle label and notification
 * count, the account screen's phone and unbound fields, notification settings kept both in the
 * Store and in WtSharedPreferences, quiet hours set through two time pickers, the help page, the
 * rating intent, the roadmap board intent and the language switch. The steps run in a fixed order
 * because several read the next started activity from one shared Robolectric queue, and each
 * screen is finished before the next row opens.
 */
package com.elnonia.ui.external.settings;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.base.WtSharedPreferences;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.elnonia.ui.uipublic.WebViewActivity;
import com.solrevia.standin.Store;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

    @Before
    public void setUp() {
        AppState.reset();
        Store.get().addUser("hank", "secret1", "44", "7700900111");
    }

    @Test
    public void settingsRowsShowAndChangeWhatTheyName() {
        MainActivity main = AppState.signInFromLauncher("hank", "secret1");
        String uid = HbSessionContext.getInstance().getUserMe().getUid();
        main.onClickSubMenu(R.id.actionbar_settings);
        SettingsActivity settings = AppRunner.until(SettingsActivity.class, 2000);
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());

        // resident notification: on by default; off, then on again (shown in the status bar)
        TextView resident = settings.findViewById(R.id.tv_resident);
        // The toggle label alternates between ongoing_open and ongoing_close. Two clicks bring it
        // back to the start, and exactly one notification is posted afterwards.
        assertEquals(settings.getString(R.string.ongoing_open), resident.getText().toString());
        resident.performClick();
        assertEquals(settings.getString(R.string.ongoing_close), resident.getText().toString());
        resident.performClick();
        assertEquals(settings.getString(R.string.ongoing_open), resident.getText().toString());
        NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // account management: phone, no e-mail, WeChat not bound
        settings.onClickAccount(null);
        AccountManagementActivity account = AppRunner.until(AccountManagementActivity.class, 2000);
        // The 200 ms wait lets the account screen fill its fields before they are read.
        AppRunner.waitFor(200);
        String notBound = account.getString(R.string.not_bound);
        assertEquals("7700900111", ((TextView) account.findViewById(R.id.tv_phone1)).getText().toString());
        assertEquals(notBound, ((TextView) account.findViewById(R.id.tv_mail1)).getText().toString());
        assertEquals(notBound, ((TextView) account.findViewById(R.id.tv_weixin1)).getText().toString());
        account.finish();

        // notification settings: silent mode, no preview (kept by the server)
        settings.onClickNotify(null);
        SettingsNotifyActivity notify = AppRunner.until(SettingsNotifyActivity.class, 2000);
        notify.findViewById(R.id.layout_msgs).performClick();
        // idle runs pending main-loop work so the push-mode dialog is showing before
        // ShadowDialog.getLatestDialog is asked for it.
        AppRunner.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_push_silence).performClick();
        assertEquals(notify.getString(R.string.msg_push_silence),
                ((TextView) notify.findViewById(R.id.tv_push)).getText().toString());
        ((CheckBox) notify.findViewById(R.id.cb_show_info)).performClick();
        AppRunner.waitFor(200);
        // Unticking the preview box is checked in two places: the Store's per-user flag and the
        // local notify_show_info preference. That preference defaults to true here, so false can
        // only come from a write.
        assertFalse(Store.get().showsPreviewText(uid));
        assertFalse(WtSharedPreferences.getSharedPreferences(notify).getBoolean("notify_show_info", true));
        // quiet hours: two time pickers, start then end
        TextView quiet = notify.findViewById(R.id.tv_push_no_time);
        // 22:00-07:00 is what shows before any choice. The two pickers then replace the start and
        // the end, and getNoPushTime must return the same string. In both values here the end is
        // earlier than the start.
        assertEquals("22:00-07:00", quiet.getText().toString());
        notify.findViewById(R.id.layout_no_push).performClick();
        AppRunner.idle();
        // The start time is confirmed first, and the end picker is then found again under the same
        // dialog_time tag.
        pickTime(notify, 23, 30);
        pickTime(notify, 6, 45);
        assertEquals("23:30-06:45", quiet.getText().toString());
        assertEquals("23:30-06:45", WtSharedPreferences.getNoPushTime(notify));
        notify.finish();

        // help opens the help page; rate opens the store's page of the app
        settings.onClickHelp(null);
        WebViewActivity help = AppRunner.until(WebViewActivity.class, 2000);
        assertEquals("https://my.app.example/help", help.getIntent().getStringExtra("url"));
        help.finish();
        settings.onClickEvaluate(null);
        // Rating does two things: it starts a market URI carrying the app's package id, and it
        // sets the evaluated preference.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.elnonia", market.getDataString());
        assertTrue(WtSharedPreferences.getSharedPreferences(settings).getBoolean("evaluated", false));

        // the roadmap board (the board screen itself is the task board's job)
        settings.onClickRoadMap(null);
        Intent board = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProjectTaskBoardActivity.class.getName(), board.getComponent().getClassName());
        // The board intent is only read, not run, so the roadmap's project id is checked only as
        // an extra.
        assertEquals("142c1ba50d985b", board.getStringExtra("projectId"));

        // language: English, kept, and the main screen opens again in it
        settings.onClickLanguage(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_english).performClick();
        // Choosing English brings up MainActivity again, stores "english" under the language key,
        // and switches the locale in the settings activity's own resource configuration.
        AppRunner.until(MainActivity.class, 2000);
        assertEquals("english", WtSharedPreferences.getSharedPreferences(settings).getString("language", ""));
        assertEquals(Locale.ENGLISH, settings.getResources().getConfiguration().locale);
    }

    /** Sets the time on the open time picker, as a person turning its dial, and confirms it. */
    private static void pickTime(Activity activity, int hour, int minute) {
        // The picker is a DialogFragment found by its dialog_time tag. setTime on its
        // RadialPickerLayout sets the hour and minute as turning the dial would, and the library's
        // OK button confirms the choice.
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog_time");
        View view = picker.getView();
        ((RadialPickerLayout) view.findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker))
                .setTime(new Timepoint(hour, minute));
        view.findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        // idle lets the confirm callback, and any dialog it opens, run before the caller
        // continues.
        AppRunner.idle();
    }
}
