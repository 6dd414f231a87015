/*
 * Walks through the account, settings, sign-in, profile and board screens as a signed-in user
 * would. Each test seeds users, teams, projects and tasks in the Store and the project, list, task
 * and team managers, then signs in through AppState. Navigation goes through tap, which turns a
 * label into the clickable view around it, or through performClick on known ids, and each new
 * screen is awaited with AppRunner.until. Every checkpoint calls one of three shows overloads,
 * which all end in the View version: it lets AppRunner run pending work, writes a snapshot named
 * for the checkpoint and asserts that no listed id is unseen. Screens reached only from the
 * manifest are built directly from intents.
 */
package com.elnonia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ProjectSteps;
import com.elnonia.R;
import com.elnonia.core.base.WtSharedPreferences;
import com.elnonia.ViewFinder;
import com.elnonia.ui.activity.ActivityActivity;
import com.elnonia.ui.external.ApplyToProActivity;
import com.elnonia.ui.external.ExternalActivity;
import com.elnonia.ui.external.FeedbackActivity;
import com.elnonia.ui.external.ForgetPWActivity;
import com.elnonia.ui.external.LeadActivity;
import com.elnonia.ui.external.LoginActivity;
import com.elnonia.ui.external.SelectCountryActivity;
import com.elnonia.ui.external.SettingsSecurityActivity;
import com.elnonia.ui.external.SignUpByPhoneNumberActivity;
import com.elnonia.ui.external.SigninActivity;
import com.elnonia.ui.external.UpgradeToProActivity;
import com.elnonia.ui.external.UserActivity;
import com.elnonia.ui.external.UserInfoActivity;
import com.elnonia.ui.external.settings.AboutActivity;
import com.elnonia.ui.external.settings.AccountManagementActivity;
import com.elnonia.ui.external.settings.SettingsActivity;
import com.elnonia.ui.external.settings.SettingsNotifyActivity;
import com.elnonia.ui.external.settings.SupportAndFeedbackActivity;
import com.elnonia.ui.fragments.UserFragment;
import com.elnonia.ui.gesturecode.GestureSetupActivity;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.profile.MyProfileActivity;
import com.elnonia.ui.profile.ProfileActivity;
import com.elnonia.ui.project.ProjectApplicationActivity;
import com.elnonia.ui.skin.ChangeSkinActivity;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.elnonia.ui.uitest.TestProjectMethodsActivity;
import com.solrevia.core.project.ProjectManagerStandIn;
import com.solrevia.core.project.Seed;
import com.solrevia.core.task.ListManagerStandIn;
import com.solrevia.core.task.TaskManagerStandIn;
import com.solrevia.core.team.TeamManagerStandIn;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account, settings, sign-in and profile screens as a person sees them: each is drawn into
 * target/screens-account/, and each control that its code wires shows with a size, with its
 * label where it has one.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLayoutsTest {

    @Before
    public void setUp() {
        // Each test starts from a reset AppState and then seeds only what it needs.
        AppState.reset();
    }

    @Test
    public void settingsAndTheScreensTheyOpen() {
        // hank exists only in the Store; signing in from the launcher returns the MainActivity
        // whose sub-menu opens settings.
        Store.get().addUser("hank", "secret1", "44", "7700900111");
        MainActivity main = AppState.signInFromLauncher("hank", "secret1");
        main.onClickSubMenu(R.id.actionbar_settings);
        // until waits up to 2000 ms for the started activity; every later tap in this test goes
        // through this same settings screen while the child screens open on top of it.
        SettingsActivity settings = AppRunner.until(SettingsActivity.class, 2000);
        // Mixes view ids and string ids: a string id passes when a view showing that text has a
        // width and a height.
        shows(settings, "settings", R.string.setting, R.id.tv_version, R.id.tv_resident, R.id.tv_ring,
                R.string.resident, R.string.ring, R.string.account_management,
                R.string.settings_security, R.string.settingnotify, R.string.settings_change_skin,
                R.string.settings_language, R.string.help, R.string.setting_support_feedback,
                R.string.rate, R.string.aboutus, R.string.roadmap, R.string.share,
                R.string.setting_logout);

        tap(settings, R.string.aboutus);
        AboutActivity about = AppRunner.until(AboutActivity.class, 2000);
        shows(about, "about", R.string.aboutus, R.id.tv_version, R.id.check_new_version,
                R.id.quick_start, R.id.layout_web, R.id.layout_blog, R.id.layout_club);
        // The beta check row must be hidden, so it is checked for GONE rather than listed in
        // shows, which requires a size.
        assertEquals(View.GONE, about.findViewById(R.id.check_new_beta_version).getVisibility());

        tap(settings, R.string.account_management);
        AccountManagementActivity account = AppRunner.until(AccountManagementActivity.class, 2000);
        // The extra 200 ms gives the account screen time after it starts before its email, phone
        // and WeChat rows are measured.
        AppRunner.waitFor(200);
        shows(account, "account", R.string.account_management, R.id.layout_email, R.id.tv_mail1,
                R.id.layout_phone, R.id.tv_phone1, R.id.layout_weixin, R.id.tv_weixin1);
        // Tapping the WeChat row opens a dialog, checked as the latest dialog rather than through
        // the activity's window.
        account.findViewById(R.id.layout_weixin).performClick();
        shows(ShadowDialog.getLatestDialog(), "account-wechat", R.id.et_title, R.id.btn1, R.id.btn2);

        // The security entry leads to the gesture setup screen, so SettingsSecurityActivity is
        // built directly from its intent below.
        tap(settings, R.string.settings_security);
        shows(AppRunner.until(GestureSetupActivity.class, 2000), "gesture-setup",
                R.id.set_locker_info, R.id.show_point_view, R.id.gesture_locker);
        // the older security screen: only the manifest names it
        shows(AppRunner.build(new Intent(settings, SettingsSecurityActivity.class)), "security",
                R.string.settings_security, R.id.layout_ongoing, R.id.tv_ongoing);

        // one kind of notification off: its box shows unticked
        WtSharedPreferences.getSharedPreferences(settings).edit().putBoolean("notify_watch", false).commit();
        tap(settings, R.string.settingnotify);
        SettingsNotifyActivity notify = AppRunner.until(SettingsNotifyActivity.class, 2000);
        shows(notify, "notify", R.string.settingnotify, R.id.layout_msgs, R.id.tv_push, R.id.cb_mytask,
                R.id.cb_watch, R.id.cb_me, R.id.cb_comment, R.id.cb_show_info, R.id.layout_no_push,
                R.id.tv_push_no_time);
        // The message row opens the push mode dialog, where the normal mode's image is expected to
        // be the selected one.
        notify.findViewById(R.id.layout_msgs).performClick();
        Dialog modes = ShadowDialog.getLatestDialog();
        shows(modes, "notify-modes", R.id.layout_push_normal, R.id.img_push_normal,
                R.id.layout_push_silence, R.id.img_push_silence, R.id.layout_push_no, R.id.img_push_no);
        assertTrue(modes.findViewById(R.id.img_push_normal).isSelected());
        // the older notification screen looks into its sections' containers
        shows(AppRunner.build(new Intent(settings, com.elnonia.ui.external.SettingsNotifyActivity.class)),
                "notify-old", R.string.push_mode, R.string.push_type, R.string.push_info,
                R.string.nobother, R.id.layout_msgs, R.id.cb_mytask, R.id.cb_show_info, R.id.layout_no_push);

        tap(settings, R.string.setting_support_feedback);
        SupportAndFeedbackActivity support = AppRunner.until(SupportAndFeedbackActivity.class, 2000);
        shows(support, "support", R.string.setting_support_feedback, R.id.layout_feedback,
                R.id.layout_support_qq, R.id.layout_support_phone, R.id.layout_support_email,
                R.id.layout_support_commerce);
        // Feedback is reached from the support screen, not from settings.
        support.findViewById(R.id.layout_feedback).performClick();
        shows(AppRunner.until(FeedbackActivity.class, 2000), "feedback", R.string.feedback,
                R.id.btn_cancel, R.id.img_head, R.id.tv_name, R.id.et_feedback, R.id.btn_feedback);
        // A second SupportAndFeedbackActivity, in the external package, named in full to tell it
        // from the imported one.
        shows(AppRunner.build(new Intent(settings,
                com.elnonia.ui.external.SupportAndFeedbackActivity.class)), "support-old",
                R.string.settings_support, R.id.layout_help, R.id.layout_feedback);

        tap(settings, R.string.settings_change_skin);
        shows(AppRunner.until(ChangeSkinActivity.class, 2000), "skin", R.id.img1, R.id.btn1, R.id.btn6);

        tap(settings, R.string.settings_language);
        // Language opens a dialog, not an activity; it is dismissed so it is no longer the one
        // that is showing when share is tapped.
        shows(ShadowDialog.getLatestDialog(), "language", R.id.layout_chinese, R.id.img1,
                R.id.layout_english, R.id.img2);
        ShadowDialog.getLatestDialog().dismiss();

        tap(settings, R.string.share);
        // Share opens a PopupWindow, found through the application's shadow; its content view goes
        // straight to the View overload of shows, since a popup has no activity or dialog to pass.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shows(share.getContentView(), "share", R.id.share_timeline, R.id.tv_timeline,
                R.id.share_friends, R.id.share_email, R.id.tv_email);
    }

    @Test
    public void myInfoUpgradeAndTheOlderMeScreen() {
        // erin belongs to a team named Growers, the text the older me screen is checked for at the
        // end.
        String erin = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
        TeamManagerStandIn.addTeam("Growers", erin);
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        // myPage brings up the user's own page in the main screen; its header opens
        // UserInfoActivity.
        View me = ProjectSteps.myPage(main);
        me.findViewById(R.id.ll_header).performClick();
        UserInfoActivity info = AppRunner.until(UserInfoActivity.class, 2000);
        shows(info, "user-info", R.string.userInfo, R.id.layout_head, R.id.img_head, R.id.layout_name,
                R.id.tv_name, R.id.layout_desc, R.id.tv_dec);
        info.findViewById(R.id.layout_head).performClick();
        shows(ShadowDialog.getLatestDialog(), "user-info-avatar", R.id.btn1, R.id.btn2);

        // The upgrade action is delivered to each UserFragment found, with a RoboMenuItem carrying
        // the action bar item's id.
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof UserFragment) {
                fragment.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_upgrade));
            }
        }
        UpgradeToProActivity upgrade = AppRunner.until(UpgradeToProActivity.class, 2000);
        shows(upgrade, "upgrade", R.string.upgrade_to_pro, R.id.image_pro, R.id.btn_download,
                R.id.btn_custom, R.id.btn_more);
        upgrade.findViewById(R.id.btn_custom).performClick();
        shows(AppRunner.until(ApplyToProActivity.class, 2000), "apply",
                R.string.contact_customer_specialist, R.id.et_1, R.id.et_2, R.id.et_3, R.id.et_4,
                R.id.btn_signup);

        // the older "me" screen (only the manifest names it): me, my teams and the entries
        Activity older = AppRunner.build(new Intent(main, UserActivity.class));
        // Waits 300 ms after building the older screen before its team row is looked for.
        AppRunner.waitFor(300);
        shows(older, "me-old", R.id.img_head, R.id.tv_displayname, R.string.team, R.string.new_team,
                R.string.feed);
        assertNotNull(ViewFinder.withText(older.getWindow().getDecorView(), "Growers"));
    }

    @Test
    public void aMembersProfileItsStatisticsTasksAndFeed() {
        // Seed.Growers sets up the team; the test takes gina's uid and a Garden project from it
        // and signs in later as erin.
        Seed.Growers growers = new Seed.Growers();
        String gina = growers.gina;
        ProjectManagerStandIn.Record project = growers.project("Garden");
        // The task goes into the project's first list with gina as its owner argument; she is then
        // added as a subscriber and comments, which gives her profile a task and a feed entry.
        String listId = ListManagerStandIn.listsOfProject(project.projectId).get(0).getListId();
        String sow = TaskManagerStandIn.addTask(project.projectId, listId, "Sow beans", gina).getTaskId();
        Store.get().<Store.TaskRecord>record(Store.KIND_TASK, sow).subscribers.add(gina);
        new com.elnonia.OtherUser(gina).comment(sow, project.projectId, "Beans are up");

        // Signs in as erin, opens Garden's info and then its members list, where gina's row leads
        // to her profile.
        ProjectApplicationActivity members = ProjectSteps.openMembers(
                ProjectSteps.openInfo("erin", "secret1", "Garden"));
        ViewFinder.tapListRow(ViewFinder.withText(members.getWindow().getDecorView(), "gina"));
        ProfileActivity profile = AppRunner.until(ProfileActivity.class, 2000);
        AppRunner.waitFor(200);
        shows(profile, "profile", R.string.task, R.string.project_statistics, R.string.add_task,
                R.string.feed);

        tap(profile, R.string.project_statistics);
        // Waits a full second before the statistics dialog is checked for both progress views, the
        // counts and their labels.
        AppRunner.waitFor(1000);
        shows(ShadowDialog.getLatestDialog(), "profile-statistics", R.id.progress1, R.id.progress2,
                R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.string.label_all_task, R.string.stat_undone,
                R.string.old_done, R.string.stat_overdue, R.string.stat_done_rate);
        ShadowDialog.getLatestDialog().dismiss();

        tap(profile, R.string.task);
        AppRunner.waitFor(500);
        // tasks is the container the task label fills; its position anchors the layout checks
        // below.
        View tasks = profile.findViewById(R.id.layout_container);
        shows(profile, "profile-tasks", R.id.rv, R.id.cb_complete);
        // the overlay's title bar is at its top, above its list
        int[] bar = new int[2];
        int[] first = new int[2];
        tasks.findViewById(R.id.toolbar).getLocationInWindow(bar);
        ViewFinder.withText(tasks, "Sow beans").getLocationInWindow(first);
        int[] top = new int[2];
        tasks.getLocationInWindow(top);
        assertEquals(top[1], bar[1]);
        assertTrue(first[1] >= bar[1] + tasks.findViewById(R.id.toolbar).getHeight());
        // Back is pressed to leave the task view, and 500 ms pass before the feed label is tapped.
        profile.onBackPressed();
        AppRunner.waitFor(500);

        tap(profile, R.string.feed);
        ActivityActivity feed = AppRunner.until(ActivityActivity.class, 2000);
        AppRunner.waitFor(300);
        // The feed screen is snapshotted with no ids; only its Beans are up row is checked for
        // views.
        shows(feed, "profile-feed");
        shows(ViewFinder.listRow(ViewFinder.withText(feed.getWindow().getDecorView(), "Beans are up")),
                "profile-feed-row", R.id.img_head, R.id.tv_name, R.id.tv_desc, R.id.tv_title, R.id.tv_content,
                R.id.tv_date);

        // the older tabbed profile (its teams come back after its pages are laid out, as over a
        // network): its tasks and overview pages
        MyProfileActivity tabs = (MyProfileActivity) AppState.buildWithLateReplies(
                new Intent(profile, MyProfileActivity.class).putExtra("uid", gina));
        // Page 1 of the pager holds the tasks and page 2 the overview; each switch waits 300 ms
        // before the snapshot.
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        AppRunner.waitFor(300);
        shows(tabs, "profile-old-tasks");
        shows(ViewFinder.listRow(ViewFinder.withText(pager, "Sow beans")), "profile-old-task-row",
                R.id.cb_complete, R.id.tv_title);
        pager.setCurrentItem(2);
        AppRunner.waitFor(300);
        shows(tabs, "profile-old-overview", R.id.img_head, R.id.tv_displayname, R.id.indicator,
                R.id.progress1, R.id.progress2, R.id.tv1, R.id.tv2, R.id.tv3, R.string.stat_undone);
    }

    @Test
    public void signInSignUpAndTheOlderEntranceScreens() {
        // Starts the app from the launcher with no one signed in; the welcome screen is followed
        // by ExternalActivity, awaited for up to 6000 ms.
        Activity welcome = AppRunner.startFromLauncher();
        shows(welcome, "welcome", R.string.app_name);
        ExternalActivity landing = AppRunner.until(ExternalActivity.class, 6000);
        shows(landing, "landing", R.id.viewflow, R.id.btn_login, R.id.btn_signup);
        landing.findViewById(R.id.btn_login).performClick();
        shows(AppRunner.until(SigninActivity.class, 2000), "signin", R.id.btn_cancel, R.id.tv_title,
                R.id.et_username, R.id.et_password, R.id.btn_login, R.id.btn_forgetpw,
                R.id.tv_weixin_sign_in);
        // The landing screen is still held after sign-in opened, so its sign-up button is clicked
        // on it directly.
        landing.findViewById(R.id.btn_signup).performClick();
        SignUpByPhoneNumberActivity phone = AppRunner.until(SignUpByPhoneNumberActivity.class, 2000);
        shows(phone, "signup-phone", R.id.btn_cancel, R.id.tv_title, R.id.tv_country,
                R.id.et_phone_number, R.id.btn_send_access_code, R.id.et_access, R.id.btn_signup);
        phone.findViewById(R.id.tv_country).performClick();
        SelectCountryActivity countries = AppRunner.until(SelectCountryActivity.class, 2000);
        // Waits 300 ms for the country list to fill before its rows are checked.
        AppRunner.waitFor(300);
        shows(countries, "countries", R.id.rv, R.id.tv1, R.id.tv2);

        // screens that only the manifest names
        shows(AppRunner.build(new Intent(landing, ForgetPWActivity.class)), "forget-password",
                R.string.resetpw, R.id.btn_cancel, R.id.et_email, R.id.btn_resetpw);
        shows(AppRunner.build(new Intent(landing, LeadActivity.class)), "lead",
                R.id.lead_scroll_layout, R.id.lead_tag_layout, R.id.lead_skip_layout);
        // TestProjectMethodsActivity is checked only for its single test view.
        shows(AppRunner.build(new Intent(landing, TestProjectMethodsActivity.class)), "test", R.id.test);
        LoginActivity login = (LoginActivity) AppRunner.build(new Intent(landing, LoginActivity.class));
        shows(login, "login-old", R.id.viewflow, R.id.button_login, R.id.button_signup);
    }

    @Test
    public void taskRowsOnTheBoardAndTheProjectsLongPressDialog() {
        String erin = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
        ProjectManagerStandIn.Record project = ProjectManagerStandIn.addProject("-1", "Garden", erin);
        String listId = ListManagerStandIn.listsOfProject(project.projectId).get(0).getListId();
        String dig = TaskManagerStandIn.addTask(project.projectId, listId, "Dig beds", erin).getTaskId();
        Store.TaskRecord record = Store.get().record(Store.KIND_TASK, dig);
        // Due three days ahead: 3 * 24 * 3600 gives 259200 seconds, and the 1000L makes the
        // product a long, 259200000 ms. With the description and lock flag, this gives the board
        // row its date, description and lock views.
        record.due = System.currentTimeMillis() + 3 * 24 * 3600 * 1000L;
        record.description = "Two spits deep";
        record.locked = true;

        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Page 1 of the main pager shows the projects, where Garden's row is long-pressed after
        // 400 ms.
        AppRunner.waitFor(400);
        // longClickable turns the Garden text's view into the view that takes the long press.
        ViewFinder.longClickable(ViewFinder.withText(main.getWindow().getDecorView(), "Garden"))
                .performLongClick();
        shows(ShadowDialog.getLatestDialog(), "projects-longpress", R.id.tv_content);
        ShadowDialog.getLatestDialog().dismiss();

        ProjectTaskBoardActivity board = ProjectSteps.openBoard(main, "Garden");
        shows(board, "board");
        shows(ViewFinder.listRow(ViewFinder.withText(board.getWindow().getDecorView(), "Dig beds")),
                "board-row", R.id.cb_complete, R.id.tv_title, R.id.layout_date, R.id.btn_date_, R.id.btn_date,
                R.id.layout_desc, R.id.layout_lock, R.id.line);
    }

    /** Taps the row that shows this label, as a person's finger on it. */
    private static void tap(Activity activity, int label) {
        // clickable turns the label's text view into the view that takes the click, so labels
        // inside rows can be tapped.
        ViewFinder.clickable(ViewFinder.withText(activity.getWindow().getDecorView(),
                activity.getString(label))).performClick();
    }

    private static void shows(Activity activity, String name, int... ids) {
        // An Activity and a Dialog both reduce to their window's decor view.
        shows(activity.getWindow().getDecorView(), name, ids);
    }

    private static void shows(Dialog dialog, String name, int... ids) {
        shows(dialog.getWindow().getDecorView(), name, ids);
    }

    /**
     * Draws the window into target/screens-account/NAME.png, then checks that each view id and
     * each label (a string id: a text shown on the window) shows with a width and a height.
     */
    private static void shows(View root, String name, int... ids) {
        // Pending work runs before the snapshot, so the picture and the check see the same settled
        // layout.
        AppRunner.idle();
        AppRunner.snapshot(root, "screens-account", name);
        // The checkpoint name is the failure message; unseen gives the ids with no size, so a
        // failure lists which ones.
        assertEquals(name, Collections.emptyList(), ViewFinder.unseen(root, ids));
    }
}
