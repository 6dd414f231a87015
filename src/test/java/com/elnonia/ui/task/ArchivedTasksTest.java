package com.elnonia.ui.task;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ProjectSteps;
import com.elnonia.R;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.core.project.Seed;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ArchivedTasksTest {
    private String mApollo;
    private String mTodo;
    private String mDone;
    /**
     * The last task seeded, which has the largest archivedAt.
     */
    private Store.TaskRecord mNewest;

    @Before
    public void setUp() {
        AppState.reset();
        Store.UserRecord erin = Store.get().addUser("erin", "secret1", "44", "7700900555");
        mApollo = Seed.project("Apollo", erin.uid);
        mTodo = Seed.list(mApollo, "Todo");
        mDone = Seed.list(mApollo, "Done");
        for (int i = 1; i <= 25; i++) {
            Store.TaskRecord task = Seed.task(mApollo, mTodo, "Old " + i, erin.uid);
            task.archived = true;
            // archivedAt is 1000 × i, so "Old 25" gets 25000, the highest value, and mNewest ends
            // on it.
            task.archivedAt = 1000L * i;
            mNewest = task;
        }
    }

    @Test
    public void archivedTasksArePagedByTwentyReactivatedAndMoved() {
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        ProjectTaskBoardActivity board = ProjectSteps.openBoard(main, "Apollo");
        TaskScreens.menu(board, R.id.actionbar_archive);
        ProjectArchiveTasksActivity archive = AppRunner.until(ProjectArchiveTasksActivity.class, 2000);
        AppRunner.waitFor(300);
        ListView lv = archive.findViewById(R.id.lv);
        // 20 tasks and the "more" footer
        assertEquals(21, lv.getAdapter().getCount());
        // "More" loads the remaining five, giving 25 task rows plus the footer, 26 in all.
        archive.findViewById(R.id.btn_more).performClick();
        AppRunner.waitFor(300);
        assertEquals(26, lv.getAdapter().getCount());

        // the newest archived task first; re-activate it into "Done"
        TaskScreens.tapRow(lv, 0);
        TaskDetailsActivity details = AppRunner.until(TaskDetailsActivity.class, 2000);
        assertEquals(mNewest.id, details.getIntent().getStringExtra("taskId"));
        AppRunner.waitFor(200);
        // The details screen opens in archived mode for this task.
        assertTrue(details.isArchived);
        TaskScreens.subMenu(details, R.id.actionbar_more, R.id.actionbar_archive);
        AlertDialog lists = (AlertDialog) TaskScreens.dialog();
        // Picking "Done" reactivates the task into that list, sets listId and finishes the details
        // screen.
        TaskScreens.tapRow((ListView) lists.findViewById(R.id.listView), "Done");
        AppRunner.waitFor(300);
        assertFalse(mNewest.archived);
        assertEquals(mDone, mNewest.listId);
        assertTrue(details.isFinishing());

        // move it to another list (ListActivity type 2; no screen of the app starts this type, so
        // the test sends the intent that its code reads)
        ListActivity move = (ListActivity) AppRunner.build(new Intent(board, ListActivity.class)
                .putExtra("type", ListActivity.TYPE_MOVETASK).putExtra("projectId", mApollo)
                .putExtra("taskId", mNewest.id));
        TaskScreens.tapRow((ListView) move.findViewById(R.id.lv), "Todo");
        // btn_finish applies the move once the target list row has been picked.
        move.findViewById(R.id.btn_finish).performClick();
        AppRunner.waitFor(300);
        assertEquals(mTodo, mNewest.listId);
    }
}
