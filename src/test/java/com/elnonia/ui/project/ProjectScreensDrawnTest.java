/*
 * Signs seeded users in and walks the main pages, project info, member, team, calendar, board,
 * widget and older screens, passing each state to drawn with the ids that must show. setUp resets
 * state and builds the Growers seed, keeping erin, gina and the team. Each test seeds its own
 * projects, tasks or events, then reaches screens by clicks, menu actions, AppRunner.build or
 * delivered results. dialog and popup return the latest dialog or popup root, so each is called
 * right after the action that opens it.
 */
package com.elnonia.ui.project;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RemoteViewsService;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.OtherUser;
import com.elnonia.ProjectSteps;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.FragmentUtil;
import com.elnonia.ui.chat.AddChatActivity;
import com.elnonia.ui.chat.ChatActivity;
import com.elnonia.ui.chat.ChatInfoActivity;
import com.elnonia.ui.event.EventsActivity;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.main.SlidingMenuFragment;
import com.elnonia.ui.member.AddMemberActivity;
import com.elnonia.ui.member.AddMemberByMailActivity;
import com.elnonia.ui.member.AddMemberByQrCodeActivity;
import com.elnonia.ui.member.SelectMemberActivity;
import com.elnonia.ui.member.SetMemberRoleActivity;
import com.elnonia.ui.search.AddMemberSearchActivity;
import com.elnonia.ui.search.GlobalSearchActivity;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.elnonia.ui.team.CreateTeamActivity;
import com.elnonia.ui.team.TeamActivity;
import com.elnonia.ui.team.TeamMemberActivity;
import com.elnonia.ui.team.TeamSettingsActivity;
import com.elnonia.ui.widget.WTWidgetReceiver;
import com.elnonia.ui.widget.WTWidgetService;
import com.solrevia.core.calendar.EventSeeds;
import com.solrevia.core.project.ProjectManagerStandIn;
import com.solrevia.core.project.Seed;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManagerStandIn;
import com.solrevia.core.user.User;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The project, member and team screens as a person sees them: each is reached from the launcher,
 * drawn to target/screens-projects/, and each control that its code wires shows and measures
 * more than 0 px.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectScreensDrawnTest {
    /**
     * Uid of erin, the user every test signs in as with the password secret1.
     */
    private String mErin;
    /**
     * Uid of gina, who joins Apollo, assigns a task to erin and is picked as a member or chat
     * partner.
     */
    private String mGina;
    /**
     * Seed team Growers, whose id owns Garden in several tests and whose name is found in team
     * lists.
     */
    private Team mGrowers;

    @Before
    public void setUp() {
        // State is reset before the seed is built, so each test starts from only the Growers seed
        // plus its own additions.
        AppState.reset();
        Seed.Growers growers = new Seed.Growers();
        mErin = growers.erin;
        mGina = growers.gina;
        mGrowers = growers.team;
    }

    @Test
    public void mainPagesPopupsAndSearch() {
        // Garden is starred by erin so the starred strip on the projects page has an entry to
        // show.
        ProjectManagerStandIn.addProject("-1", "Garden", mErin).starredBy.add(mErin);
        String apollo = Seed.project("Apollo", mErin, mGina);
        Store.TaskRecord draft = Seed.task(apollo, Seed.list(apollo, "Todo"), "Draft", mGina);
        // Due now, so the task, and the event that starts at the same moment and ends 600000 ms
        // (ten minutes) later, fall on today.
        draft.due = System.currentTimeMillis();
        EventSeeds.addEvent(apollo, "Standup", draft.due, draft.due + 600000, 0, mErin);
        // gina assigning the draft to erin gives the messages page the assign_you_a_task notice
        // asserted later.
        new OtherUser(mGina).assign(draft.id, apollo, mErin);

        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(300);
        View window = main.getWindow().getDecorView();
        drawn("main-dashboard", window, R.id.toolbar, R.id.indicator, R.id.viewpager);
        ViewFinder.clickable(ViewFinder.withText(window, main.getString(R.string.dashboard_sort_tasks)))
                .performClick();
        // The sort popup opened from the dashboard label must show both sort options; priority is
        // then picked from the same popup.
        drawn("main-dashboard-sort", popup(), R.id.tv_sort_time, R.id.tv_sort_priority);
        popup().findViewById(R.id.tv_sort_priority).performClick();

        ViewPager pager = main.findViewById(R.id.viewpager);
        // Page 1 is expected to hold the starred projects strip and page 2 the message tabs, as
        // the following drawn calls check.
        pager.setCurrentItem(1);
        AppRunner.waitFor(300);
        drawn("main-projects", window, R.id.starred_projects_layout);
        assertNotNull(ViewFinder.withText(main.findViewById(R.id.starred_projects_layout), "Garden"));

        pager.setCurrentItem(2);
        AppRunner.waitFor(300);
        drawn("main-messages", window, R.id.layout_tab);
        assertNotNull(ViewFinder.withText(window, main.getString(R.string.assign_you_a_task)));
        // Tapping the unread filter label opens the popup of message types drawn next.
        ViewFinder.withText(window, main.getString(R.string.msg_unread)).performClick();
        drawn("main-messages-types", popup(), R.id.tv_msg_unread, R.id.tv_msg_pending, R.id.tv_msg_read);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.actionbar_search, 0);
        GlobalSearchActivity search = AppRunner.until(GlobalSearchActivity.class, 2000);
        ((EditText) search.findViewById(R.id.et_search)).setText("apo");
        AppRunner.waitFor(300);
        drawn("search", search.getWindow().getDecorView(), R.id.et_search, R.id.global_search_recyclerview);
        assertNotNull(ViewFinder.withText(search.getWindow().getDecorView(), "Apollo"));
    }

    @Test
    public void projectInfoItsDialogsPickersAndCopyForm() {
        ProjectManagerStandIn.addProject(mGrowers.getTeamId(), "Garden", mErin);
        ProjectInfoActivity info = ProjectSteps.openInfo("erin", "secret1", "Garden");
        View window = info.getWindow().getDecorView();
        // The info screen must show the logo, name, visibility, description, labels and members
        // rows, plus the tv_all link.
        drawn("info", window, R.id.toolbar, R.id.layout_project_logo, R.id.layout_project_name,
                R.id.layout_project_visibility, R.id.layout_project_description,
                R.id.layout_project_labels, R.id.tv_all, R.id.layout_members);

        // Tapping the name row opens a rename dialog with a title field.
        info.findViewById(R.id.layout_project_name).performClick();
        drawn("info-rename", dialog(), R.id.et_title);
        // Each dialog is dismissed after drawing, because dialog() asserts that the latest dialog
        // is still showing.
        ShadowDialog.getLatestDialog().dismiss();
        // Delete is reached through the clickable view around its localized label.
        ViewFinder.clickable(ViewFinder.withText(window, info.getString(R.string.project_delete))).performClick();
        drawn("info-delete", dialog(), R.id.tv_title, R.id.et_title);
        ShadowDialog.getLatestDialog().dismiss();

        info.findViewById(R.id.layout_project_visibility).performClick();
        // Visibility opens its own activity, which is finished so the test returns to the same
        // info screen.
        VisibilityActivity visibility = AppRunner.until(VisibilityActivity.class, 2000);
        drawn("visibility", visibility.getWindow().getDecorView(), R.id.btn_finish,
                R.id.layout_visibility_private, R.id.layout_visibility_public_team,
                R.id.layout_visibility_public_global, R.id.cb_complete_private,
                R.id.cb_complete_public_team, R.id.cb_complete_public_global);
        visibility.finish();

        info.findViewById(R.id.layout_project_logo).performClick();
        SelectProjectLogoActivity logo = AppRunner.until(SelectProjectLogoActivity.class, 2000);
        drawn("logo", logo.getWindow().getDecorView(), R.id.btn_finish, R.id.select_icon, R.id.select_bg);
        logo.finish();

        // Copy turns the info window into a copy form in place, and the form's ids are then looked
        // up on the info activity itself.
        ViewFinder.clickable(ViewFinder.withText(window, info.getString(R.string.project_copy))).performClick();
        AppRunner.waitFor(600);
        // Tapping the first option row must check cb_1 and leave cb_2 unchecked, so a row tap
        // affects only its own checkbox.
        info.findViewById(R.id.layout_cb1).performClick();
        drawn("info-copy", window, R.id.btn_cancel, R.id.btn_finish, R.id.et_title, R.id.layout_cb1,
                R.id.layout_cb2, R.id.layout_cb3, R.id.layout_cb4, R.id.cb_1, R.id.cb_2,
                R.id.layout_select_team, R.id.layout_select_visibility);
        assertTrue(((CheckBox) info.findViewById(R.id.cb_1)).isChecked());
        assertFalse(((CheckBox) info.findViewById(R.id.cb_2)).isChecked());
        info.findViewById(R.id.layout_select_team).performClick();
        SelectTeamsActivity teams = AppRunner.until(SelectTeamsActivity.class, 2000);
        drawn("copy-teams", teams.getWindow().getDecorView(), R.id.tv_title, R.id.btn_finish, R.id.lv);
        // The team picker for the copy must list the seed team Growers.
        assertNotNull(ViewFinder.withText(teams.findViewById(R.id.lv), "Growers"));
    }

    @Test
    public void addingAndManagingProjectMembers() {
        ProjectManagerStandIn.Record garden =
                ProjectManagerStandIn.addProject(mGrowers.getTeamId(), "Garden", mErin);
        // hal is added to Garden as a plain member, giving the member list a second person whose
        // role can be changed.
        String hal = Store.get().addUser("hal", "secret3", "44", "7700900777").uid;
        ProjectManagerStandIn.addMember(garden.projectId, hal, User.ROLE_MEMBER);
        ProjectInfoActivity info = ProjectSteps.openInfo("erin", "secret1", "Garden");
        ViewGroup tiles = info.findViewById(R.id.layout_members);
        // Clicks the head image of the second-to-last tile in the members strip, which must open
        // AddMemberActivity.
        tiles.getChildAt(tiles.getChildCount() - 2).findViewById(R.id.img_head).performClick();
        AddMemberActivity add = AppRunner.until(AddMemberActivity.class, 2000);
        drawn("add-member", add.getWindow().getDecorView(), R.id.toolbar, R.id.et_search,
                R.id.add_from_team, R.id.add_by_mail, R.id.add_from_qr, R.id.tv_name1);
        // The add screen's action bar title must be the add_project_member string.
        assertEquals(add.getString(R.string.add_project_member), add.getSupportActionBar().getTitle());

        add.findViewById(R.id.et_search).performClick();
        AddMemberSearchActivity search = AppRunner.until(AddMemberSearchActivity.class, 2000);
        ((EditText) search.findViewById(R.id.et_search)).setText("gin");
        drawn("add-member-search", search.getWindow().getDecorView(), R.id.et_search, R.id.search_view);
        search.findViewById(R.id.search_view).performClick();
        AppRunner.waitFor(300);
        drawn("add-member-found", search.getWindow().getDecorView(), R.id.lv);
        // Each sub-screen is finished after drawing, so the next add option is clicked on the same
        // add screen.
        search.finish();

        add.findViewById(R.id.add_by_mail).performClick();
        AddMemberByMailActivity mail = AppRunner.until(AddMemberByMailActivity.class, 2000);
        drawn("add-member-mail", mail.getWindow().getDecorView(), R.id.et_tapin_mail, R.id.btn_add);
        mail.finish();
        add.findViewById(R.id.add_from_qr).performClick();
        AddMemberByQrCodeActivity qr = AppRunner.until(AddMemberByQrCodeActivity.class, 2000);
        // The QR screen gets a 1500 wait before drawing, longer than the waits used elsewhere in
        // this test.
        AppRunner.waitFor(1500);
        drawn("add-member-qr", qr.getWindow().getDecorView(), R.id.btn_head, R.id.tv_title, R.id.img_qr, R.id.btn1);
        qr.finish();

        add.findViewById(R.id.add_from_team).performClick();
        SelectTeamsActivity teams = AppRunner.until(SelectTeamsActivity.class, 2000);
        drawn("add-member-teams", teams.getWindow().getDecorView(), R.id.btn_finish, R.id.lv);
        // Tapping Growers in the list sets the picker's result.
        ViewFinder.tapListRow(ViewFinder.withText(teams.findViewById(R.id.lv), "Growers"));
        // Robolectric does not hand a finishing activity's result to its caller by itself. The
        // picker's result code and intent are therefore delivered to the add screen by hand, and
        // the add screen must then start SelectMemberActivity.
        shadowOf(add).receiveResult(teams.getIntent(), shadowOf(teams).getResultCode(),
                shadowOf(teams).getResultIntent());
        SelectMemberActivity select = AppRunner.until(SelectMemberActivity.class, 2000);
        AppRunner.waitFor(300);
        ((View) ViewFinder.withText(select.findViewById(R.id.rv), "gina").getParent())
                .findViewById(R.id.cb_member).performClick();
        drawn("add-member-select", select.getWindow().getDecorView(), R.id.cb_member);
        select.finish();
        add.finish();

        // The members module is opened from the same info screen that was used before the add
        // flow.
        ProjectApplicationActivity members = ProjectSteps.openMembers(info);
        drawn("members", members.getWindow().getDecorView(), R.id.toolbar, R.id.listView);
        // Long-pressing hal's row opens the role screen for him.
        ViewFinder.longPressListRow(ViewFinder.withText(members.getWindow().getDecorView(), "hal"));
        SetMemberRoleActivity role = AppRunner.until(SetMemberRoleActivity.class, 2000);
        drawn("members-role", role.getWindow().getDecorView(), R.id.btn_finish, R.id.rl_admin,
                R.id.rl_member, R.id.rl_visitor, R.id.cb_complete1, R.id.cb_complete2, R.id.cb_complete3);
        // hal was added with ROLE_MEMBER, and the test expects cb_complete2 to be the selected
        // role mark.
        assertTrue(role.findViewById(R.id.cb_complete2).isSelected());
        role.finish();
    }

    @Test
    public void teamItsSettingsMembersAndANewTeam() {
        ProjectManagerStandIn.addProject(mGrowers.getTeamId(), "Garden", mErin);
        // Pickers gets no project, so its team page is expected to show img_empty, while Growers
        // lists Garden.
        TeamManagerStandIn.addTeam("Pickers", mErin);
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        View me = ProjectSteps.myPage(main);
        // No ids are passed, so only the wired controls of my page are checked.
        drawn("my-page", main.getWindow().getDecorView());

        TeamActivity team = ProjectSteps.openTeam(me, "Growers");
        drawn("team", team.getWindow().getDecorView(), R.id.toolbar, R.id.tv_all, R.id.layout_members, R.id.lv);
        // Garden belongs to Growers, so it must appear in the team's project list.
        assertNotNull(ViewFinder.withText(team.findViewById(R.id.lv), "Garden"));
        team.findViewById(R.id.tv_all).performClick();
        TeamMemberActivity all = AppRunner.until(TeamMemberActivity.class, 2000);
        AppRunner.waitFor(300);
        drawn("team-members", all.getWindow().getDecorView(), R.id.toolbar, R.id.listView);
        all.finish();
        // Settings are opened through the options item, and their title must be the team_settings
        // string.
        team.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_settings));
        TeamSettingsActivity settings = AppRunner.until(TeamSettingsActivity.class, 2000);
        drawn("team-settings", settings.getWindow().getDecorView(), R.id.toolbar, R.id.img_head,
                R.id.tv_name_, R.id.tv_phone_, R.id.tv_desc_);
        assertEquals(settings.getString(R.string.team_settings), settings.getSupportActionBar().getTitle());
        settings.finish();
        team.finish();

        TeamActivity empty = ProjectSteps.openTeam(me, "Pickers");
        drawn("team-empty", empty.getWindow().getDecorView(), R.id.img_empty);
        empty.finish();

        // The new-team link is found on my page by its localized label.
        ViewFinder.clickable(ViewFinder.withText(me, main.getString(R.string.new_team))).performClick();
        CreateTeamActivity create = AppRunner.until(CreateTeamActivity.class, 2000);
        drawn("team-new", create.getWindow().getDecorView(), R.id.btn_cancel, R.id.tv_title,
                R.id.btn_finish, R.id.et_title, R.id.et_phone_number, R.id.layout_team_industry);
    }

    @Test
    public void boardCalendarRowsAndWidget() {
        ProjectManagerStandIn.addProject("-1", "Garden", mErin);
        String apollo = Seed.project("Apollo", mErin);
        // water is assigned to erin herself, so it appears among her tasks on the dashboard and in
        // the calendar.
        Store.TaskRecord water = Seed.task(apollo, Seed.list(apollo, "Todo"), "Water roses", mErin, mErin);
        water.due = System.currentTimeMillis();
        EventSeeds.addEvent(apollo, "Standup", water.due, water.due + 600000, 0, mErin);

        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(300);
        // The clickable view holding today's date, formatted with the same DateUtil method the
        // dashboard uses, opens the calendar.
        ViewFinder.clickable(ViewFinder.withText(main.findViewById(R.id.rv),
                DateUtil.parseTimeYearMonthDayDashboard(System.currentTimeMillis()))).performClick();
        EventsActivity calendar = AppRunner.until(EventsActivity.class, 3000);
        AppRunner.waitFor(500);
        // The task title is located first so that the day list containing it can be found from
        // there.
        View box = ViewFinder.withText(calendar.getWindow().getDecorView(), "Water roses");
        drawn("calendar", calendar.getWindow().getDecorView(), R.id.toolbar);
        // Walks up from the task title until the enclosing ListView, so calendar-day draws and
        // checks only that day list.
        while (!(box instanceof android.widget.ListView)) {
            box = (View) box.getParent();
        }
        drawn("calendar-day", box, R.id.cb_complete, R.id.img_color);
        // The Standup event must be listed in the same day list as the task.
        assertNotNull(ViewFinder.withText(box, "Standup"));
        calendar.finish();

        // The board for Garden, which has no tasks, is expected to show placeholder_image.
        ProjectTaskBoardActivity board = ProjectSteps.openBoard(main, "Garden");
        drawn("board", board.getWindow().getDecorView(), R.id.toolbar, R.id.placeholder_image);

        Context app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // createWidget binds a widget of R.layout.widget to the receiver and returns its id. The
        // service factory then receives that id through EXTRA_APPWIDGET_ID.
        int id = shadowOf(manager).createWidget(WTWidgetReceiver.class, R.layout.widget);
        AppRunner.waitFor(300);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(WTWidgetService.class)
                .onGetViewFactory(new Intent(app, WTWidgetService.class)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // onCreate then onDataSetChanged loads the rows before getCount and getViewAt are called,
        // matching the order a widget host uses.
        rows.onCreate();
        rows.onDataSetChanged();
        // home stands in for the launcher surface: a white vertical column that holds the widget
        // frame with its rows below.
        LinearLayout home = new LinearLayout(app);
        home.setOrientation(LinearLayout.VERTICAL);
        home.setBackgroundColor(0xFFFFFFFF);
        View widget = shadowOf(manager).getViewFor(id);
        // The shadow manager may already have placed the widget view in a parent, and addView
        // throws for a child that has one. The view is therefore detached first.
        if (widget.getParent() != null) {
            ((ViewGroup) widget.getParent()).removeView(widget);
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height.
        home.addView(widget, new LinearLayout.LayoutParams(-1, -2));
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row's RemoteViews is applied against home, which inflates it into a real view
            // before it is added.
            home.addView(rows.getViewAt(i).apply(app, home));
        }
        // home is never attached to a window, so it is measured and laid out exactly 320 by 470 by
        // hand. Otherwise it would have zero size and fail drawn's size check.
        home.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        home.layout(0, 0, 320, 470);
        drawn("widget", home, R.id.img_icon, R.id.img_refresh, R.id.img_add, R.id.cb_complete);
    }

    @Test
    public void olderScreensOpenDrawn() {
        ProjectManagerStandIn.Record garden =
                ProjectManagerStandIn.addProject(mGrowers.getTeamId(), "Garden", mErin);
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(300);
        Context app = RuntimeEnvironment.getApplication();

        // AppRunner.build opens activities straight from intents, here with Garden's projectId as
        // the extra the settings screen reads.
        Activity settings = AppRunner.build(new Intent(app, ProjectSettingsActivity.class)
                .putExtra("projectId", garden.projectId));
        View window = settings.getWindow().getDecorView();
        drawn("old-project-settings", window, R.id.toolbar, R.id.layout1, R.id.layout2,
                R.id.layout_project_name, R.id.layout_project_team, R.id.layout_project_description,
                R.id.layout_project_visibility, R.id.layout_project_logo, R.id.switch_star,
                R.id.layout_project_archive, R.id.layout_project_delete);
        // The old settings screen must show its detail and handle section labels as well as the
        // project's name.
        assertNotNull(ViewFinder.withText(window, settings.getString(R.string.project_detail)));
        assertNotNull(ViewFinder.withText(window, settings.getString(R.string.project_handle)));
        assertNotNull(ViewFinder.withText(window, "Garden"));
        settings.finish();

        Activity addProject = AppRunner.build(new Intent(app, AddProjectActivity.class));
        drawn("old-add-project", addProject.getWindow().getDecorView(), R.id.btn_cancel, R.id.btn_finish,
                R.id.et_title, R.id.layout_select_team, R.id.layout_select_visibility,
                R.id.layout_select_project_template, R.id.layout_select_project_logo);
        addProject.finish();

        // The cast to AddChatActivity is not needed for what follows, since only the generic
        // window and views are used.
        AddChatActivity addChat = (AddChatActivity) AppRunner.build(new Intent(app, AddChatActivity.class));
        drawn("old-add-chat", addChat.getWindow().getDecorView(), R.id.btn_back, R.id.btn_favorite,
                R.id.btn_newPost, R.id.list_member);
        // Tapping gina's row must open a chat, whose member-info menu item then opens
        // ChatInfoActivity.
        ViewFinder.tapListRow(ViewFinder.withText(addChat.getWindow().getDecorView(), "gina"));
        ChatActivity chat = AppRunner.until(ChatActivity.class, 2000);
        drawn("old-chat", chat.getWindow().getDecorView(), R.id.toolbar, R.id.input_chat);
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_memberinfo));
        ChatInfoActivity chatInfo = AppRunner.until(ChatInfoActivity.class, 2000);
        drawn("old-chat-info", chatInfo.getWindow().getDecorView(), R.id.toolbar, R.id.grid_chatmember);

        // Shows the sliding menu fragment from the right inside main's layout_container.
        FragmentUtil.showFragmentFromRight(main, main.findViewById(R.id.layout_container), new SlidingMenuFragment());
        AppRunner.waitFor(300);
        drawn("old-menu", main.getWindow().getDecorView(), R.id.layout_information, R.id.list_teams);
        // Tapping Growers in the menu's team list switches main to the team page drawn next.
        ViewFinder.tapListRow(ViewFinder.withText(main.findViewById(R.id.list_teams), "Growers"));
        AppRunner.waitFor(600);
        drawn("old-team-page", main.getWindow().getDecorView(), R.id.teams_joined, R.id.team_all);
        // showContent switches what main shows, and the ids expected by the following drawn call
        // are checked after the wait.
        main.showContent(1003);
        AppRunner.waitFor(600);
        drawn("old-calendar", main.getWindow().getDecorView(), R.id.week, R.id.month, R.id.events_list);
        main.showContent(1004);
        AppRunner.waitFor(300);
        drawn("old-settings", main.getWindow().getDecorView(), R.id.button_message, R.id.button_cache,
                R.id.button_feedback, R.id.button_version, R.id.button_about, R.id.button_logout);
    }

    /** The window of the dialog shown last. */
    private static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when the latest dialog was dismissed or never shown, rather than drawing a stale
        // window.
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /** The content of the popup window shown last. */
    private static View popup() {
        // Fails when no popup has been shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        // The root of the content view is returned, so drawn covers the whole popup window and not
        // just its inner layout.
        return popup.getContentView().getRootView();
    }

    /**
     * Draws the window of root into target/screens-projects/NAME.png; each view of the given ids
     * under root, and each wired control (a view that reacts to a tap, a list row), shows and
     * measures more than 0 px.
     */
    private static void drawn(String name, View root, int... ids) {
        // A short wait lets pending work finish before the snapshot is taken.
        AppRunner.waitFor(50);
        AppRunner.snapshot(root, "screens-projects", name);
        // The ids missing from view and the unseen wired controls are joined into one list, so a
        // failure message names the screen and every missing view at once.
        List<String> unseen = ViewFinder.unseen(root, ids);
        unseen.addAll(ViewFinder.unseenControls(root, false));
        assertTrue(name + ": " + unseen, unseen.isEmpty());
    }
}
