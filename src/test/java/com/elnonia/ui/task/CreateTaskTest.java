/*
 * Walks through creating tasks in the app's own screens under Robolectric, then checks the saved
 * records in the in-memory Store. setUp resets app state and seeds two users. It also seeds a
 * one-list project with only the first user as a member, and a two-list project, Apollo, shared by
 * both users. The first test fills the add-task form from the main menu. Project, list and members
 * come from separate picker activities, and TaskScreens.returnResult hands each picker's result
 * back to the main activity. The second test checks the worded buttons, and the third opens the
 * form from a project board with project and list already filled in.
 */
package com.elnonia.ui.task;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ProjectSteps;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.ui.fragments.AddTaskFragment;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.uipublic.MembersActivity;
import com.elnonia.ui.uipublic.ProjectsActivity;
import com.solrevia.core.project.Seed;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CreateTaskTest {
    /**
     * Kept from setUp so the assertions can compare the stored task's project, list and
     * subscribers with the seeded ids.
     */
    private Store.UserRecord mErin;
    private Store.UserRecord mBob;
    private String mApollo;
    private String mTodo;
    private String mDoing;

    @Before
    public void setUp() {
        // Runs before anything is seeded, so the Store starts empty and the task counts of zero
        // and one asserted later hold.
        AppState.reset();
        // a tall screen, so that every row of the dashboard is laid out
        RuntimeEnvironment.setQualifiers("h2000dp");
        mErin = Store.get().addUser("erin", "secret1", "44", "7700900555");
        mBob = Store.get().addUser("bob", "secret2", "44", "7700900556");
        // A second project with its own list, so the project picker has more than one row and
        // Apollo must be found by name; its ids are not needed later.
        String zeus = Seed.project("Zeus", mErin.uid);
        Seed.list(zeus, "Z1");
        // Both users belong to Apollo, which is why both can be ticked in the members picker and
        // both end up as subscribers.
        mApollo = Seed.project("Apollo", mErin.uid, mBob.uid);
        mTodo = Seed.list(mApollo, "Todo");
        mDoing = Seed.list(mApollo, "Doing");
    }

    @Test
    public void taskIsCreatedFromTheMainMenuWithProjectListMembersAndDueDate() {
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        // Lets posted work finish so the toolbar menu is inflated before it is read.
        AppRunner.waitFor(200);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        MenuItem add = menu.findItem(R.id.actionbar_add);
        // The add item only opens a submenu, so it is triggered first; the add-task entry inside
        // it then puts AddTaskFragment into the layout container.
        menu.performIdentifierAction(R.id.actionbar_add, 0);
        add.getSubMenu().performIdentifierAction(R.id.actionbar_add_task, 0);
        AppRunner.waitFor(200);
        Fragment shown = main.getFragmentManager().findFragmentById(R.id.layout_container);
        assertTrue(shown instanceof AddTaskFragment);
        View form = shown.getView();

        // an empty name is refused
        form.findViewById(R.id.btn_finish).performClick();
        AppRunner.waitFor(100);
        // The finish click above came before any field was filled, so the refusal is checked on
        // its own: the empty-task toast shows and no task record exists.
        assertEquals(main.getString(R.string.empty_task), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Store.get().records(Store.KIND_TASK, null).size());

        // project
        form.findViewById(R.id.layout_select_project).performClick();
        // AppRunner.until waits up to 2000 ms for the picker activity to start; returnResult then
        // passes the picker's result to the main activity so the form's label updates.
        ProjectsActivity projects = AppRunner.until(ProjectsActivity.class, 2000);
        TaskScreens.tapRow((ListView) projects.findViewById(R.id.lv), "Apollo");
        TaskScreens.returnResult(main, projects);
        assertEquals("Apollo", ((TextView) form.findViewById(R.id.tv_projectname)).getText().toString());

        // list
        form.findViewById(R.id.layout_select_list).performClick();
        ListActivity lists = AppRunner.until(ListActivity.class, 2000);
        TaskScreens.tapRow((ListView) lists.findViewById(R.id.lv), "Doing");
        TaskScreens.returnResult(main, lists);
        assertEquals("Doing", ((TextView) form.findViewById(R.id.tv_entry)).getText().toString());

        // members: bob and erin
        form.findViewById(R.id.layout_addmembers).performClick();
        MembersActivity members = AppRunner.until(MembersActivity.class, 2000);
        ListView memberList = members.findViewById(R.id.lv);
        TaskScreens.tapRow(memberList, "bob");
        TaskScreens.tapRow(memberList, "erin");
        // Finishing the members picker is what returns the ticked users; tapping rows alone only
        // marks them.
        members.findViewById(R.id.btn_finish).performClick();
        TaskScreens.returnResult(main, members);

        // due date
        form.findViewById(R.id.layout_setdeadline).performClick();
        // The deadline row opens a date dialog, which pickDate answers; the form shows the date as
        // year-month-day.
        AppRunner.waitFor(100);
        TaskScreens.pickDate(main, 2030, Calendar.MARCH, 15);
        assertEquals("2030-03-15", ((TextView) form.findViewById(R.id.tv_date)).getText().toString());

        ((EditText) form.findViewById(R.id.et_title)).setText("Write the plan");
        // With a title set the form saves and opens the new task's details screen, which is waited
        // for below.
        form.findViewById(R.id.btn_finish).performClick();
        TaskDetailsActivity details = AppRunner.until(TaskDetailsActivity.class, 3000);
        assertNotNull(details);

        // Queried by Apollo's id: exactly one task, filed in the chosen Doing list with both
        // members as subscribers.
        List<Store.TaskRecord> tasks = Store.get().records(Store.KIND_TASK, mApollo);
        assertEquals(1, tasks.size());
        Store.TaskRecord task = tasks.get(0);
        assertEquals("Write the plan", task.name);
        assertEquals(mDoing, task.listId);
        assertTrue(task.subscribers.contains(mBob.uid));
        assertTrue(task.subscribers.contains(mErin.uid));
        // The stored due time is read back in the default calendar and compared by year, month and
        // day only, so the time of day it carries does not matter.
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(task.due);
        assertEquals(2030, due.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, due.get(Calendar.MONTH));
        assertEquals(15, due.get(Calendar.DAY_OF_MONTH));

        // on the board, in its list, and on the dashboard of the user it is assigned to
        TaskScreens.back(details, main);
        // The first page of the main pager is where the test expects the dashboard; the task shows
        // there because the signed-in user is a subscriber.
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        AppRunner.waitFor(500);
        // The visible texts are also the assertion message, so a failure prints what was on
        // screen.
        assertTrue(AppRunner.visibleTexts(main).toString(), AppRunner.visibleTexts(main).contains("Write the plan"));
        ProjectTaskBoardActivity board = ProjectSteps.openBoard(main, "Apollo");
        ViewPager lanes = board.findViewById(R.id.viewpager);
        // Index 1 is the second lane, matching Doing, the second list seeded for Apollo.
        lanes.setCurrentItem(1);
        AppRunner.waitFor(300);
        assertTrue(AppRunner.visibleTexts(board).toString(), AppRunner.visibleTexts(board).contains("Write the plan"));
    }

    @Test
    public void theBarAndTheNewTaskFormShowEachButtonsWordAndATapOnTheWordIsATapOnTheButton() {
        // Checks that the add word is drawn in the toolbar and the finish word in the form, then
        // taps the cancel word by its position.
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(200);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(ViewFinder.isSeen(ViewFinder.withText(toolbar, main.getString(R.string.add))));
        toolbar.getMenu().performIdentifierAction(R.id.actionbar_add, 0);
        toolbar.getMenu().findItem(R.id.actionbar_add).getSubMenu().performIdentifierAction(R.id.actionbar_add_task, 0);
        AppRunner.waitFor(200);
        View form = main.getFragmentManager().findFragmentById(R.id.layout_container).getView();
        assertTrue(ViewFinder.isSeen(ViewFinder.withText(form, main.getString(R.string.finish))));

        ViewFinder.tapAt(ViewFinder.withText(form, main.getString(R.string.cancel)));
        // The form leaving the container proves that a tap on the cancel word reached the cancel
        // button.
        assertFalse(main.getFragmentManager().findFragmentById(R.id.layout_container) instanceof AddTaskFragment);
    }

    @Test
    public void taskIsCreatedFromTheBoardInItsProjectAndShowsOnIt() {
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        ProjectTaskBoardActivity board = ProjectSteps.openBoard(main, "Apollo");
        TaskScreens.menu(board, R.id.actionbar_add_task);
        AppRunner.waitFor(200);
        View form = board.getFragmentManager().findFragmentById(R.id.layout_container).getView();
        assertEquals("Apollo", ((TextView) form.findViewById(R.id.tv_projectname)).getText().toString());
        assertEquals("Todo", ((TextView) form.findViewById(R.id.tv_entry)).getText().toString());

        ((EditText) form.findViewById(R.id.et_title)).setText("Book the hall");
        // Only the title is typed; the 800 ms wait gives the save and the closing of the form time
        // to finish.
        form.findViewById(R.id.btn_finish).performClick();
        AppRunner.waitFor(800);
        List<Store.TaskRecord> tasks = Store.get().records(Store.KIND_TASK, mApollo);
        assertEquals(1, tasks.size());
        assertEquals("Book the hall", tasks.get(0).name);
        assertEquals(mTodo, tasks.get(0).listId);
        // the form has closed over the board, which shows the new task
        assertEquals(View.GONE, board.findViewById(R.id.layout_container).getVisibility());
        // The hidden container means the form has closed, and the board's visible texts then
        // include the new task.
        assertTrue(AppRunner.visibleTexts(board).toString(), AppRunner.visibleTexts(board).contains("Book the hall"));
    }
}
