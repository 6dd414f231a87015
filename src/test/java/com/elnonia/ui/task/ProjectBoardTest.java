/*
 * Drives the project board through Robolectric as a signed-in user. setUp clears app state and
 * adds one user. The single test seeds a project with tasks in two lists, reaches the board by
 * tapping the project on the main screen's second page, then checks the list pages, a task tap and
 * each menu entry. Started activities are read back from the application's shadow, so the later
 * checks look at intents and their extras rather than at drawn screens.
 */
package com.elnonia.ui.task;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.main.ProjectsFragment;
import com.elnonia.ui.project.ProjectInfoActivity;
import com.solrevia.core.project.ProjectManagerStandIn;
import com.solrevia.core.task.List;
import com.solrevia.core.task.ListManagerStandIn;
import com.solrevia.core.task.TaskManagerStandIn;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectBoardTest {
    /**
     * Id of the user added in setUp; the project and both tasks are created under this id.
     */
    private String mUid;

    @Before
    public void setUp() {
        AppState.reset();
        mUid = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
    }

    @Test
    public void boardShowsListsAndTasksAndItsMenuReachesInfoSortAndArchive() {
        ProjectManagerStandIn.Record project = ProjectManagerStandIn.addProject("-1", "Garden", mUid);
        // The project already has lists: the test indexes the first three without adding any, and
        // the pager later counts exactly 3 pages.
        java.util.List<List> lists = ListManagerStandIn.listsOfProject(project.projectId);
        // Only the first task's id is kept, to be matched against the taskId extra when its row is
        // tapped.
        String taskId = TaskManagerStandIn.addTask(project.projectId, lists.get(0).getListId(),
                "Dig beds", mUid).getTaskId();
        TaskManagerStandIn.addTask(project.projectId, lists.get(1).getListId(), "Sow beans", mUid);

        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The main pager was just moved to page 1. The wait lets it settle before
        // ProjectsFragment's view is searched for the Garden row.
        AppRunner.waitFor(300);
        View projects = null;
        // The loop keeps the last ProjectsFragment found among the attached fragments.
        for (android.app.Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof ProjectsFragment) {
                projects = fragment.getView();
            }
        }
        ViewFinder.clickable(ViewFinder.withText(projects, "Garden")).performClick();
        ProjectTaskBoardActivity board = AppRunner.until(ProjectTaskBoardActivity.class, 2000);
        AppRunner.waitFor(300);

        // the first list's page with its task; the list names are the page titles
        View window = board.getWindow().getDecorView();
        assertNotNull(ViewFinder.withText(window, lists.get(0).getListName()));
        assertNotNull(ViewFinder.withText(window, "Dig beds"));
        ViewPager pager = board.findViewById(R.id.viewpager);
        // There is one page per seeded list. "Sow beans" sits in the second list, so page 1 is
        // selected to bring it into view. Page 0 is then restored so the "Dig beds" row is on
        // screen for the tap below.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        AppRunner.waitFor(100);
        assertNotNull(ViewFinder.withText(window, "Sow beans"));
        pager.setCurrentItem(0);
        AppRunner.waitFor(100);

        // a tap on a task opens its details
        Application app = RuntimeEnvironment.getApplication();
        ViewFinder.tapListRow(ViewFinder.withText(window, "Dig beds"));
        AppRunner.idle();
        // The details intent is read from the application's shadow rather than waited for, so only
        // its target class and taskId extra are checked.
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(taskId, details.getStringExtra("taskId"));

        // the menu: project info, list sorting, archived tasks
        board.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_entry));
        // List sorting must show the third list's name, and that list has no tasks, so lists
        // appear whether or not they hold tasks.
        ListSortActivity sort = AppRunner.until(ListSortActivity.class, 2000);
        assertNotNull(ViewFinder.withText(sort.getWindow().getDecorView(), lists.get(2).getListName()));
        board.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_archive));
        AppRunner.until(ProjectArchiveTasksActivity.class, 2000);
        AppRunner.waitFor(200);
        // actionbar_settings is checked through the newest started intent, by its target class and
        // its projectId extra.
        board.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_settings));
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(ProjectInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(project.projectId, info.getStringExtra("projectId"));
    }
}
