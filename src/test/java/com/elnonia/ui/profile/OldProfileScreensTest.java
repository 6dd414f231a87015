package com.elnonia.ui.profile;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.core.notifier.Action;
import com.solrevia.core.notifier.ActivityManagerStandIn;
import com.solrevia.core.project.ProjectManagerStandIn;
import com.solrevia.core.project.Seed;
import com.solrevia.core.task.ListManagerStandIn;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManagerStandIn;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The older tabbed profile (MyProfileActivity): news, tasks and overview of a team mate. */
@RunWith(RobolectricTestRunner.class)
public class OldProfileScreensTest {
    @Before
    public void setUp() {
        AppState.reset();
    }

    @Test
    public void myProfileShowsTheirNewsTasksAndTeamOverview() {
        // a tall screen: the pages' lists show all their rows
        RuntimeEnvironment.setQualifiers("h1600dp");
        Seed.Growers growers = new Seed.Growers();
        String gina = growers.gina;
        Store.get().user(gina).email = "gina@example.org";
        ProjectManagerStandIn.Record project = growers.project("Garden");
        String listId = ListManagerStandIn.listsOfProject(project.projectId).get(0).getListId();
        Task sow = TaskManagerStandIn.addTask(project.projectId, listId, "Sow beans", gina);
        Store.get().<Store.TaskRecord>record(Store.KIND_TASK, sow.getTaskId()).subscribers.add(gina);
        TaskManagerStandIn.addTask(project.projectId, listId, "Water", growers.erin);
        ActivityManagerStandIn.record(gina, Action.TYPE_NEW_TASK, "task_create", 1,
                sow.getTaskId(), "Sow beans", project.projectId, "");

        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        // the teams come back after the pages are laid out, as over a network: the screen hands
        // them to its pages
        MyProfileActivity profile = (MyProfileActivity) AppState.buildWithLateReplies(
                new Intent(main, MyProfileActivity.class).putExtra("uid", gina));
        View window = profile.getWindow().getDecorView();
        assertNotNull(ViewFinder.withText(window, "gina"));
        assertNotNull(ViewFinder.withText(window, "gina@example.org"));

        ViewPagerProfileAdapter pages = (ViewPagerProfileAdapter)
                ((ViewPager) profile.findViewById(R.id.viewpager)).getAdapter();
        // news: what she did
        View news = pages.getItem(0).getView();
        assertNotNull(ViewFinder.withText(news, profile.getString(R.string.added_a_task)));
        assertNotNull(ViewFinder.withText(news, "Garden"));
        // tasks: those she follows in her first team
        View tasks = pages.getItem(1).getView();
        assertNotNull(ViewFinder.withText(tasks, "Growers"));
        assertNotNull(ViewFinder.withText(tasks, "Sow beans"));
        assertNull(ViewFinder.withText(tasks, "Water"));
        // overview: the team's counts, two tasks open
        View overview = pages.getItem(2).getView();
        assertNotNull(ViewFinder.withText(overview, "Growers"));
        assertNotNull(ViewFinder.withText((View) overview.findViewById(R.id.tv1), "2"));
        // no team to ask for: no spinner is left over the screen
        ((ProfileTasksFragment) pages.getItem(1)).httpGetTasks("");
        assertFalse(profile.mProgress.isShowing());
    }
}
