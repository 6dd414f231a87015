/*
 * Robolectric test of global search, opened from the main screen toolbar's search action after
 * sign-in. It seeds erin's Garden project with a task and a document, plus fred's Yard project
 * with a task whose name shares a word with erin's. It then types queries into et_search and
 * checks which rows appear, which intent and extras a tapped row starts, the document row's icon
 * text, and that highlighting leaves titles intact.
 */
package com.elnonia.ui.search;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.solrevia.core.document.DocumentManagerStandIn;
import com.solrevia.core.project.ProjectManagerStandIn;
import com.solrevia.core.task.ListManagerStandIn;
import com.solrevia.core.task.TaskManagerStandIn;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {
    /**
     * Uid of erin, the user who signs in and owns Garden.
     */
    private String mUid;

    @Before
    public void setUp() {
        AppState.reset();
        mUid = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
    }

    @Test
    public void searchFindsProjectsByNameAndTasksInTheStoreAndOpensThem() {
        ProjectManagerStandIn.Record garden = ProjectManagerStandIn.addProject("-1", "Garden", mUid);
        String listId = ListManagerStandIn.listsOfProject(garden.projectId).get(0).getListId();
        String taskId = TaskManagerStandIn.addTask(garden.projectId, listId, "Dig beds", mUid).getTaskId();
        // The "seed" query below finds this document by its title, "Seed list".
        DocumentManagerStandIn.addDocument(garden.projectId, mUid, "Seed list", "", "");
        // a task of a project the user is not in is not found
        String fred = Store.get().addUser("fred", "secret2", "44", "7700900666").uid;
        // Yard has only fred as a member, so its task must not appear in erin's results.
        ProjectManagerStandIn.Record other = ProjectManagerStandIn.addProject("-1", "Yard", fred);
        TaskManagerStandIn.addTask(other.projectId,
                ListManagerStandIn.listsOfProject(other.projectId).get(0).getListId(), "Dig pond", fred);

        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(200);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Fires the toolbar's search menu action directly by its id.
        toolbar.getMenu().performIdentifierAction(R.id.actionbar_search, 0);
        GlobalSearchActivity search = AppRunner.until(GlobalSearchActivity.class, 2000);
        View window = search.getWindow().getDecorView();
        EditText field = search.findViewById(R.id.et_search);
        Application app = RuntimeEnvironment.getApplication();

        // "gar" finds "Garden", so a partial, lower-case query has to match the project name.
        field.setText("gar");
        AppRunner.waitFor(300);
        ViewFinder.clickable(ViewFinder.withText(window, "Garden")).performClick();
        // getNextStartedActivity returns the intent that the click started. The test checks its
        // target class and its projectId extra.
        Intent board = shadowOf(app).getNextStartedActivity();
        assertEquals(ProjectTaskBoardActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(garden.projectId, board.getStringExtra("projectId"));
        // a page shown next in the project's row keeps none of the project's symbol
        field.setText("seed");
        AppRunner.waitFor(300);
        // The btn_icon text on the document's row must be empty.
        assertEquals("", ((Button) ViewFinder.clickable(ViewFinder.withText(window, "Seed list"))
                .findViewById(R.id.btn_icon)).getText().toString());

        field.setText("dig");
        AppRunner.waitFor(300);
        // "dig" matches both task names, but only the task from erin's project may be listed.
        assertNull(ViewFinder.withText(window, "Dig pond"));
        assertNotNull(ViewFinder.withText(window, "Dig beds"));
        ViewFinder.clickable(ViewFinder.withText(window, "Dig beds")).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(taskId, details.getStringExtra("taskId"));

        // a second word that the highlight's own markup holds ("#d43c33") leaves the title whole
        field.setText("dig d");
        AppRunner.waitFor(300);
        // The title must still be found as "Dig beds" after highlighting for both words.
        assertNotNull(ViewFinder.withText(window, "Dig beds"));
    }
}
