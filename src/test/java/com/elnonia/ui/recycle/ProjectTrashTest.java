/*
 * Robolectric UI tests for the project trash screen, which is reached from the project info
 * screen's trash entry. Each test seeds a project for the setUp user and sends tasks, a file, a
 * topic, a folder or an event to the trash, either through the seeding helpers or through the
 * app's own managers. It then opens ProjectTrashActivity and checks what the screen lists and what
 * restore, destroy and a tap on a row do, both on screen and in Store or the managers' caches.
 * Between each action and the assertions that read its outcome there is an AppRunner.waitFor
 * pause.
 */
package com.elnonia.ui.recycle;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ProjectSteps;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.ui.file.FilesTest;
import com.elnonia.ui.project.ProjectApplicationActivity;
import com.elnonia.ui.project.ProjectInfoActivity;
import com.elnonia.ui.task.ListActivity;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.solrevia.core.file.FileManager;
import com.solrevia.core.file.FileManagerStandIn;
import com.solrevia.core.project.ProjectManagerStandIn;
import com.solrevia.core.task.List;
import com.solrevia.core.task.ListManagerStandIn;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManagerStandIn;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectTrashTest {
    /**
     * Uid of the user added in setUp, which every test uses as owner of its project and seeded
     * records.
     */
    private String mUid;

    @Before
    public void setUp() {
        // The reset comes before the user is added, so each test adds its user to state that no
        // earlier test has touched.
        AppState.reset();
        mUid = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
    }

    @Test
    public void trashListsDeletedTasksRestoresIntoAChosenListAndDestroys() {
        // The project comes with lists from listsOfProject, and this test needs at least two:
        // index 0 holds both tasks and index 1 is the restore target.
        ProjectManagerStandIn.Record project = ProjectManagerStandIn.addProject("-1", "Garden", mUid);
        java.util.List<List> lists = ListManagerStandIn.listsOfProject(project.projectId);
        String dig = TaskManagerStandIn.addTask(project.projectId, lists.get(0).getListId(), "Dig beds", mUid).getTaskId();
        String sow = TaskManagerStandIn.addTask(project.projectId, lists.get(0).getListId(), "Sow beans", mUid).getTaskId();
        // Both tasks are in the trash before any screen opens, so the trash screen lists them on
        // its first load.
        ProjectManagerStandIn.recycleTask(dig, mUid);
        ProjectManagerStandIn.recycleTask(sow, mUid);

        ProjectInfoActivity info = ProjectSteps.openInfo("erin", "secret1", "Garden");
        // The entry is found by the visible text of the trash string resource, not by a view id.
        ViewFinder.clickable(ViewFinder.withText(info.getWindow().getDecorView(), info.getString(R.string.trash))).performClick();
        ProjectTrashActivity trash = AppRunner.until(ProjectTrashActivity.class, 2000);
        AppRunner.waitFor(200);
        View window = trash.getWindow().getDecorView();
        assertNotNull(ViewFinder.withText(window, "Dig beds"));
        assertNotNull(ViewFinder.withText(window, "Sow beans"));

        // restore "Dig beds" into the second list
        ViewFinder.longPressListRow(ViewFinder.withText(window, "Dig beds"));
        // The long-press opens a dialog, and tv_rename in it acts as restore. For a task, restore
        // opens the ListActivity picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_rename).performClick();
        ListActivity picker = AppRunner.until(ListActivity.class, 2000);
        ListView rows = picker.findViewById(R.id.lv);
        // The row at position 1 is the second list, matching the lists.get(1) id that is asserted
        // below. The picker finishes itself after the pick.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        AppRunner.idle();
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver the picker's result on its own, so the result code and
        // intent are handed to the trash with receiveResult.
        shadowOf(trash).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        AppRunner.waitFor(200);
        Store.TaskRecord restored = task(dig);
        assertNotNull(restored);
        // The restored task now sits in the second list rather than in the list it was deleted
        // from.
        assertEquals(lists.get(1).getListId(), restored.listId);
        // The row leaves the already shown trash window without the screen being reopened.
        assertNull(ViewFinder.withText(window, "Dig beds"));

        // destroy "Sow beans"
        ViewFinder.longPressListRow(ViewFinder.withText(window, "Sow beans"));
        // tv_delete in the same long-press dialog destroys the item for good.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        AppRunner.waitFor(200);
        // The activity is rebuilt so the check runs against a fresh load, and the decor view is
        // fetched again instead of reusing window.
        trash.recreate();
        AppRunner.waitFor(200);
        assertNull(ViewFinder.withText(trash.getWindow().getDecorView(), "Sow beans"));
        // Unlike restore, which keeps the record with a new list id, destroy removes the task
        // record from Store.
        assertNull(task(sow));
    }

    @Test
    public void aTaskDeletedByAUserIsListedUnderThatUsersName() {
        ProjectManagerStandIn.Record project = ProjectManagerStandIn.addProject("-1", "Garden", mUid);
        String dig = TaskManagerStandIn.addTask(project.projectId, ListManagerStandIn
                .listsOfProject(project.projectId).get(0).getListId(), "Dig beds", mUid).getTaskId();

        // The info screen is opened first, so the later TaskManager deletion happens while erin is
        // signed in.
        ProjectInfoActivity info = ProjectSteps.openInfo("erin", "secret1", "Garden");
        // The deletion goes through the app's TaskManager with a null callback rather than through
        // the seeding helper, so the trash has to name the signed-in user as the deleter.
        com.solrevia.core.task.TaskManager.getInstance().moveTaskToTrash(dig, project.projectId, null);
        AppRunner.waitFor(100);
        ViewFinder.clickable(ViewFinder.withText(info.getWindow().getDecorView(), info.getString(R.string.trash))).performClick();
        ProjectTrashActivity trash = AppRunner.until(ProjectTrashActivity.class, 2000);
        AppRunner.waitFor(200);
        AppRunner.snapshot(trash, "ProjectTrash-deleter");
        // The row is the parent of the title view. Its tv_content must begin with the deleter's
        // name followed by a space.
        View row = (View) ViewFinder.withText(trash.getWindow().getDecorView(), "Dig beds").getParent();
        String deleted = ((android.widget.TextView) row.findViewById(R.id.tv_content)).getText().toString();
        assertTrue(deleted, deleted.startsWith("erin "));
    }

    @Test
    public void aDeletedFileIsListedAndRestoredWithoutPickingAList() {
        ProjectManagerStandIn.Record project = ProjectManagerStandIn.addProject("-1", "Garden", mUid);
        // The row on both the files screen and the trash screen is matched by its name,
        // "notes.txt".
        String notes = FileManagerStandIn.addFile(FileManagerStandIn.projectItem(mUid, project.projectId),
                mUid, "notes.txt", 1, 5, "", 0, "").getFileId();

        ProjectInfoActivity info = ProjectSteps.openInfo("erin", "secret1", "Garden");
        View infoWindow = info.getWindow().getDecorView();

        // deleted from the project's files by the long-press menu
        ViewFinder.clickable(ViewFinder.withText(infoWindow, "Files")).performClick();
        ProjectApplicationActivity files = AppRunner.until(ProjectApplicationActivity.class, 2000);
        AppRunner.waitFor(300);
        FilesTest.rowWithText((RecyclerView) files.findViewById(R.id.rv), "notes.txt").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        AppRunner.waitFor(300);
        // The long-press delete only marks the file as deleted; the file is still in the
        // FileManager cache.
        assertTrue(FileManager.getInstance().fetchFileFromCacheByFileId(notes).isDeleted());
        // Finishing the files screen returns to the info screen, whose infoWindow still holds the
        // trash entry.
        files.finish();

        // the trash lists it; restore puts it back at once, with no list to pick
        ViewFinder.clickable(ViewFinder.withText(infoWindow, info.getString(R.string.trash))).performClick();
        ProjectTrashActivity trash = AppRunner.until(ProjectTrashActivity.class, 2000);
        AppRunner.waitFor(200);
        View window = trash.getWindow().getDecorView();
        ViewFinder.longPressListRow(ViewFinder.withText(window, "notes.txt"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_rename).performClick();
        AppRunner.waitFor(200);
        // Restoring a file starts no activity, so the next started activity is null. This differs
        // from a task, whose restore opened the ListActivity picker.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(ViewFinder.withText(window, "notes.txt"));
        // After restore, the file can still be fetched from the cache.
        assertNotNull(FileManager.getInstance().fetchFileFromCacheByFileId(notes));
    }

    @Test
    public void aDeletedEventIsRestoredNoLongerMarkedDeleted() {
        ProjectManagerStandIn.Record project = ProjectManagerStandIn.addProject("-1", "Garden", mUid);
        // The event starts an hour ahead (3600000 ms) and lasts one hour.
        long start = System.currentTimeMillis() + 3600000L;
        String harvest = com.solrevia.core.calendar.EventSeeds.addEvent(project.projectId, "Harvest",
                start, start + 3600000L, 0, mUid).getEventId();

        // This test reaches the info screen through the task board's settings menu item instead of
        // ProjectSteps.openInfo.
        ProjectTaskBoardActivity board = ProjectSteps.openBoard("erin", "secret1", "Garden");
        // The event is trashed through EventManager with DELETE_EVENT_TYPE_ALL, its start time and
        // a null callback.
        com.solrevia.core.calendar.EventManager.getInstance().moveEventToTrash(harvest,
                project.projectId, "", start, com.solrevia.core.calendar.EventManager.DELETE_EVENT_TYPE_ALL, null);
        AppRunner.waitFor(100);
        // After trashing, the event stays in the cache with its deleted mark set.
        assertTrue(com.solrevia.core.calendar.EventManager.getInstance().fetchEventFromCacheByEventId(harvest).isDeleted());
        board.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_settings));
        ProjectInfoActivity info = AppRunner.until(ProjectInfoActivity.class, 2000);
        AppRunner.waitFor(100);
        ViewFinder.clickable(ViewFinder.withText(info.getWindow().getDecorView(), info.getString(R.string.trash))).performClick();
        ProjectTrashActivity trash = AppRunner.until(ProjectTrashActivity.class, 2000);
        AppRunner.waitFor(200);
        ViewFinder.longPressListRow(ViewFinder.withText(trash.getWindow().getDecorView(), "Harvest"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_rename).performClick();
        AppRunner.waitFor(200);
        com.solrevia.core.calendar.Event back =
                com.solrevia.core.calendar.EventManager.getInstance().fetchEventFromCacheByEventId(harvest);
        assertNotNull(back);
        // Restore clears the deleted mark on the same cached event id.
        assertFalse(back.isDeleted());
    }

    @Test
    public void aTrashedTaskTopicFolderAndEventOpenFromTheTrashWithTheirContent() {
        ProjectManagerStandIn.Record project = ProjectManagerStandIn.addProject("-1", "Garden", mUid);
        String pid = project.projectId;
        String dig = TaskManagerStandIn.addTask(pid,
                ListManagerStandIn.listsOfProject(pid).get(0).getListId(), "Dig beds", mUid).getTaskId();
        // The topic is created through OtherUser and its id is not returned, so it is read back
        // from Store after sign-in.
        new com.elnonia.OtherUser(mUid).createTopic(pid, "Compost", "By the shed");
        String seeds = FileManagerStandIn.addFile(FileManagerStandIn.projectItem(mUid, pid), mUid,
                "Seeds", 0, 0, "", com.solrevia.core.file.File.TYPE_FOLDER, "").getFileId();
        long start = System.currentTimeMillis() + 3600000L;
        String harvest = com.solrevia.core.calendar.EventSeeds.addEvent(pid, "Harvest", start,
                start + 3600000L, 0, mUid).getEventId();

        ProjectInfoActivity info = ProjectSteps.openInfo("erin", "secret1", "Garden");
        // Only one topic is created in this test, so the user's first topic record in Store is
        // Compost.
        String compost = ((com.solrevia.core.topic.Topic) Store.get().items(Store.KIND_TOPIC, mUid)
                .get(0).value).getTopicId();
        // All four items are trashed through their managers with null callbacks while the info
        // screen is open.
        com.solrevia.core.task.TaskManager.getInstance().moveTaskToTrash(dig, pid, null);
        com.solrevia.core.topic.TopicManager.getInstance().removeTopicByTopicId(compost, pid, null);
        FileManager.getInstance().removeFileByProjectId(pid, seeds, null);
        com.solrevia.core.calendar.EventManager.getInstance().moveEventToTrash(harvest, pid, "",
                start, com.solrevia.core.calendar.EventManager.DELETE_EVENT_TYPE_ALL, null);
        AppRunner.waitFor(100);
        ViewFinder.clickable(ViewFinder.withText(info.getWindow().getDecorView(), info.getString(R.string.trash))).performClick();
        ProjectTrashActivity trash = AppRunner.until(ProjectTrashActivity.class, 2000);
        AppRunner.waitFor(200);

        // each opens its details screen, which shows it (marked deleted) rather than an empty one
        String[][] shown = {{"Dig beds", "TaskDetailsActivity"}, {"Compost", "TopicDetailsActivity"},
                {"Seeds", "FolderActivity"}, {"Harvest", "EventDetailsActivity"}};
        // For each pair, the test taps the row named item[0], takes the next started activity and
        // checks that its simple class name is item[1]. The name must be laid out with non-zero
        // width and height, not just be present in the view tree.
        for (String[] item : shown) {
            ViewFinder.tapListRow(ViewFinder.withText(trash.getWindow().getDecorView(), item[0]));
            Activity details = AppRunner.next(2000);
            AppRunner.waitFor(300);
            AppRunner.snapshot(details, "Trash-" + item[1]);
            assertEquals(item[1], details.getClass().getSimpleName());
            View name = ViewFinder.withText(details.getWindow().getDecorView(), item[0]);
            assertNotNull(item[0] + " in " + AppRunner.visibleTexts(details), name);
            assertTrue(name.getWidth() > 0 && name.getHeight() > 0);
            // Finishing the details screen returns to the trash so the next row can be tapped.
            details.finish();
        }
        // Opening the details screen does not restore anything: the task is still marked deleted
        // in the cache.
        assertTrue(com.solrevia.core.task.TaskManager.getInstance().fetchTaskFromCacheByTaskId(dig).isDeleted());
    }

    /**
     * Returns the task's Store record, or null once the task has been destroyed, as the first test
     * asserts.
     */
    private static Store.TaskRecord task(String taskId) {
        return Store.get().record(Store.KIND_TASK, taskId);
    }
}
