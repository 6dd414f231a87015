/*
 * Walks the add-project form opened from the main toolbar's add menu. First an empty name is
 * refused. Then a team, a template, a team visibility and a logo are each chosen in a picker
 * activity, and each picker's result is handed back by hand. Saving opens the new project's board,
 * the store record is checked field by field, and the projects page must show the picked icon.
 * setUp creates the user, their team, and a two-list template for that team.
 */
package com.elnonia.ui.project;

import android.app.Activity;
import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.ui.fragments.AddProjectFragment;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.solrevia.core.project.ProjectManagerStandIn;
import com.solrevia.core.task.ListManagerStandIn;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManagerStandIn;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateProjectTest {
    private String mUid;
    /**
     * Set in setUp; the saved project's team id is compared against this team.
     */
    private Team mTeam;

    @Before
    public void setUp() {
        AppState.reset();
        mUid = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
        mTeam = TeamManagerStandIn.addTeam("Crew", mUid);
        // A template with two list names; choosing it gives the new project the two lists asserted
        // later.
        ProjectManagerStandIn.addTemplate(mTeam.getTeamId(), "Sprint", "Backlog", "Review");
    }

    @Test
    public void teamProjectFromTemplateIsCreatedAndOpensOnItsBoard() {
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(200);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        // The add item holds a sub-menu, so it is triggered first and the project entry is then
        // triggered on that sub-menu.
        menu.performIdentifierAction(R.id.actionbar_add, 0);
        menu.findItem(R.id.actionbar_add).getSubMenu().performIdentifierAction(R.id.actionbar_add_project, 0);
        AppRunner.waitFor(100);
        Fragment form = main.getFragmentManager().findFragmentById(R.id.layout_container);
        assertTrue(form instanceof AddProjectFragment);
        View root = form.getView();

        // an empty name is refused
        root.findViewById(R.id.btn_finish).performClick();
        AppRunner.waitFor(100);
        assertEquals(main.getString(R.string.empty_project), ShadowToast.getTextOfLatestToast());
        // A refused save must leave no project at all in the store.
        assertTrue(Store.get().itemsOfKind(Store.KIND_PROJECT).isEmpty());

        // the team: row 0 is personal, row 1 the team
        root.findViewById(R.id.layout_select_team).performClick();
        SelectTeamsActivity teams = AppRunner.until(SelectTeamsActivity.class, 2000);
        // Row 1 is the team, since row 0 is the personal choice.
        pick(teams, 1);
        returnTo(main, teams);
        assertEquals("Crew", ((TextView) root.findViewById(R.id.tv_team)).getText().toString());

        // the team's template
        root.findViewById(R.id.layout_select_project_template).performClick();
        SelectTemplateActivity templates = AppRunner.until(SelectTemplateActivity.class, 2000);
        AppRunner.waitFor(100);
        // Row 0 is the template added for the team in setUp.
        pick(templates, 0);
        returnTo(main, templates);
        AppRunner.waitFor(100);
        assertEquals("Sprint", ((TextView) root.findViewById(R.id.tv_project_template)).getText().toString());

        // visible to the team
        root.findViewById(R.id.layout_select_visibility).performClick();
        VisibilityActivity visibility = AppRunner.until(VisibilityActivity.class, 2000);
        visibility.findViewById(R.id.layout_visibility_public_team).performClick();
        returnTo(main, visibility);
        assertEquals(main.getString(R.string.project_visibility_public_team),
                ((TextView) root.findViewById(R.id.tv_project_visibility)).getText().toString());

        // a logo: an icon and a colour
        root.findViewById(R.id.layout_select_project_logo).performClick();
        SelectProjectLogoActivity logo = AppRunner.until(SelectProjectLogoActivity.class, 2000);
        GridView icons = logo.findViewById(R.id.select_icon);
        // each cell is its own glyph: the third is html5's
        assertEquals("\uf13b",
                ViewFinder.find(icons.getChildAt(2), TextView.class).getText().toString());
        // Picks the third icon (index 2), and below it the fourth colour (index 3), passing the
        // same value as both position and id.
        icons.performItemClick(icons.getAdapter().getView(2, null, icons), 2, 2);
        GridView colours = logo.findViewById(R.id.select_bg);
        colours.performItemClick(colours.getAdapter().getView(3, null, colours), 3, 3);
        logo.findViewById(R.id.btn_finish).performClick();
        AppRunner.idle();
        // The icon string the picker returns is read before the result is handed back, so the
        // saved foreground can be compared with it.
        String icon = shadowOf(logo).getResultIntent().getStringExtra("result_icon");
        returnTo(main, logo);

        ((EditText) root.findViewById(R.id.et_title)).setText("Launch");
        root.findViewById(R.id.btn_finish).performClick();
        // Saving opens the new project's board, and waiting for that screen also lets the record
        // reach the store.
        ProjectTaskBoardActivity board = AppRunner.until(ProjectTaskBoardActivity.class, 3000);
        AppRunner.waitFor(300);

        ProjectManagerStandIn.Record record =
                (ProjectManagerStandIn.Record) Store.get().itemsOfKind(Store.KIND_PROJECT).get(0).value;
        assertEquals("Launch", record.name);
        assertEquals(mTeam.getTeamId(), record.teamId);
        // 2 is the visibility value stored for the team-visible choice picked above.
        assertEquals(2, record.visibility);
        assertEquals(icon, record.foreground);
        assertEquals("#dc428e", record.background);
        // Two lists, matching the template's two list names.
        assertEquals(2, ListManagerStandIn.listsOfProject(record.projectId).size());
        assertEquals("Launch", board.getSupportActionBar().getTitle().toString());
        assertNotNull(ViewFinder.withText(board.getWindow().getDecorView(), "Backlog"));

        // back on the projects page: the picked glyph shows, not the book
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        com.elnonia.ui.task.TaskScreens.back(board, main);
        TextView glyph = ViewFinder.withText(main.getWindow().getDecorView(), "\uf13b");
        assertNotNull(glyph);
        // A positive width shows that the glyph is laid out, not only present in the view tree.
        assertTrue(glyph.getWidth() > 0);
    }

    /** Taps a row of the picker's list. */
    private static void pick(Activity picker, int position) {
        ListView list = picker.findViewById(R.id.lv);
        // The row view comes from the adapter, with its position passed as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppRunner.idle();
        // Choosing a row is expected to finish the picker immediately.
        assertTrue(picker.isFinishing());
    }

    /** Hands the finished picker's result back to the screen that started it. */
    private static void returnTo(Activity caller, Activity picker) {
        // The picker's own starting intent is passed as the request, which Robolectric matches
        // against the caller's recorded startActivityForResult to find the request code.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        // idle runs the queued main-looper work so the caller's result handling updates its views
        // before the assertions run.
        AppRunner.idle();
    }
}
