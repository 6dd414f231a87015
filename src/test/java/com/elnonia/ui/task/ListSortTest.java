/*
 * Checks the list management screen reached from a project board: adding, renaming, archiving and
 * drag-reordering lists. setUp seeds three lists. After each step the test compares the adapter's
 * items with the project's lists in the Store, archived ones left out and the rest ordered by
 * position, so screen and storage must agree on both content and order. The helpers lay out and
 * long-press a row, build expected name lists, read the adapter's items, and read the Store.
 */
package com.elnonia.ui.task;

import android.view.View;
import android.widget.ListView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ProjectSteps;
import com.elnonia.R;
import com.elnonia.ui.main.MainActivity;
import com.mobeta.android.dslv.DragSortListView;
import com.solrevia.core.project.Seed;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListSortTest {
    private String mProjectId;

    @Before
    public void setUp() {
        AppState.reset();
        Store.UserRecord erin = Store.get().addUser("erin", "secret1", "44", "7700900555");
        mProjectId = Seed.project("Apollo", erin.uid);
        Seed.list(mProjectId, "Todo");
        Seed.list(mProjectId, "Doing");
        Seed.list(mProjectId, "Done");
    }

    @Test
    public void listsAreCreatedRenamedArchivedAndReordered() {
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        ProjectTaskBoardActivity board = ProjectSteps.openBoard(main, "Apollo");
        // The board's entry menu item opens ListSortActivity, which starts with the three seeded
        // lists.
        TaskScreens.menu(board, R.id.actionbar_entry);
        ListSortActivity sort = AppRunner.until(ListSortActivity.class, 2000);
        DragSortListView lv = sort.findViewById(R.id.lv);
        assertEquals(3, lv.getAdapter().getCount());

        // add
        TaskScreens.menu(sort, R.id.actionbar_add);
        // A new list is added at the end, after the seeded ones.
        TaskScreens.typeAndConfirm("Later");
        assertEquals(names("Todo", "Doing", "Done", "Later"), storedNames());
        assertEquals(names("Todo", "Doing", "Done", "Later"), shown(lv));

        // rename the first: long-press, "rename", new name
        longPress(lv, 0);
        // A long-press opens a dialog whose rename entry asks for the new name.
        TaskScreens.dialog().findViewById(R.id.tv_rename).performClick();
        AppRunner.waitFor(100);
        TaskScreens.typeAndConfirm("Backlog");
        assertEquals(names("Backlog", "Doing", "Done", "Later"), storedNames());
        assertEquals(names("Backlog", "Doing", "Done", "Later"), shown(lv));

        // archive the second
        longPress(lv, 1);
        // The delete entry archives the list; storedNames skips archived records, so it drops out
        // of both views.
        TaskScreens.dialog().findViewById(R.id.tv_delete).performClick();
        AppRunner.waitFor(200);
        assertEquals(names("Backlog", "Done", "Later"), storedNames());
        assertEquals(names("Backlog", "Done", "Later"), shown(lv));

        // drag the last to the top
        lv.moveItem(2, 0);
        AppRunner.waitFor(200);
        // moveItem(2, 0) takes Later from the last place to the top and shifts the others down
        // one; the stored positions must follow, and the board's static ifRefresh flag must be
        // set.
        assertEquals(names("Later", "Backlog", "Done"), shown(lv));
        assertEquals(names("Later", "Backlog", "Done"), storedNames());
        assertTrue(ProjectTaskBoardActivity.ifRefresh);
    }

    /**
     * The list is measured and laid out at exactly 480 by 800 so that getChildAt returns a real
     * row; the listener is then called directly with the position as both position and id.
     */
    private static void longPress(ListView lv, int position) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(position), position, position);
        AppRunner.waitFor(100);
    }

    private static List<String> names(String... names) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, names);
        return list;
    }

    /**
     * Reads each adapter item as a String, which is how the sort screen holds list names.
     */
    private static List<String> shown(ListView lv) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            list.add((String) lv.getAdapter().getItem(i));
        }
        return list;
    }

    /** The project's active lists in the store, in position order. */
    private List<String> storedNames() {
        // Filters to the project's non-archived list records before sorting.
        List<Store.ListRecord> lists = new ArrayList<>();
        for (Store.Record record : Store.get().records(Store.KIND_LIST, mProjectId)) {
            if (!((Store.ListRecord) record).archived) {
                lists.add((Store.ListRecord) record);
            }
        }
        Collections.sort(lists, new Comparator<Store.ListRecord>() {
            @Override
            public int compare(Store.ListRecord a, Store.ListRecord b) {
                // Integer.compare orders by position ascending without the overflow that
                // subtracting positions could cause.
                return Integer.compare(a.position, b.position);
            }
        });
        List<String> names = new ArrayList<>();
        for (Store.ListRecord list : lists) {
            names.add(list.name);
        }
        return names;
    }
}
