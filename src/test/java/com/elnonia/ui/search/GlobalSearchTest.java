package com.elnonia.ui.search;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.elnonia.ui.task.TaskDetailsActivity;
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
        // a task of a project the user is not in is not found
        String fred = Store.get().addUser("fred", "secret2", "44", "7700900666").uid;
        ProjectManagerStandIn.Record other = ProjectManagerStandIn.addProject("-1", "Yard", fred);
        TaskManagerStandIn.addTask(other.projectId,
                ListManagerStandIn.listsOfProject(other.projectId).get(0).getListId(), "Dig pond", fred);

        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(200);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.actionbar_search, 0);
        GlobalSearchActivity search = AppRunner.until(GlobalSearchActivity.class, 2000);
        View window = search.getWindow().getDecorView();
        EditText field = search.findViewById(R.id.et_search);
        Application app = RuntimeEnvironment.getApplication();

        field.setText("gar");
        AppRunner.waitFor(300);
        ViewFinder.clickable(ViewFinder.withText(window, "Garden")).performClick();
        Intent board = shadowOf(app).getNextStartedActivity();
        assertEquals(ProjectTaskBoardActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(garden.projectId, board.getStringExtra("projectId"));

        field.setText("dig");
        AppRunner.waitFor(300);
        assertNull(ViewFinder.withText(window, "Dig pond"));
        assertNotNull(ViewFinder.withText(window, "Dig beds"));
        ViewFinder.clickable(ViewFinder.withText(window, "Dig beds")).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(taskId, details.getStringExtra("taskId"));
    }
}
