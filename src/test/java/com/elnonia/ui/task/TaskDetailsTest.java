package com.elnonia.ui.task;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ProjectSteps;
import com.elnonia.R;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.uipublic.AttachmentActivity;
import com.elnonia.ui.uipublic.MembersActivity;
import com.solrevia.core.project.Seed;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailsTest {
    /**
     * bob is passed to Seed.project and added as a watcher in setUp, so the long test can both
     * assign him and take him off the watchers.
     */
    private Store.UserRecord mBob;
    private String mApollo;
    /**
     * The long test reads this record's fields after each screen action, which relies on the
     * details saving into this same record.
     */
    private Store.TaskRecord mTask;

    @Before
    public void setUp() {
        AppState.reset();
        Store.UserRecord erin = Store.get().addUser("erin", "secret1", "44", "7700900555");
        mBob = Store.get().addUser("bob", "secret2", "44", "7700900556");
        // Both uids are passed to Seed.project; the members picker later finds bob by name.
        mApollo = Seed.project("Apollo", erin.uid, mBob.uid);
        String todo = Seed.list(mApollo, "Todo");
        mTask = Seed.task(mApollo, todo, "Draft", erin.uid, erin.uid);
        // Watching by bob starts here; the watchers step in the long test removes it.
        mTask.viewingMembers.add(mBob.uid);
    }

    @Test
    public void aLaterMemberSeesTheAttachmentFetchedAndDeletesIt() {
        String erin = Store.get().userByName("erin").uid;
        // erin creates the file, and the last argument, mTask.id, ties it to the task before cal
        // exists.
        String plan = com.solrevia.core.file.FileManagerStandIn.addFile(com.solrevia.core.file
                .FileManagerStandIn.projectItem(erin, mApollo), erin, "plan.txt", 1, 5, "", 0,
                mTask.id).getFileId();
        // cal is added with ROLE_MEMBER only after the file exists.
        String cal = Store.get().addUser("cal", "secret3", "44", "7700900557").uid;
        com.solrevia.core.project.ProjectManagerStandIn.addMember(mApollo, cal,
                com.solrevia.core.user.User.ROLE_MEMBER);

        // cal's cache does not hold the file yet: the details fetch the task's attachments
        ProjectTaskBoardActivity board = ProjectSteps.openBoard("cal", "secret3", "Apollo");
        TaskScreens.tapRow((ListView) ((ViewPager) board.findViewById(R.id.viewpager))
                .findViewById(R.id.tasks_list), "Draft");
        TaskDetailsActivity details = AppRunner.until(TaskDetailsActivity.class, 2000);
        AppRunner.waitFor(300);
        // The details list has a header view holding the task fields; TaskScreens.header returns
        // it, and layout_att1 is the first attachment slot in it.
        ListView lv = details.findViewById(R.id.lv_taskdetails);
        android.view.View attachment = TaskScreens.header(lv).findViewById(R.id.layout_att1);
        AppRunner.snapshot(details, "TaskDetails-attachment");
        assertNotNull(com.elnonia.ViewFinder.withText(attachment, "plan.txt"));
        // A nonzero width and height shows the slot was laid out, not just filled with the file
        // name.
        assertTrue(attachment.getWidth() > 0 && attachment.getHeight() > 0);

        // a long press offers delete: the file goes and the task no longer has it
        attachment.performLongClick();
        AlertDialog menu = (AlertDialog) TaskScreens.dialog();
        // Position 2 of the long-press menu is the delete entry; both the position and the id
        // arguments are 2.
        menu.getListView().performItemClick(null, 2, 2);
        AppRunner.waitFor(300);
        // Two separate places are checked: the task's attachment array must be empty, and the file
        // itself must carry its deleted flag.
        assertEquals(0, com.solrevia.core.task.TaskManager.getInstance()
                .fetchTaskFromCacheByTaskId(mTask.id).getAttachments().length);
        assertTrue(com.solrevia.core.file.FileManager.getInstance().fetchFileFromCacheByFileId(plan)
                .isDeleted());
        // and the details stop showing it at once
        AppRunner.snapshot(details, "TaskDetails-attachment-removed");
        // The header is fetched again, and layout_taskoption2 being GONE is how it shows that no
        // attachment is left.
        assertEquals(android.view.View.GONE, TaskScreens.header(lv).findViewById(R.id.layout_taskoption2)
                .getVisibility());
    }

    @Test
    public void deleteInTheAttachmentListRemovesThatAttachmentAndItsRowOnly() {
        String erin = Store.get().userByName("erin").uid;
        // plan keeps the id of the first file added, plan.txt; the conditional leaves it unchanged
        // on later passes.
        String plan = null;
        // Four files are added so that, after one delete, a count of three proves only one row
        // went.
        for (String name : new String[]{"plan.txt", "a.txt", "b.txt", "c.txt"}) {
            String id = com.solrevia.core.file.FileManagerStandIn.addFile(com.solrevia.core.file
                    .FileManagerStandIn.projectItem(erin, mApollo), erin, name, 1, 5, "", 0,
                    mTask.id).getFileId();
            plan = plan == null ? id : plan;
        }
        ProjectTaskBoardActivity board = ProjectSteps.openBoard("erin", "secret1", "Apollo");
        TaskScreens.tapRow((ListView) ((ViewPager) board.findViewById(R.id.viewpager))
                .findViewById(R.id.tasks_list), "Draft");
        TaskDetailsActivity details = AppRunner.until(TaskDetailsActivity.class, 2000);
        AppRunner.waitFor(300);
        TaskScreens.header((ListView) details.findViewById(R.id.lv_taskdetails))
                .findViewById(R.id.layout_attachments).performClick();
        AttachmentActivity list = AppRunner.until(AttachmentActivity.class, 2000);
        AppRunner.waitFor(300);
        ListView rows = list.findViewById(R.id.lv);

        ((android.view.View) com.elnonia.ViewFinder.withText(rows, "plan.txt").getParent()
                .getParent()).findViewById(R.id.btn_more).performClick();
        // The plan.txt row is reached by climbing two parents from its text view to the row
        // holding btn_more. That button opens a popup window, not a dialog, so tv_delete is found
        // in the latest popup's content view.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
        AppRunner.waitFor(300);
        AppRunner.snapshot(list, "Attachments-deleted");
        assertTrue(com.solrevia.core.file.FileManager.getInstance().fetchFileFromCacheByFileId(plan)
                .isDeleted());
        // Header and footer views are subtracted so only attachment rows count: 4 added minus 1
        // deleted gives 3.
        assertEquals(3, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        List<String> texts = AppRunner.visibleTexts(list);
        // texts.toString() is the failure message, so a failing check prints every visible text.
        assertFalse(texts.toString(), texts.contains("plan.txt"));
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("a.txt", "b.txt", "c.txt")));
    }

    @Test
    public void taskIsEditedCompletedDatedAssignedLockedCopiedArchivedAndTrashed() {
        // This test signs in first and passes MainActivity to openBoard, unlike the other two
        // tests, which pass a name and password.
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        ProjectTaskBoardActivity board = ProjectSteps.openBoard(main, "Apollo");
        TaskScreens.tapRow((ListView) ((ViewPager) board.findViewById(R.id.viewpager))
                .findViewById(R.id.tasks_list), "Draft");
        TaskDetailsActivity details = AppRunner.until(TaskDetailsActivity.class, 2000);
        ListView lv = details.findViewById(R.id.lv_taskdetails);

        // title: edit, then OK
        EditText title = TaskScreens.header(lv).findViewById(R.id.et_title);
        // The focus listener is then called directly with true, in place of a tap, before the new
        // title is typed.
        assertEquals("Draft", title.getText().toString());
        // a tap gives the field focus
        title.getOnFocusChangeListener().onFocusChange(title, true);
        AppRunner.waitFor(100);
        title.setText("Final draft");
        // actionbar_ok saves the edit; the assert reads the stored name.
        TaskScreens.menu(details, R.id.actionbar_ok);
        AppRunner.waitFor(200);
        assertEquals("Final draft", mTask.name);

        // description: a tap on it, edit, then OK
        TaskScreens.header(lv).findViewById(R.id.tv_desc).performClick();
        AppRunner.waitFor(100);
        ((EditText) TaskScreens.header(lv).findViewById(R.id.et_adddescri_)).setText("Steps to take");
        TaskScreens.menu(details, R.id.actionbar_ok);
        AppRunner.waitFor(200);
        assertEquals("Steps to take", mTask.description);
        // The name is checked again to show that saving the description kept the earlier title.
        assertEquals("Final draft", mTask.name);

        // complete, then reopen
        TaskScreens.header(lv).findViewById(R.id.cb_complete).performClick();
        // Clicking cb_complete toggles completed: this first click sets it and the next one clears
        // it.
        AppRunner.waitFor(200);
        assertTrue(mTask.completed);
        TaskScreens.header(lv).findViewById(R.id.cb_complete).performClick();
        AppRunner.waitFor(200);
        assertFalse(mTask.completed);

        // due date set, then cleared (cancel in the picker)
        TaskScreens.header(lv).findViewById(R.id.layout_deadline).performClick();
        AppRunner.waitFor(100);
        // pickDate chooses 1 June 2031. Only the year and day of month are checked, read back from
        // mTask.due through a Calendar.
        TaskScreens.pickDate(details, 2031, Calendar.JUNE, 1);
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(mTask.due);
        assertEquals(2031, due.get(Calendar.YEAR));
        assertEquals(1, due.get(Calendar.DAY_OF_MONTH));
        TaskScreens.header(lv).findViewById(R.id.layout_deadline).performClick();
        AppRunner.waitFor(100);
        // The picker is found by its fragment tag dialog_date. Its negative button clears the due
        // date, so due goes to 0 rather than keeping the 2031 date.
        android.app.DialogFragment picker = (android.app.DialogFragment)
                details.getFragmentManager().findFragmentByTag("dialog_date");
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRunner.waitFor(200);
        assertEquals(0, mTask.due);

        // assignees: add bob
        TaskScreens.header(lv).findViewById(R.id.layout_members).performClick();
        // Tapping bob, then finish, then handing the result back to details through returnResult
        // adds bob to subscribers.
        MembersActivity members = AppRunner.until(MembersActivity.class, 2000);
        TaskScreens.tapRow((ListView) members.findViewById(R.id.lv), "bob");
        members.findViewById(R.id.btn_finish).performClick();
        TaskScreens.returnResult(details, members);
        assertTrue(mTask.subscribers.contains(mBob.uid));

        // watchers: bob stops watching
        TaskScreens.header(lv).findViewById(R.id.layout_subscribers).performClick();
        // The same MembersActivity opens for watchers. bob already watches from setUp, and tapping
        // him takes him out of viewingMembers.
        MembersActivity watchers = AppRunner.until(MembersActivity.class, 2000);
        TaskScreens.tapRow((ListView) watchers.findViewById(R.id.lv), "bob");
        watchers.findViewById(R.id.btn_finish).performClick();
        TaskScreens.returnResult(details, watchers);
        assertFalse(mTask.viewingMembers.contains(mBob.uid));

        // a reminder cancelled in its picker
        TaskScreens.header(lv).findViewById(R.id.layout_remind).performClick();
        // The reminder uses the same dialog_date tag as the due date. Cancelling it is checked
        // only by the remind_cancelled toast.
        AppRunner.waitFor(100);
        android.app.DialogFragment remindPicker = (android.app.DialogFragment)
                details.getFragmentManager().findFragmentByTag("dialog_date");
        ((AlertDialog) remindPicker.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRunner.waitFor(100);
        assertEquals(details.getString(R.string.remind_cancelled),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // lock, then unlock
        TaskScreens.subMenu(details, R.id.actionbar_more, R.id.actionbar_lock);
        // actionbar_lock toggles: chosen twice through the actionbar_more submenu, it locks and
        // then unlocks.
        assertTrue(mTask.locked);
        TaskScreens.subMenu(details, R.id.actionbar_more, R.id.actionbar_lock);
        assertFalse(mTask.locked);

        // share
        TaskScreens.subMenu(details, R.id.actionbar_more, R.id.actionbar_share);
        // Only the presence of shareUrl is checked, not its value.
        assertNotNull(mTask.shareUrl);

        // copy, keeping the watchers only
        TaskScreens.subMenu(details, R.id.actionbar_more, R.id.actionbar_copy);
        // cb_1 and cb_2 are cleared and cb_3 is ticked before OK. Only the copy's name is
        // asserted, not which fields it kept.
        AlertDialog copyDialog = (AlertDialog) TaskScreens.dialog();
        ((EditText) copyDialog.findViewById(R.id.et_title)).setText("Second draft");
        ((CheckBox) copyDialog.findViewById(R.id.cb_1)).setChecked(false);
        ((CheckBox) copyDialog.findViewById(R.id.cb_2)).setChecked(false);
        ((CheckBox) copyDialog.findViewById(R.id.cb_3)).setChecked(true);
        copyDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(300);
        // Apollo's task records must then be the original and the copy; index 1 is taken as the
        // copy, which depends on records coming back in the order they were added.
        List<Store.TaskRecord> tasks = Store.get().records(Store.KIND_TASK, mApollo);
        assertEquals(2, tasks.size());
        Store.TaskRecord copy = tasks.get(1);
        assertEquals("Second draft", copy.name);

        // archive
        TaskScreens.subMenu(details, R.id.actionbar_more, R.id.actionbar_archive);
        // Archiving also finishes the details activity, so the test goes back to the board to
        // reach the copy.
        assertTrue(mTask.archived);
        assertTrue(details.isFinishing());

        // the copy goes to the trash
        TaskScreens.back(details, board);
        // The copy is found on the board by the title given in the copy dialog, and deleting it
        // from its own details sets the copy record's deleted flag.
        TaskScreens.tapRow((ListView) ((ViewPager) board.findViewById(R.id.viewpager))
                .findViewById(R.id.tasks_list), "Second draft");
        TaskDetailsActivity copyDetails = AppRunner.until(TaskDetailsActivity.class, 2000);
        TaskScreens.subMenu(copyDetails, R.id.actionbar_more, R.id.actionbar_delete);
        assertTrue(copy.deleted);
    }
}
