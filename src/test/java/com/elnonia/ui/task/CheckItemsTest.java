/*
 * Robolectric test of a task's check items on the details screen: two are added, then ticked and
 * unticked, renamed and deleted by long-press. Each step is checked in three places: the
 * CheckItemRecords in Store, the header of lv_taskdetails (its checked/total badge and the check
 * boxes in layout_todos), and the counts on the Task in TaskManager's cache.
 */
package com.elnonia.ui.task;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ProjectSteps;
import com.elnonia.R;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.core.project.Seed;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CheckItemsTest {
    /**
     * The only task seeded, "Shopping", whose counts are read through fetchTask.
     */
    private Store.TaskRecord mTask;

    @Before
    public void setUp() {
        AppState.reset();
        // The 1000dp height qualifier is set before any screen is started.
        RuntimeEnvironment.setQualifiers("h1000dp");
        Store.UserRecord erin = Store.get().addUser("erin", "secret1", "44", "7700900555");
        String apollo = Seed.project("Apollo", erin.uid);
        mTask = Seed.task(apollo, Seed.list(apollo, "Todo"), "Shopping", erin.uid, erin.uid);
    }

    @Test
    public void checkItemsAreAddedTickedRenamedAndDeleted() {
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        ProjectTaskBoardActivity board = ProjectSteps.openBoard(main, "Apollo");
        TaskScreens.tapRow((ListView) ((ViewPager) board.findViewById(R.id.viewpager))
                .findViewById(R.id.tasks_list), "Shopping");
        TaskDetailsActivity details = AppRunner.until(TaskDetailsActivity.class, 2000);
        ListView lv = details.findViewById(R.id.lv_taskdetails);

        // "add & keep", then add
        TaskScreens.menu(details, R.id.actionbar_checkitem);
        AlertDialog dialog = (AlertDialog) TaskScreens.dialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText("Buy milk");
        // The neutral button adds the item and keeps the dialog open, so typeAndConfirm can enter
        // a second item.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppRunner.waitFor(200);
        TaskScreens.typeAndConfirm("Call Ann");
        assertEquals(2, items().size());
        // The badge reads checked/total: none of 2 ticked gives "0/2".
        assertEquals("0/2", badge(lv));
        assertEquals(2, fetchTask().getNumTotalCheckItems());

        // tick, untick
        box(lv, 0).setChecked(true);
        AppRunner.waitFor(200);
        assertTrue(items().get(0).checked);
        assertEquals("1/2", badge(lv));
        assertEquals(1, fetchTask().getNumCheckedItems());
        AppRunner.snapshot(details, "CheckItems-ticked");
        // Box 0 is ticked and box 1 is not, so identical bitmaps would mean the ticked state is
        // not drawn.
        assertFalse("a ticked box looks unticked", drawn(box(lv, 0)).sameAs(drawn(box(lv, 1))));
        box(lv, 0).setChecked(false);
        AppRunner.waitFor(200);
        assertFalse(items().get(0).checked);
        assertEquals(0, fetchTask().getNumCheckedItems());

        // rename by long-press
        box(lv, 1).performLongClick();
        AlertDialog edit = (AlertDialog) TaskScreens.dialog();
        ((EditText) edit.findViewById(R.id.et_title)).setText("Call Anna");
        // In the edit dialog the negative button is the one that saves the new name.
        edit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRunner.waitFor(300);
        assertEquals("Call Anna", items().get(1).name);
        assertEquals("Call Anna", box(lv, 1).getText().toString());

        // delete by long-press
        box(lv, 0).performLongClick();
        TaskScreens.dialog().findViewById(R.id.btn_delete).performClick();
        AppRunner.waitFor(300);
        assertEquals(1, items().size());
        // After the delete, one check box remains in the header.
        assertEquals(1, ((LinearLayout) TaskScreens.header(lv).findViewById(R.id.layout_todos)).getChildCount());
        assertEquals(1, fetchTask().getNumTotalCheckItems());
    }

    private List<Store.CheckItemRecord> items() {
        // The test seeds a single task, so every check item record in Store belongs to it.
        return Store.get().records(Store.KIND_CHECK_ITEM, null);
    }

    private Task fetchTask() {
        return TaskManager.getInstance().fetchTaskFromCacheByTaskId(mTask.id);
    }

    /**
     * The check boxes are children of layout_todos in the list header, in item order.
     */
    private static CheckBox box(ListView lv, int index) {
        View header = TaskScreens.header(lv);
        return (CheckBox) ((LinearLayout) header.findViewById(R.id.layout_todos)).getChildAt(index);
    }

    private static Bitmap drawn(CheckBox box) {
        Drawable button = box.getButtonDrawable();
        // Both bitmaps have a fixed 48×48 ARGB size, so sameAs compares them pixel for pixel.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        button.setBounds(0, 0, 48, 48);
        button.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static String badge(ListView lv) {
        // The badge is the text of btn_todo in the list header.
        return ((TextView) TaskScreens.header(lv).findViewById(R.id.btn_todo)).getText().toString();
    }
}
