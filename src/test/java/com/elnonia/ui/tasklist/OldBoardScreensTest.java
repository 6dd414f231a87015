/*
 * Opens the older task-board screens of the package against a seeded store with one signed-in
 * user, one project, one list and one task, and checks that each screen shows the seeded names.
 * setUp resets app state before seeding, so every test starts from the same data. Each test builds
 * its screen with open, then checks its texts with assertShows.
 */
package com.elnonia.ui.tasklist;

import android.app.Activity;
import android.content.Intent;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ui.task.OldTaskData;
import com.solrevia.core.project.Seed;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** The older board screens of ui/tasklist, each opened with the extras its callers gave it. */
@RunWith(RobolectricTestRunner.class)
public class OldBoardScreensTest {
    private Store.UserRecord mErin;
    private String mProject;

    @Before
    public void setUp() {
        AppState.reset();
        // The record is kept so later steps can use its uid and displayName; the sign-in below
        // must use the same name and password.
        mErin = Store.get().addUser("erin", "secret1", "44", "7700900555");
        mProject = Seed.project("Apollo", mErin.uid);
        Seed.task(mProject, Seed.list(mProject, "Todo"), "Shopping", mErin.uid, mErin.uid);
        AppState.signInFromLauncher("erin", "secret1");
    }

    /**
     * Builds and starts the activity from the intent, then waits 400 ms so that work posted during
     * start-up is done before any text is read.
     */
    private static Activity open(Intent intent) {
        Activity activity = AppRunner.build(intent);
        AppRunner.waitFor(400);
        return activity;
    }

    /**
     * Fails on the first missing text, and the message holds the whole list of shown texts.
     */
    private static void assertShows(Activity activity, String... texts) {
        List<String> shown = AppRunner.visibleTexts(activity);
        for (String text : texts) {
            assertTrue(shown + " lacks " + text, shown.contains(text));
        }
    }

    @Test
    public void projectTaskPagesThroughTheLists() {
        Activity board = open(new Intent(RuntimeEnvironment.getApplication(), ProjectTaskActivity.class)
                .putExtra("type", 2).putExtra("projectId", mProject));
        assertShows(board, "Apollo", "Todo", "Shopping");
    }

    @Test
    public void myTaskListsMyTasks() {
        Activity mine = open(new Intent(RuntimeEnvironment.getApplication(), MyTaskActivity.class));
        assertShows(mine, "Shopping", "Apollo");
    }

    @Test
    public void projectAffixtureShowsTheProjectAndItsMembers() {
        Activity info = open(new Intent(RuntimeEnvironment.getApplication(), ProjectAffixtureActivity.class)
                .putExtra("project", OldTaskData.project(mProject)));
        assertShows(info, "Apollo", mErin.displayName);
    }
}
