/*
 * Checks the member profile screen, ProfileActivity, reached from a project's member list or from
 * a member tile on a team screen. From the profile the tests open the statistics dialog, the
 * dialer, the followed-tasks list, the add-task form and the paged activity feed. Each test seeds
 * users, a team, projects and tasks in the store, signs in through the screens, and then asserts
 * on both visible text and store records. setUp resets app state before each test.
 */
package com.elnonia.ui.profile;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ProjectSteps;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.ui.activity.ActivityActivity;
import com.elnonia.ui.project.ProjectApplicationActivity;
import com.elnonia.ui.project.ProjectInfoActivity;
import com.solrevia.core.project.ProjectManagerStandIn;
import com.solrevia.core.project.Seed;
import com.solrevia.core.task.ListManagerStandIn;
import com.solrevia.core.task.TaskManagerStandIn;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManagerStandIn;
import com.solrevia.core.user.User;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Before
    public void setUp() {
        AppState.reset();
    }

    @Test
    public void aMembersProfileShowsThemTheProjectStatisticsAndCallsThem() {
        // Seed.Growers supplies two user ids, a team and a helper that makes a project; here one
        // user acts and the other is the profile being viewed.
        Seed.Growers growers = new Seed.Growers();
        String erin = growers.erin;
        String gina = growers.gina;
        ProjectManagerStandIn.Record project = growers.project("Garden");
        // Tasks go into the first list of the project.
        String listId = ListManagerStandIn.listsOfProject(project.projectId).get(0).getListId();
        TaskManagerStandIn.addTask(project.projectId, listId, "Dig beds", erin);
        String sow = TaskManagerStandIn.addTask(project.projectId, listId, "Sow beans", erin).getTaskId();
        // Only this task gets the profiled member as a subscriber, so the tasks tab later must
        // show it and must not show "Water".
        Store.get().<Store.TaskRecord>record(Store.KIND_TASK, sow).subscribers.add(gina);
        TaskManagerStandIn.addTask(project.projectId, listId, "Water", erin);

        ProjectInfoActivity info = ProjectSteps.openInfo("erin", "secret1", "Garden");
        ProjectApplicationActivity members = ProjectSteps.openMembers(info);
        ViewFinder.tapListRow(ViewFinder.withText(members.getWindow().getDecorView(), "gina"));
        // until waits up to 2000 ms for the profile screen that the row tap starts, and the short
        // wait after it lets the profile data fill in.
        ProfileActivity profile = AppRunner.until(ProfileActivity.class, 2000);
        AppRunner.waitFor(200);
        View window = profile.getWindow().getDecorView();
        assertNotNull(ViewFinder.withText(window, "gina"));
        // The member's phone number is shown, and the same text later acts as the call button.
        assertNotNull(ViewFinder.withText(window, "7700900666"));

        // statistics of the project, counted by the store
        ViewFinder.withText(window, profile.getString(R.string.project_statistics)).performClick();
        AppRunner.waitFor(1000);
        Dialog stats = ShadowDialog.getLatestDialog();
        assertTrue(stats.isShowing());
        // Three tasks were added to the project, so the statistics dialog is expected to show 3.
        assertNotNull(ViewFinder.withText(stats.getWindow().getDecorView(), "3"));
        stats.dismiss();

        // call: the dialer opens on their number
        ViewFinder.withText(window, "7700900666").performClick();
        // Robolectric records started activities instead of running them, so the dial intent is
        // read back from the application shadow.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:7700900666", dial.getDataString());

        // their tasks: those they follow
        ViewFinder.withText(window, profile.getString(R.string.task)).performClick();
        AppRunner.waitFor(500);
        // The tasks tab fills layout_container, and searching only that view keeps text elsewhere
        // on the screen from matching.
        View tasks = profile.findViewById(R.id.layout_container);
        assertNotNull(ViewFinder.withText(tasks, "Sow beans"));
        assertNull(ViewFinder.withText(tasks, "Water"));

        // a new task for them, in the project
        ViewFinder.withText(window, profile.getString(R.string.add_task)).performClick();
        AppRunner.waitFor(300);
        // The add-task form is a fragment placed in the same container, so its view is fetched
        // through the fragment manager.
        View form = profile.getFragmentManager().findFragmentById(R.id.layout_container).getView();
        ((android.widget.EditText) form.findViewById(R.id.et_title)).setText("Weed rows");
        form.findViewById(R.id.btn_finish).performClick();
        AppRunner.waitFor(300);
        Store.TaskRecord weed = null;
        // The new task is found by its title among all the project's tasks, because the test does
        // not know the id the store gave it.
        for (Store.Record record : Store.get().records(Store.KIND_TASK, project.projectId)) {
            if ("Weed rows".equals(((Store.TaskRecord) record).name)) {
                weed = (Store.TaskRecord) record;
            }
        }
        assertNotNull(weed);
        // A task added from a member's profile is expected to list that member as a subscriber.
        assertTrue(weed.subscribers.contains(gina));
    }

    @Test
    public void aTeamMembersProfileCountsTheTasksOfTheTeamsProjects() {
        Seed.Growers growers = new Seed.Growers();
        String erin = growers.erin;
        // Builds two projects in the team, each with two tasks.
        for (String name : new String[]{"Garden", "Orchard"}) {
            ProjectManagerStandIn.Record project =
                    ProjectManagerStandIn.addProject(growers.team.getTeamId(), name, erin);
            String listId = ListManagerStandIn.listsOfProject(project.projectId).get(0).getListId();
            TaskManagerStandIn.addTask(project.projectId, listId, "Dig", erin);
            TaskManagerStandIn.addTask(project.projectId, listId, "Water", erin);
        }

        com.elnonia.ui.main.MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        com.elnonia.ui.team.TeamActivity teamScreen = ProjectSteps.openTeam(ProjectSteps.myPage(main), "Growers");
        View tile = (View) ViewFinder.withText(teamScreen.findViewById(R.id.layout_members), "gina").getParent();
        tile.findViewById(R.id.img_head).performClick();
        ProfileActivity profile = AppRunner.until(ProfileActivity.class, 2000);
        AppRunner.waitFor(200);
        View window = profile.getWindow().getDecorView();
        assertNotNull(ViewFinder.withText(window, "gina"));
        ViewFinder.withText(window, profile.getString(R.string.project_statistics)).performClick();
        AppRunner.waitFor(1000);
        Dialog stats = ShadowDialog.getLatestDialog();
        // With two projects of two tasks each, the expected count is 4: a team member's statistics
        // cover the tasks of every project of the team, not just one project.
        assertNotNull(ViewFinder.withText(stats.getWindow().getDecorView(), "4"));
    }

    @Test
    public void aMembersProfileOpensTheFeedOfTheirProjectsPageByPage() {
        // Here the users, the team and the project are built by hand, and the profiled user is
        // added to the project as a plain member.
        String erin = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
        String gina = Store.get().addUser("gina", "secret2", "44", "7700900666").uid;
        Team team = TeamManagerStandIn.addTeam("Growers", erin);
        ProjectManagerStandIn.Record project = ProjectManagerStandIn.addProject(team.getTeamId(), "Garden", erin);
        ProjectManagerStandIn.addMember(project.projectId, gina, User.ROLE_MEMBER);
        String listId = ListManagerStandIn.listsOfProject(project.projectId).get(0).getListId();
        // gina, on her phone: 21 new tasks, the first completed and commented on
        com.elnonia.OtherUser ginasPhone = new com.elnonia.OtherUser(gina);
        for (int i = 1; i <= 21; i++) {
            ginasPhone.createTask(listId, project.projectId, "Bed " + i);
        }
        // The first task record is later shown on the last feed page as "Bed 1".
        String bed1 = Store.get().records(Store.KIND_TASK, project.projectId).get(0).id;
        // With the 21 creations, the completion and the comment give 23 feed entries in all, more
        // than one page of 20.
        ginasPhone.complete(bed1, project.projectId);
        ginasPhone.comment(bed1, project.projectId, "Beans are up");

        ProjectInfoActivity info = ProjectSteps.openInfo("erin", "secret1", "Garden");
        ProjectApplicationActivity members = ProjectSteps.openMembers(info);
        ViewFinder.tapListRow(ViewFinder.withText(members.getWindow().getDecorView(), "gina"));
        ProfileActivity profile = AppRunner.until(ProfileActivity.class, 2000);
        ViewFinder.withText(profile.getWindow().getDecorView(), profile.getString(R.string.feed)).performClick();
        ActivityActivity feed = AppRunner.until(ActivityActivity.class, 2000);
        AppRunner.waitFor(300);

        // the newest 20 under today's label, the comment first; the rest on the next page
        ListView list = (ListView) feed.findViewById(R.id.lv);
        // The expected count is 1 + 20 + 1 = 22 rows: the row for today's label, the first page of
        // 20 entries, and one further row.
        assertEquals(1 + 20 + 1, list.getAdapter().getCount());
        // Position 1 is the first entry after the label, which is the comment, the newest action.
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("gina", ((TextView) newest.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(feed.getString(R.string.comment_on_the_task),
                ((TextView) newest.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("Beans are up", ((TextView) newest.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("Garden", ((TextView) newest.findViewById(R.id.tv_title)).getText().toString());
        View more = feed.findViewById(R.id.btn_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        AppRunner.waitFor(300);
        // After the next page loads, all 23 entries are listed (21 creations, one completion, one
        // comment) along with the same two extra rows, 25 in total.
        assertEquals(1 + 23 + 1, list.getAdapter().getCount());
        // Position 23 is the last entry and the oldest one: the creation of "Bed 1".
        View oldest = list.getAdapter().getView(23, null, list);
        assertEquals(feed.getString(R.string.added_a_task),
                ((TextView) oldest.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("Bed 1", ((TextView) oldest.findViewById(R.id.tv_content)).getText().toString());
        // No further page remains, so the more button is gone.
        assertEquals(View.GONE, more.getVisibility());

        // an entry opens its task
        list.performItemClick(newest, 1, list.getItemIdAtPosition(1));
        com.elnonia.ui.task.TaskDetailsActivity task =
                AppRunner.until(com.elnonia.ui.task.TaskDetailsActivity.class, 2000);
        // Tapping the comment entry opens the task the comment was made on.
        assertEquals(bed1, task.getIntent().getStringExtra("taskId"));
    }
}
