package com.elnonia.ui.task;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.data.entity.Entry_Simple;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManagerStandIn;
import com.solrevia.core.project.Seed;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The older task screens, each opened with the extras its callers gave it. */
@RunWith(RobolectricTestRunner.class)
public class OldTaskScreensTest {
    private Store.UserRecord mErin;
    private String mProject;
    private String mTodo;
    private String mDoing;
    /**
     * The seeded task record; edits and moves made on the screens are checked on it directly.
     */
    private Store.TaskRecord mTask;

    @Before
    public void setUp() {
        AppState.reset();
        mErin = Store.get().addUser("erin", "secret1", "44", "7700900555");
        mProject = Seed.project("Apollo", mErin.uid);
        mTodo = Seed.list(mProject, "Todo");
        mDoing = Seed.list(mProject, "Doing");
        mTask = Seed.task(mProject, mTodo, "Shopping", mErin.uid, mErin.uid);
        // End of today minus 3,600,000 ms, one hour, is always still today, so the tasks screen
        // can group the task under Today whenever the test runs.
        mTask.due = DateUtil.getDayEnd(Calendar.getInstance()) - 3600000L;
        // Tied to the task by its id, so the to-dos screen lists it and the check-item count later
        // reaches two.
        Store.CheckItemRecord item = new Store.CheckItemRecord(Store.get().newId(), mProject,
                mTask.id, "Buy milk", 65536);
        Store.get().addRecord(Store.KIND_CHECK_ITEM, item);
        // Sign-in comes after seeding, so the seeded records exist when the session starts.
        AppState.signInFromLauncher("erin", "secret1");
    }

    private static Intent intent(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * Fetches the seeded task from TaskManager's cache by id; OldTaskData converts it into the
     * model or entity form a screen takes.
     */
    private Task task() {
        return TaskManager.getInstance().fetchTaskFromCacheByTaskId(mTask.id);
    }

    /**
     * Builds the activity from the intent, then waits 300 ms so its loading can finish before
     * anything is read.
     */
    private static Activity open(Intent intent) {
        Activity activity = AppRunner.build(intent);
        AppRunner.waitFor(300);
        return activity;
    }

    private static void assertShows(Activity activity, String text) {
        List<String> texts = AppRunner.visibleTexts(activity);
        // The failure message lists every visible text next to the missing one.
        assertTrue(texts + " lacks " + text, texts.contains(text));
    }

    @Test
    public void tasksListsMyTasksGroupedByDueDate() {
        Activity tasks = open(intent(TasksActivity.class).putExtra("type", 3));
        assertShows(tasks, "Today");
        assertShows(tasks, "Shopping");
    }

    @Test
    public void addTaskShowsTheProjectsList() {
        // Opened for the project with cur_page 1; the project's lists are expected on screen,
        // including Doing.
        Activity add = open(intent(AddTaskActivity.class).putExtra("type_from", 2)
                .putExtra("projectId", mProject).putExtra("cur_page", 1));
        assertShows(add, "Doing");
    }

    @Test
    public void newTaskCreatesTheTask() {
        Activity screen = open(intent(NewTaskActivity.class).putExtra("entry_id", mDoing)
                .putExtra("projectId", mProject).putExtra("projectName", "Apollo")
                .putExtra("compositeProject", OldTaskData.compositeProject(mProject)));
        ((EditText) screen.findViewById(R.id.new_task_title)).setText("Pack bags");
        // The task is created in the list passed as entry_id, and the screen finishes after the
        // add.
        screen.findViewById(R.id.menu_button_add).performClick();
        AppRunner.waitFor(300);
        Store.TaskRecord created = record("Pack bags");
        assertEquals(mDoing, created.listId);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void editTaskSavesTitleAndDescription() {
        Activity screen = open(intent(EditTaskActivity.class)
                .putExtra("task", OldTaskData.modelTask(task()))
                .putExtra("project", OldTaskData.project(mProject)));
        assertEquals("Shopping", ((EditText) screen.findViewById(R.id.tt)).getText().toString());
        ((EditText) screen.findViewById(R.id.tt)).setText("Weekly shopping");
        ((EditText) screen.findViewById(R.id.description)).setText("Saturday");
        // Saving writes the new title and description onto the seeded record.
        screen.findViewById(R.id.save_button).performClick();
        AppRunner.waitFor(300);
        assertEquals("Weekly shopping", mTask.name);
        assertEquals("Saturday", mTask.description);
    }

    @Test
    public void entryMovesTheTaskToAnotherList() {
        ArrayList<Entry_Simple> entries = OldTaskData.entries(mProject);
        Activity screen = open(intent(EntryActivity.class).putExtra("type", 2)
                .putParcelableArrayListExtra("entries", entries)
                .putExtra("task", OldTaskData.entityTask(task())));
        assertShows(screen, "Doing");
        // Index 1 is the second entry, Doing, which becomes the task's list.
        TaskScreens.tapRow((ListView) screen.findViewById(R.id.list), 1);
        AppRunner.waitFor(300);
        assertEquals(mDoing, mTask.listId);
    }

    @Test
    public void moveTaskMovesTheTaskToAnotherList() {
        Activity screen = open(intent(MoveTaskActivity.class)
                .putExtra("task", OldTaskData.modelTask(task())).putExtra("projectId", mProject)
                .putExtra("projectName", "Apollo").putExtra("entry", OldTaskData.entry(mProject)));
        assertShows(screen, "Apollo");
        // The Doing text is found anywhere in the window and tapped.
        TaskScreens.tapText(screen.getWindow().getDecorView(), "Doing");
        AppRunner.waitFor(300);
        assertEquals(mDoing, mTask.listId);
    }

    @Test
    public void membersListsTheProjectsMembers() {
        Activity screen = open(intent(MembersActivity.class).putExtra("type", 3)
                .putExtra("projectId", mProject));
        assertShows(screen, mErin.displayName);
    }

    @Test
    public void attachmentsListsTheTasksFiles() {
        // The file is attached by passing the task's id, so the attachments screen lists it by
        // name.
        FileManagerStandIn.addFile(FileManagerStandIn.projectItem(mErin.uid, mProject), mErin.uid,
                "plan.pdf", 0, 10, "", File.TYPE_FILE, mTask.id);
        Activity screen = open(intent(AttachmentActivity.class)
                .putExtra("task", OldTaskData.modelTask(task()))
                .putExtra("compositeProject", OldTaskData.compositeProject(mProject)));
        assertShows(screen, "plan.pdf");
    }

    @Test
    public void toDosAreListedAndAdded() {
        Activity screen = open(intent(ToDosActivity.class)
                .putExtra("task", OldTaskData.entityTask(task())));
        assertShows(screen, "Buy milk");
        EditText input = screen.findViewById(R.id.todo_input);
        input.setText("Call Ann");
        screen.findViewById(R.id.todo_add).performClick();
        AppRunner.waitFor(300);
        assertShows(screen, "Call Ann");
        // Two check items: the one seeded in setUp and the one just added.
        assertEquals(2, Store.get().records(Store.KIND_CHECK_ITEM, null).size());
    }

    /**
     * Linear search of all task records by name; the first match wins, and a missing name fails
     * the test.
     */
    private static Store.TaskRecord record(String name) {
        for (Store.Record r : Store.get().records(Store.KIND_TASK, null)) {
            if (name.equals(((Store.TaskRecord) r).name)) {
                return (Store.TaskRecord) r;
            }
        }
        throw new AssertionError("no task " + name);
    }
}
