/*
 * Walks erin through task, event, project, file and topic screens, handing each screen to look.
 * look saves a snapshot and appends every wired control that ViewFinder reports unseen to mUnseen.
 * The @After method fails the test if mUnseen gathered anything, so a test whose own asserts pass
 * can still fail on what look recorded. setUp seeds Apollo with two lists and a Draft task due at
 * today's end. The task has one check item, one of two labels, an attached plan.pdf and a comment
 * that refers to that file. setUp also seeds an empty project, Zeus, for the empty screens.
 * Screens are reached by taps and menus where a path exists, and otherwise opened straight from an
 * intent through open.
 */
package com.elnonia.ui.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ProjectSteps;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.ui.applications.TaskDetailActivity;
import com.elnonia.ui.event.AddEventActivity;
import com.elnonia.ui.event.EventDetailsActivity;
import com.elnonia.ui.event.EventsActivity;
import com.elnonia.ui.event.RepeatActivity;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.project.ProjectApplicationActivity;
import com.elnonia.ui.project.ProjectInfoActivity;
import com.elnonia.ui.recycle.ProjectTrashActivity;
import com.elnonia.ui.tasklist.MyTaskActivity;
import com.elnonia.ui.tasklist.ProjectAffixtureActivity;
import com.elnonia.ui.tasklist.ProjectTaskActivity;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.calendar.EventSeeds;
import com.solrevia.core.comment.Comment;
import com.solrevia.core.document.Document;
import com.solrevia.core.document.DocumentManagerStandIn;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManagerStandIn;
import com.solrevia.core.project.ProjectManagerStandIn;
import com.solrevia.core.project.Seed;
import com.solrevia.core.task.TaskManager;
import com.solrevia.core.topic.Topic;
import com.solrevia.core.topic.TopicManager;
import com.solrevia.standin.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * The task, event and project form screens drawn at the default screen size, reached as a person
 * reaches them: each is saved as target/screens-tasks/NAME.png, and every control that the code
 * wires (a click, a list row) must show, with a size and something to read or see.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskLayoutsTest {
    /**
     * Filled by look and checked in everyWiredControlShows. JUnit makes a new instance per test,
     * so each test starts with an empty list.
     */
    private final List<String> mUnseen = new ArrayList<>();
    private Store.UserRecord mErin;
    private String mApollo;
    private String mTodo;
    private Store.TaskRecord mTask;

    @Before
    public void setUp() {
        AppState.reset();
        mErin = Store.get().addUser("erin", "secret1", "44", "7700900555");
        mApollo = Seed.project("Apollo", mErin.uid);
        // Zeus gets no lists or tasks, so its board and list sorting screens show their empty
        // states.
        Seed.project("Zeus", mErin.uid);
        mTodo = Seed.list(mApollo, "Todo");
        Seed.list(mApollo, "Doing");
        mTask = Seed.task(mApollo, mTodo, "Draft", mErin.uid, mErin.uid);
        // A due date at today's end gives the board and details a deadline to draw;
        // calendarEventsAndTheirForms sets it back to 0.
        mTask.due = DateUtil.getTodayEnd();
        Store store = Store.get();
        store.addRecord(Store.KIND_CHECK_ITEM, new Store.CheckItemRecord(store.newId(), mApollo,
                mTask.id, "Buy milk", 65536));
        // Only Urgent is added to the task's labels, so the task's label screen has one ticked row
        // and one unticked row.
        Store.LabelRecord urgent = new Store.LabelRecord(store.newId(), mApollo, "Urgent", "blue");
        store.addRecord(Store.KIND_LABEL, urgent);
        store.addRecord(Store.KIND_LABEL, new Store.LabelRecord(store.newId(), mApollo, "Later", "red"));
        mTask.labels.add(urgent.id);
        // plan.pdf is tied to the task by its last argument, and its id is then put in the
        // comment's file array, so the comments section names it.
        File plan = FileManagerStandIn.addFile(FileManagerStandIn.projectItem(mErin.uid, mApollo),
                mErin.uid, "plan.pdf", 0, 10, "", File.TYPE_FILE, mTask.id);
        store.addRecord(Store.KIND_COMMENT, new Store.CommentRecord(store.newId(), mApollo,
                "See the plan", mErin.uid, new String[]{plan.getFileId()}, Comment.DEFAULT, 1, mTask.id));
    }

    @After
    public void everyWiredControlShows() {
        // Runs after each test. Any control gathered by look fails that test here, with the list
        // of screen and control names as the message.
        assertTrue("controls a person can't see or read: " + mUnseen, mUnseen.isEmpty());
    }

    @Test
    public void boardAddTaskFormAndTaskDetails() {
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        // Zeus opens first for the board's empty picture; the test then goes back to main before
        // opening Apollo's board.
        ProjectTaskBoardActivity empty = ProjectSteps.openBoard(main, "Zeus");
        look("board-empty", empty);
        assertShown(empty.findViewById(R.id.img_empty));
        TaskScreens.back(empty, main);
        ProjectTaskBoardActivity board = ProjectSteps.openBoard(main, "Apollo");
        look("board", board);

        // the new task form, drawn over the board
        TaskScreens.menu(board, R.id.actionbar_add_task);
        // The add-task form is a fragment in the board's layout_container. The whole window is
        // snapshotted, but only the form is checked for unseen controls.
        View form = board.getFragmentManager().findFragmentById(R.id.layout_container).getView();
        look("board-add-task", board, form);
        // The form lies over the board, so it must have an opaque color background; see
        // assertOpaque.
        assertOpaque(form);
        form.findViewById(R.id.btn_cancel).performClick();
        AppRunner.waitFor(300);

        TaskScreens.tapRow((ListView) ((ViewPager) board.findViewById(R.id.viewpager))
                .findViewById(R.id.tasks_list), "Draft");
        TaskDetailsActivity details = AppRunner.until(TaskDetailsActivity.class, 2000);
        AppRunner.waitFor(300);
        look("task-details", details);
        // a description is added where the details show that there is none yet
        ListView lv = details.findViewById(R.id.lv_taskdetails);
        // Child 0 of the details list is the header that holds the task fields.
        View header = lv.getChildAt(0);
        assertShown(header.findViewById(R.id.tv_desc));
        // With no description yet, tv_desc shows as the way to add one and layout_desc is GONE.
        // After a save, layout_desc must show.
        assertEquals(View.GONE, header.findViewById(R.id.layout_desc).getVisibility());
        header.findViewById(R.id.tv_desc).performClick();
        AppRunner.waitFor(100);
        ((EditText) header.findViewById(R.id.et_adddescri_)).setText("Steps to take");
        TaskScreens.menu(details, R.id.actionbar_ok);
        AppRunner.waitFor(300);
        assertEquals("Steps to take", mTask.description);
        look("task-details-described", details);
        assertShown(lv.getChildAt(0).findViewById(R.id.layout_desc));

        // a check item's long press: its edit dialog
        ((LinearLayout) lv.getChildAt(0).findViewById(R.id.layout_todos)).getChildAt(0).performLongClick();
        // The first child of layout_todos is the Buy milk check item added in setUp. Its dialog is
        // saved, then dismissed so it does not cover the next step.
        look("check-item-dialog", TaskScreens.dialog());
        TaskScreens.dialog().dismiss();

        // copy: each box shows ticked and unticked apart
        TaskScreens.subMenu(details, R.id.actionbar_more, R.id.actionbar_copy);
        AlertDialog copy = (AlertDialog) TaskScreens.dialog();
        look("copy-dialog", copy);
        CheckBox labels = copy.findViewById(R.id.cb_1);
        // The current state of the left compound drawable is kept before the tap. After layout_cb1
        // is tapped, the box must be checked and the drawable a different object; assertNotSame
        // compares identity, not pixels.
        Object unticked = labels.getCompoundDrawables()[0].getCurrent();
        copy.findViewById(R.id.layout_cb1).performClick();
        assertTrue(labels.isChecked());
        assertNotSame(unticked, labels.getCompoundDrawables()[0].getCurrent());
        copy.dismiss();

        // the task's labels: the one it has is ticked
        lv.getChildAt(0).findViewById(R.id.layout_labels).performClick();
        LabelsActivity taskLabels = AppRunner.until(LabelsActivity.class, 2000);
        AppRunner.waitFor(300);
        look("task-labels", taskLabels);
        ListView rows = taskLabels.findViewById(R.id.lv);
        // Rows 0 and 1 must show different current drawables for their tick, since one label is on
        // the task and the other is not.
        assertNotSame(((ImageView) rows.getChildAt(0).findViewById(R.id.cb_complete)).getDrawable().getCurrent(),
                ((ImageView) rows.getChildAt(1).findViewById(R.id.cb_complete)).getDrawable().getCurrent());
        TaskScreens.menu(taskLabels, R.id.actionbar_entry);
        look("label-add-dialog", TaskScreens.dialog());

        // the comments below the details: the comment with its attached file
        lv.setSelection(lv.getCount() - 1);
        // The list was scrolled to its last row so the comments below the header are drawn before
        // the snapshot.
        AppRunner.waitFor(100);
        look("task-details-comments", details);
        assertShown(ViewFinder.withText(lv, "plan.pdf"));
    }

    @Test
    public void listsArchiveLabelsAndTrashOfAProject() {
        // Old plan is archived and Torn page is recycled, so the archive and the trash each have a
        // row to draw.
        Store.TaskRecord old = Seed.task(mApollo, mTodo, "Old plan", mErin.uid, mErin.uid);
        old.archived = true;
        ProjectManagerStandIn.recycleTask(Seed.task(mApollo, mTodo, "Torn page", mErin.uid).id, mErin.uid);
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        ProjectTaskBoardActivity empty = ProjectSteps.openBoard(main, "Zeus");
        // actionbar_entry on the empty Zeus board opens list sorting, which must show its empty
        // layout.
        TaskScreens.menu(empty, R.id.actionbar_entry);
        ListSortActivity none = AppRunner.until(ListSortActivity.class, 2000);
        AppRunner.waitFor(200);
        look("lists-none", none);
        assertShown(none.findViewById(R.id.layout_empty));
        TaskScreens.back(none, empty);
        TaskScreens.back(empty, main);

        ProjectTaskBoardActivity board = ProjectSteps.openBoard(main, "Apollo");
        TaskScreens.menu(board, R.id.actionbar_entry);
        ListSortActivity sort = AppRunner.until(ListSortActivity.class, 2000);
        AppRunner.waitFor(200);
        look("lists", sort);
        // A long press on the first list row opens a menu dialog, which is saved and then
        // dismissed before going back.
        ViewFinder.longPressListRow(((ViewGroup) sort.findViewById(R.id.lv)).getChildAt(0));
        look("list-menu-dialog", TaskScreens.dialog());
        TaskScreens.dialog().dismiss();
        TaskScreens.back(sort, board);

        TaskScreens.menu(board, R.id.actionbar_archive);
        ProjectArchiveTasksActivity archive = AppRunner.until(ProjectArchiveTasksActivity.class, 2000);
        AppRunner.waitFor(300);
        look("archived-tasks", archive);
        TaskScreens.back(archive, board);

        // Project info is reached by calling the menu handler with a RoboMenuItem; the next
        // activity is then waited for.
        board.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.actionbar_settings));
        ProjectInfoActivity info = AppRunner.until(ProjectInfoActivity.class, 2000);
        AppRunner.waitFor(200);
        info.findViewById(R.id.layout_project_labels).performClick();
        LabelsActivity labels = AppRunner.until(LabelsActivity.class, 2000);
        AppRunner.waitFor(200);
        look("project-labels", labels);
        // Tapping the Urgent row in the project's labels opens its edit dialog.
        TaskScreens.tapRow((ListView) labels.findViewById(R.id.lv), "Urgent");
        look("label-edit-dialog", TaskScreens.dialog());
        TaskScreens.dialog().dismiss();
        TaskScreens.back(labels, info);

        // The archived module and trash entries are found by their string text in the info window.
        // clickable then gives the view that takes the tap.
        ViewFinder.clickable(ViewFinder.withText(info.getWindow().getDecorView(),
                info.getString(R.string.task_project_archived))).performClick();
        ProjectApplicationActivity archived = AppRunner.until(ProjectApplicationActivity.class, 2000);
        AppRunner.waitFor(300);
        look("archived-module", archived);
        TaskScreens.back(archived, info);

        ViewFinder.clickable(ViewFinder.withText(info.getWindow().getDecorView(),
                info.getString(R.string.trash))).performClick();
        ProjectTrashActivity trash = AppRunner.until(ProjectTrashActivity.class, 2000);
        AppRunner.waitFor(300);
        look("trash", trash);
        ViewFinder.longPressListRow(ViewFinder.withText(trash.getWindow().getDecorView(), "Torn page"));
        // The trash row's dialog is read with ShadowDialog.getLatestDialog rather than
        // TaskScreens.dialog.
        look("trash-dialog", ShadowDialog.getLatestDialog());
    }

    @Test
    public void formsOverTheMainScreenAndMyPage() {
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(300);
        // forms and names are parallel arrays: names[i] is the snapshot name for the form opened
        // by forms[i], so both must keep the same length and order.
        int[] forms = {R.id.actionbar_add_task, R.id.actionbar_add_event, R.id.actionbar_add_project,
                R.id.actionbar_feedback};
        String[] names = {"main-add-task", "main-add-event", "main-add-project", "main-feedback"};
        for (int i = 0; i < forms.length; i++) {
            main.onClickSubMenu(forms[i]);
            AppRunner.waitFor(300);
            View form = main.getFragmentManager().findFragmentById(R.id.layout_container).getView();
            look(names[i], main, form);
            assertOpaque(form);
            // Only the add-task form opens a list picker. That screen is checked on its lv alone,
            // and the test goes back to main before the form is cancelled.
            if (forms[i] == R.id.actionbar_add_task) {
                form.findViewById(R.id.layout_select_list).performClick();
                ListActivity lists = AppRunner.until(ListActivity.class, 2000);
                AppRunner.waitFor(200);
                look("main-add-task-lists", lists, lists.findViewById(R.id.lv));
                TaskScreens.back(lists, main);
            }
            // Each form is cancelled, with a 400 ms wait, before the next one is opened over main.
            form.findViewById(R.id.btn_cancel).performClick();
            AppRunner.waitFor(400);
        }
        View me = ProjectSteps.myPage(main);
        look("my-page", main, me);
    }

    @Test
    public void calendarEventsAndTheirForms() {
        // nothing on this month's days: the agenda shows its empty picture
        mTask.due = 0;
        // With due cleared, no task falls on today. The only event starts 400 × 86,400,000 ms,
        // about 400 days, ahead and ends 3,600,000 ms, one hour, later.
        long nextYear = System.currentTimeMillis() + 400 * 86400000L;
        EventSeeds.addEvent(mApollo, "Review", nextYear, nextYear + 3600000L, Event.REPEAT_NONE, mErin.uid);
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(300);
        // Today's date, formatted the way the dashboard formats it, is the text of the row tapped
        // to open the calendar.
        String today = DateUtil.parseTimeYearMonthDayDashboard(System.currentTimeMillis());
        ViewFinder.clickable(ViewFinder.withText(main.findViewById(R.id.rv), today)).performClick();
        EventsActivity calendar = AppRunner.until(EventsActivity.class, 3000);
        AppRunner.waitFor(500);
        look("calendar-day", calendar);
        calendar.getFragmentDay().getView().findViewById(R.id.calendar_image_switch).performClick();
        AppRunner.waitFor(300);
        look("calendar-day-month-grid", calendar);
        TaskScreens.subMenu(calendar, R.id.actionbar_more, R.id.actionbar_event_month);
        AppRunner.waitFor(500);
        look("calendar-month", calendar);
        // The event id is read back from erin's first KIND_EVENT item, the single Review event
        // added above.
        String event = ((Event) Store.get().items(Store.KIND_EVENT, mErin.uid).get(0).value).getEventId();
        look("event-details", open(new Intent(main, EventDetailsActivity.class).putExtra("type", 1)
                .putExtra("projectId", mApollo).putExtra("eId", event)));

        // the older event form, its repeat picker, and the older project picker
        AddEventActivity add = (AddEventActivity) open(new Intent(main, AddEventActivity.class));
        look("add-event", add);
        add.findViewById(R.id.layout_repeat).performClick();
        RepeatActivity repeat = AppRunner.until(RepeatActivity.class, 2000);
        AppRunner.waitFor(200);
        look("repeat", repeat, repeat.findViewById(R.id.lv));
        // ProjectsActivity gets one Apollo project entity built by hand in its projects extra,
        // with position 0.
        ArrayList<com.elnonia.data.entity.Project> projects = new ArrayList<>();
        com.elnonia.data.entity.Project project = new com.elnonia.data.entity.Project();
        project.id = mApollo;
        project.name = "Apollo";
        projects.add(project);
        look("event-projects", open(new Intent(main, com.elnonia.ui.event.ProjectsActivity.class)
                .putExtra("projects", projects).putExtra("position", 0)));
    }

    @Test
    public void fileTopicAndPageDetails() {
        // notes.txt gets an empty string as its task id, unlike plan.pdf, which is tied to the
        // task.
        File notes = FileManagerStandIn.addFile(FileManagerStandIn.projectItem(mErin.uid, mApollo),
                mErin.uid, "notes.txt", 1, 5, "", 0, "");
        Document plan = DocumentManagerStandIn.addDocument(mApollo, mErin.uid, "Planting plan", "Beds", "");
        // South bed is passed Planting plan's id as its last argument, making it a page under the
        // plan.
        DocumentManagerStandIn.addDocument(mApollo, mErin.uid, "South bed", "Sunny.", plan.getDocumentId());
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        // The topic is created after sign-in through TopicManager, then read back as erin's first
        // KIND_TOPIC item after a 200 ms wait.
        TopicManager.getInstance().createTopic(mApollo, "Kick-off", "Agenda", new String[0], null);
        AppRunner.waitFor(200);
        Topic topic = (Topic) Store.get().items(Store.KIND_TOPIC, mErin.uid).get(0).value;
        look("file-details", open(new Intent(main, com.elnonia.ui.file.FileDetailsActivity.class)
                .putExtra("type", 4).putExtra("fileId", notes.getFileId()).putExtra("projectId", mApollo)));
        look("topic-details", open(new Intent(main, com.elnonia.ui.topic.TopicDetailsActivity.class)
                .putExtra("type", 2).putExtra("topicId", topic.getTopicId()).putExtra("projectId", mApollo)));
        look("page-details", open(new Intent(main, com.elnonia.ui.document.DocumentDetailsActivity.class)
                .putExtra("type", 2).putExtra("documentId", plan.getDocumentId()).putExtra("projectId", mApollo)));
    }

    @Test
    public void olderTaskScreens() {
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        // The task is taken from the TaskManager cache, and OldTaskData turns it into the model
        // and entity forms that each screen below expects in its task extra.
        com.solrevia.core.task.Task task = TaskManager.getInstance().fetchTaskFromCacheByTaskId(mTask.id);
        look("old-add-task", open(new Intent(main, AddTaskActivity.class).putExtra("type_from", 2)
                .putExtra("projectId", mApollo).putExtra("cur_page", 1)));
        look("old-attachments", open(new Intent(main, AttachmentActivity.class)
                .putExtra("task", OldTaskData.modelTask(task))
                .putExtra("compositeProject", OldTaskData.compositeProject(mApollo))));
        look("old-edit-task", open(new Intent(main, EditTaskActivity.class)
                .putExtra("task", OldTaskData.modelTask(task)).putExtra("project", OldTaskData.project(mApollo))));
        look("old-edit-labels", open(new Intent(main, EditLabelsActivity.class).putExtra("projectId", mApollo)));
        look("old-entries", open(new Intent(main, EntryActivity.class).putExtra("type", 2)
                .putParcelableArrayListExtra("entries", OldTaskData.entries(mApollo))
                .putExtra("task", OldTaskData.entityTask(task))));
        Activity todos = open(new Intent(main, ToDosActivity.class).putExtra("task", OldTaskData.entityTask(task)));
        look("old-todos", todos);
        ViewFinder.longPressListRow(ViewFinder.withText(todos.getWindow().getDecorView(), "Buy milk"));
        look("old-todo-dialog", TaskScreens.dialog());
        TaskScreens.dialog().dismiss();
        look("old-my-tasks", open(new Intent(main, MyTaskActivity.class)));
        look("old-members", open(new Intent(main, MembersActivity.class).putExtra("type", 3)
                .putExtra("projectId", mApollo)));
        look("old-move-task", open(new Intent(main, MoveTaskActivity.class)
                .putExtra("task", OldTaskData.modelTask(task)).putExtra("projectId", mApollo)
                .putExtra("projectName", "Apollo").putExtra("entry", OldTaskData.entry(mApollo))));
        look("old-new-task", open(new Intent(main, NewTaskActivity.class).putExtra("entry_id", mTodo)
                .putExtra("projectId", mApollo).putExtra("projectName", "Apollo")
                .putExtra("compositeProject", OldTaskData.compositeProject(mApollo))));
        look("old-tasks", open(new Intent(main, TasksActivity.class).putExtra("type", 3)));
        look("old-project-tasks", open(new Intent(main, ProjectTaskActivity.class).putExtra("type", 2)
                .putExtra("projectId", mApollo)));
        look("old-project-info", open(new Intent(main, ProjectAffixtureActivity.class)
                .putExtra("project", OldTaskData.project(mApollo))));
        Activity detail = open(new Intent(main, TaskDetailActivity.class)
                .putExtra("projectId", mApollo).putExtra("taskId", mTask.id));
        look("task-detail-header", detail);
        // the header names the task's project
        assertEquals("Apollo", ((TextView) detail.findViewById(R.id.tv_projectname)).getText().toString());
    }

    /**
     * Builds the activity from the intent through AppRunner.build and waits 300 ms. It is used for
     * screens the test reaches by intent rather than by a tap.
     */
    private static Activity open(Intent intent) {
        Activity activity = AppRunner.build(intent);
        AppRunner.waitFor(300);
        return activity;
    }

    private void look(String name, Activity activity) {
        look(name, activity, activity.getWindow().getDecorView());
    }

    /**
     * The dialog's decor view serves as both window and part, so the whole dialog is snapshotted
     * and checked.
     */
    private void look(String name, Dialog dialog) {
        look(name, dialog.getWindow().getDecorView(), dialog.getWindow().getDecorView());
    }

    /**
     * The whole activity window is snapshotted, but only part is checked, for forms and lists that
     * sit inside a larger screen.
     */
    private void look(String name, Activity activity, View part) {
        look(name, activity.getWindow().getDecorView(), part);
    }

    /** Saves the window as a PNG and notes each wired control under part that does not show. */
    private void look(String name, View window, View part) {
        AppRunner.idle();
        AppRunner.snapshot(window, "screens-tasks", name);
        // Each control name is prefixed with the snapshot name, so the @After message shows which
        // screen it came from.
        for (String control : ViewFinder.unseenControls(part, true)) {
            mUnseen.add(name + ": " + control);
        }
    }

    /**
     * Fails with the view's toString when ViewFinder.isSeen rejects it.
     */
    private static void assertShown(View view) {
        assertTrue(view + " is not shown", ViewFinder.isSeen(view));
    }

    /** A form drawn over another screen hides what lies below it. */
    private static void assertOpaque(View form) {
        // Only a ColorDrawable with alpha 255 passes; a null background, any other drawable type
        // or a translucent color fails.
        assertTrue(form.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) form.getBackground()).getAlpha() == 255);
    }
}
