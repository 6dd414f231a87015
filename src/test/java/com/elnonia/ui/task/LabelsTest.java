package com.elnonia.ui.task;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ProjectSteps;
import com.elnonia.ViewFinder;
import com.elnonia.R;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.core.project.Seed;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LabelsTest {
    /**
     * The seeded task record, whose labels list is read directly to see toggles take effect.
     */
    private Store.TaskRecord mTask;
    private String mApollo;

    @Before
    public void setUp() {
        AppState.reset();
        Store.UserRecord erin = Store.get().addUser("erin", "secret1", "44", "7700900555");
        mApollo = Seed.project("Apollo", erin.uid);
        mTask = Seed.task(mApollo, Seed.list(mApollo, "Todo"), "Launch", erin.uid, erin.uid);
    }

    @Test
    public void projectLabelsAreAddedAndRenamedAndPutOnATask() {
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        ProjectTaskBoardActivity board = ProjectSteps.openBoard(main, "Apollo");

        // the project's labels, opened with the intent that ProjectInfoActivity.onClickLabel
        // sends (the project info screen itself belongs to the projects issue and does not build
        // on this branch)
        LabelsActivity labels = (LabelsActivity) AppRunner.build(new Intent(board, LabelsActivity.class)
                .putExtra("type", 1).putExtra("projectId", mApollo));

        // add a label in the second free colour
        TaskScreens.menu(labels, R.id.actionbar_entry);
        AlertDialog add = (AlertDialog) TaskScreens.dialog();
        ((EditText) add.findViewById(R.id.et_title)).setText("Urgent");
        FlowLayout colours = add.findViewById(R.id.layout_labels);
        // Child 1 is the second swatch, which the assertion below ties to the stored colour green.
        colours.getChildAt(1).performClick();
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(200);
        // Exactly one label is stored for the project and the screen's adapter shows one row.
        List<Store.LabelRecord> stored = Store.get().records(Store.KIND_LABEL, mApollo);
        assertEquals(1, stored.size());
        assertEquals("green", stored.get(0).color);
        ListView lv = labels.findViewById(R.id.lv);
        assertEquals(1, lv.getAdapter().getCount());

        // rename (a tap on the project's labels screen)
        TaskScreens.tapRow(lv, "Urgent");
        // Tapping a row on the project's labels screen opens a rename prompt; the name change is
        // seen on the record already fetched, without a new query.
        TaskScreens.typeAndConfirm("Blocker");
        assertEquals("Blocker", stored.get(0).name);
        // The list is laid out again so that ViewFinder can find the renamed row's text.
        TaskScreens.layOut(lv);
        assertTrue(ViewFinder.withText(lv, "Blocker") != null);

        // the task's labels: tap to add, tap again to remove
        TaskScreens.back(labels, board);
        // After going back to the board, the task is opened from the board's tasks list.
        TaskScreens.tapRow((ListView) ((ViewPager) board.findViewById(R.id.viewpager))
                .findViewById(R.id.tasks_list), "Launch");
        TaskDetailsActivity details = AppRunner.until(TaskDetailsActivity.class, 2000);
        ListView detailList = details.findViewById(R.id.lv_taskdetails);
        // The labels area in the details header opens the labels screen for this task.
        TaskScreens.header(detailList).findViewById(R.id.layout_labels).performClick();
        LabelsActivity taskLabels = AppRunner.until(LabelsActivity.class, 2000);
        ListView taskLv = taskLabels.findViewById(R.id.lv);
        // On the task's labels screen a tap adds the label's id to the task and a second tap
        // removes it, leaving zero.
        TaskScreens.tapRow(taskLv, "Blocker");
        AppRunner.waitFor(200);
        assertEquals(1, mTask.labels.size());
        assertEquals(stored.get(0).id, mTask.labels.get(0));
        TaskScreens.tapRow(taskLv, "Blocker");
        AppRunner.waitFor(200);
        assertEquals(0, mTask.labels.size());
    }

    @Test
    public void aTaskWithTwoLabelsShowsTwoChipsOnItsBoardRow() {
        // Labels are written straight into the Store and onto the task before sign-in, so the
        // board loads with them; the colour word is passed for both remaining fields.
        Store store = Store.get();
        for (String colour : new String[]{"blue", "red"}) {
            Store.LabelRecord label = new Store.LabelRecord(store.newId(), mApollo, colour, colour);
            store.addRecord(Store.KIND_LABEL, label);
            mTask.labels.add(label.id);
        }
        ProjectTaskBoardActivity board = ProjectSteps.openBoard(
                AppState.signInFromLauncher("erin", "secret1"), "Apollo");
        AppRunner.waitFor(300);
        AppRunner.snapshot(board, "Board-labels");
        // listRow climbs from the task's text to its list row, where one chip view per label is
        // expected, each on screen.
        View row = ViewFinder.listRow(ViewFinder.withText(board.findViewById(R.id.viewpager), "Launch"));
        ViewGroup chips = row.findViewById(R.id.layout_labels);
        assertEquals(2, chips.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertTrue(ViewFinder.isSeen(chips.getChildAt(i)));
        }
    }
}
