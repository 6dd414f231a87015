/*
 * Exercises the project info screen: showing and renaming a personal project, changing visibility,
 * opening labels, the statistics dialog, starring, deleting or leaving behind a typed-name check,
 * copying with every content box ticked, and archiving the copy. Projects are created with team id
 * "-1", which the info screen is expected to show as a personal project. Each test changes the
 * project through taps and dialogs and then reads the store records directly, using the user made
 * in setUp.
 */
package com.elnonia.ui.project;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ProjectSteps;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.solrevia.core.project.ProjectManagerStandIn;
import com.solrevia.core.task.ListManagerStandIn;
import com.solrevia.core.task.TaskManagerStandIn;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectInfoTest {
    private String mUid;

    @Before
    public void setUp() {
        AppState.reset();
        mUid = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
    }

    @Test
    public void infoShowsTheProjectAndRenamesStarsCountsAndDeletesWithTypedName() {
        // Team id -1 gives a personal project, so the info screen is expected to show the personal
        // label.
        ProjectManagerStandIn.Record project = ProjectManagerStandIn.addProject("-1", "Garden", mUid);
        String listId = ListManagerStandIn.listsOfProject(project.projectId).get(0).getListId();
        TaskManagerStandIn.addTask(project.projectId, listId, "Dig beds", mUid);
        TaskManagerStandIn.addTask(project.projectId, listId, "Sow beans", mUid);

        ProjectInfoActivity info = ProjectSteps.openInfo("erin", "secret1", "Garden");
        View window = info.getWindow().getDecorView();
        assertNotNull(ViewFinder.withText(window, "Garden"));
        assertNotNull(ViewFinder.withText(window, info.getString(R.string.menu_personalProject)));
        assertNotNull(ViewFinder.withText(window, info.getString(R.string.project_visibility_private)));

        // rename
        info.findViewById(R.id.layout_project_name).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_title)).setText("Orchard");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(200);
        // The rename is checked on the same record object the test created, so project.name shows
        // what the screen saved.
        assertEquals("Orchard", project.name);
        assertNotNull(ViewFinder.withText(window, "Orchard"));

        // the member avatars name the user
        assertNotNull(ViewFinder.withText(info.findViewById(R.id.layout_members), "erin"));

        // visibility: global
        info.findViewById(R.id.layout_project_visibility).performClick();
        VisibilityActivity visibility = AppRunner.until(VisibilityActivity.class, 2000);
        visibility.findViewById(R.id.layout_visibility_public_global).performClick();
        // The picker's result is not delivered on its own, so it is handed to the info screen
        // here.
        shadowOf(info).receiveResult(visibility.getIntent(), shadowOf(visibility).getResultCode(),
                shadowOf(visibility).getResultIntent());
        AppRunner.waitFor(200);
        // 3 is the value stored for the global choice.
        assertEquals(3, project.visibility);
        assertNotNull(ViewFinder.withText(window, info.getString(R.string.project_visibility_public_global)));

        // labels entry
        info.findViewById(R.id.layout_project_labels).performClick();
        android.content.Intent labels = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only the started intent is checked; the labels screen itself is not built.
        assertEquals(com.elnonia.ui.task.LabelsActivity.class.getName(), labels.getComponent().getClassName());

        // statistics counted from the store
        ViewFinder.clickable(ViewFinder.withText(window, info.getString(R.string.project_statistics))).performClick();
        AppRunner.waitFor(1500);
        Dialog stats = ShadowDialog.getLatestDialog();
        assertTrue(stats.isShowing());
        // Two tasks were added, so the dialog is expected to show 2.
        assertNotNull(ViewFinder.withText(stats.getWindow().getDecorView(), "2"));
        stats.dismiss();

        // star
        ViewFinder.clickable(ViewFinder.withText(window, info.getString(R.string.menu_starProject))).performClick();
        AppRunner.waitFor(200);
        // Starring records the user's id on the project.
        assertTrue(project.starredBy.contains(mUid));

        // delete: a wrong name is refused, the project's name deletes it
        ViewFinder.clickable(ViewFinder.withText(window, info.getString(R.string.project_delete))).performClick();
        AlertDialog verify = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) verify.findViewById(R.id.et_title)).setText("Garden");
        // The project was renamed to "Orchard", so typing the old name "Garden" does not match and
        // the project survives; the confirm button here is the negative one.
        verify.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.waitFor(200);
        assertNotNull(ProjectManagerStandIn.record(project.projectId));
        // The latest dialog is fetched again before the second attempt.
        verify = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) verify.findViewById(R.id.et_title)).setText("Orchard");
        verify.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A matching name deletes the project, and the app returns to the main screen.
        AppRunner.until(MainActivity.class, 2000);
        assertNull(ProjectManagerStandIn.record(project.projectId));
        assertTrue(info.isFinishing());
    }

    @Test
    public void aRenameKeepsAPublicProjectPublic() {
        ProjectManagerStandIn.Record project = ProjectManagerStandIn.addProject("-1", "Garden", mUid);
        // The project starts with visibility 3, the global value, so the rename must keep it
        // rather than reset it.
        project.visibility = 3;
        ProjectInfoActivity info = ProjectSteps.openInfo("erin", "secret1", "Garden");
        info.findViewById(R.id.layout_project_name).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_title)).setText("Orchard");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(200);
        assertEquals("Orchard", project.name);
        assertEquals(3, project.visibility);
    }

    @Test
    public void aMemberWhoMayNotEditIsRefusedAndLeavesWithTypedName() {
        String owner = Store.get().addUser("fred", "secret2", "44", "7700900666").uid;
        ProjectManagerStandIn.Record project = ProjectManagerStandIn.addProject("-1", "Garden", owner);
        // The signed-in user joins as a plain member of a project owned by another user.
        ProjectManagerStandIn.addMember(project.projectId, mUid, com.solrevia.core.user.User.ROLE_MEMBER);

        ProjectInfoActivity info = ProjectSteps.openInfo("erin", "secret1", "Garden");
        View window = info.getWindow().getDecorView();
        // the edit-only entries are hidden, and a rename is refused
        assertNull(ViewFinder.withText(window, info.getString(R.string.project_delete)));
        info.findViewById(R.id.layout_project_name).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_title)).setText("Mine now");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(200);
        // The rename dialog still opens, but the name stays unchanged.
        assertEquals("Garden", project.name);

        ViewFinder.clickable(ViewFinder.withText(window, info.getString(R.string.project_leave))).performClick();
        AlertDialog verify = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) verify.findViewById(R.id.et_title)).setText("Garden");
        // Leaving also asks for the typed project name, and here the name matches.
        verify.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.until(MainActivity.class, 2000);
        // Leaving removes only this user's membership; the project record still exists.
        assertTrue(!ProjectManagerStandIn.item(project.projectId).uids.contains(mUid));
        assertNotNull(ProjectManagerStandIn.record(project.projectId));
    }

    @Test
    public void copyKeepsTasksAndOpensTheCopyWhichIsThenArchived() {
        ProjectManagerStandIn.Record project = ProjectManagerStandIn.addProject("-1", "Garden", mUid);
        String listId = ListManagerStandIn.listsOfProject(project.projectId).get(0).getListId();
        TaskManagerStandIn.addTask(project.projectId, listId, "Dig beds", mUid);
        com.solrevia.core.file.FileManagerStandIn.addFile(ProjectManagerStandIn.item(project.projectId),
                mUid, "notes.txt", 1, 5, "", 0, "");
        // A topic and a document give the copy's topic and page boxes something to carry over.
        new com.elnonia.OtherUser(mUid).createTopic(project.projectId, "Compost", "By the shed");
        com.solrevia.core.document.DocumentManagerStandIn.addDocument(project.projectId, mUid,
                "Planting plan", "Roses", "");

        ProjectInfoActivity info = ProjectSteps.openInfo("erin", "secret1", "Garden");
        ViewFinder.clickable(ViewFinder.withText(info.getWindow().getDecorView(), info.getString(R.string.project_copy))).performClick();
        AppRunner.waitFor(600);
        View form = info.findViewById(R.id.layout_fragment_container);
        assertTrue(form.isShown());
        ((EditText) form.findViewById(R.id.et_title)).setText("Garden copy");
        // keep the tasks, files, topics and pages
        for (int box : new int[]{R.id.layout_cb1, R.id.layout_cb2, R.id.layout_cb3, R.id.layout_cb4}) {
            // Each box must be laid out with a non-zero width before it is tapped, so a hidden
            // option fails here.
            assertTrue(form.findViewById(box).getWidth() > 0);
            form.findViewById(box).performClick();
        }
        AppRunner.snapshot(info, "CopyProject-form");
        form.findViewById(R.id.btn_finish).performClick();
        ProjectTaskBoardActivity copyBoard = AppRunner.until(ProjectTaskBoardActivity.class, 2000);
        AppRunner.waitFor(300);
        assertTrue(info.isFinishing());
        assertEquals("Garden copy", copyBoard.getSupportActionBar().getTitle().toString());
        assertNotNull(ViewFinder.withText(copyBoard.getWindow().getDecorView(), "Dig beds"));
        // The board is opened with the copy's project id, which is used below to look up what was
        // copied.
        String copied = copyBoard.getIntent().getStringExtra("projectId");
        assertEquals("notes.txt", com.solrevia.core.file.FileManager.getInstance()
                .fetchRootDirFilesFromCacheByProjectId(copied)[0].getName());
        assertEquals("Compost", com.solrevia.core.topic.TopicManager.getInstance()
                .fetchTopicsFromCacheByProjectId(copied)[0].getName());
        boolean page = false;
        for (com.solrevia.core.document.Document document : com.solrevia.core.document
                .DocumentManager.getInstance().fetchDocumentsFromCacheByParentId("")) {
            // Documents are matched on both project id and name, because the original's page has
            // the same name.
            page |= document.getProjectId().equals(copied) && document.getName().equals("Planting plan");
        }
        assertTrue(page);

        // The board's settings action opens the copy's info screen.
        copyBoard.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_settings));
        ProjectInfoActivity copyInfo = AppRunner.until(ProjectInfoActivity.class, 2000);
        AppRunner.waitFor(200);
        ViewFinder.clickable(ViewFinder.withText(copyInfo.getWindow().getDecorView(), copyInfo.getString(R.string.project_archive))).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.until(MainActivity.class, 2000);
        String copyId = copyInfo.getIntent().getStringExtra("projectId");
        // Archiving the copy must leave the original unarchived.
        assertTrue(ProjectManagerStandIn.record(copyId).archived);
        assertTrue(!ProjectManagerStandIn.record(project.projectId).archived);
    }
}
