/*
 * Drives a signed-in user through each module listed on one project's info screen. It checks that
 * each module shows the expected fragment and that its add actions start the expected screens.
 * setUp resets app state and registers erin, whose uid then owns the project Garden. The test
 * opens each module through open, inspects it with fragment, and uses addMenu for the Files
 * submenu. Each module activity is finished before the next entry on the same info screen is
 * clicked.
 */
package com.elnonia.ui.project;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ProjectSteps;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.ui.document.DocumentsFragment;
import com.elnonia.ui.file.FilesFragment;
import com.elnonia.ui.member.AddMemberActivity;
import com.elnonia.ui.member.ProjectMembersFragment;
import com.elnonia.ui.task.ArchiveTasksFragment;
import com.elnonia.ui.topic.AddTopicActivity;
import com.elnonia.ui.topic.TopicsFragment;
import com.elnonia.ui.uipublic.UploadActivity;
import com.solrevia.core.project.ProjectManagerStandIn;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectModulesTest {
    /**
     * Uid of erin, created anew in setUp before every test; the project Garden is added with it as
     * owner.
     */
    private String mUid;

    @Before
    public void setUp() {
        // Reset comes before the user is added, so erin is registered in the freshly reset state.
        AppState.reset();
        mUid = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
    }

    @Test
    public void eachModuleOpensItsFragmentAndTheAddMenuReachesItsScreens() {
        ProjectManagerStandIn.addProject("-1", "Garden", mUid);
        ProjectInfoActivity info = ProjectSteps.openInfo("erin", "secret1", "Garden");
        Application app = RuntimeEnvironment.getApplication();

        // files: a new folder, and the upload screen
        ProjectApplicationActivity files = open(info, "Files");
        assertTrue(fragment(files) instanceof FilesFragment);
        // The new-folder entry sits in the add submenu, so it goes through addMenu rather than a
        // plain options item.
        addMenu(files, R.id.actionbar_add_folder);
        // The folder dialog is expected to be the latest dialog shown after the submenu pick.
        AlertDialog folder = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) folder.findViewById(R.id.et_title)).setText("Photos");
        folder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the folder creation 300 to finish before the store count and the list are checked.
        AppRunner.waitFor(300);
        // Confirming the dialog with the title Photos must leave exactly one item of kind file in
        // the store and show Photos in the module window.
        assertEquals(1, Store.get().itemsOfKind("file").size());
        assertNotNull(ViewFinder.withText(files.getWindow().getDecorView(), "Photos"));
        addMenu(files, R.id.actionbar_add_picture);
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so each
        // later check sees the intent started by its own action.
        Intent upload = shadowOf(app).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        // The default of 0 means a missing type_to extra fails the expected 14.
        assertEquals(14, upload.getIntExtra("type_to", 0));
        files.finish();

        // topics: add a topic
        ProjectApplicationActivity topics = open(info, "Topics");
        assertTrue(fragment(topics) instanceof TopicsFragment);
        // Topics and members react to the add item directly, without the submenu path that addMenu
        // walks.
        topics.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_add));
        Intent addTopic = shadowOf(app).getNextStartedActivity();
        assertEquals(AddTopicActivity.class.getName(), addTopic.getComponent().getClassName());
        topics.finish();

        // documents
        ProjectApplicationActivity documents = open(info, "Documents");
        assertTrue(fragment(documents) instanceof DocumentsFragment);
        documents.finish();

        // members: the user is listed; add a member
        ProjectApplicationActivity members = open(info, "Members");
        assertTrue(fragment(members) instanceof ProjectMembersFragment);
        // erin owns Garden, so her name must appear in the member list before any member is added.
        assertNotNull(ViewFinder.withText(members.getWindow().getDecorView(), "erin"));
        members.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_add));
        Intent addMember = shadowOf(app).getNextStartedActivity();
        assertEquals(AddMemberActivity.class.getName(), addMember.getComponent().getClassName());
        members.finish();

        // archived tasks
        ProjectApplicationActivity archived = open(info, info.getString(R.string.task_project_archived));
        assertTrue(fragment(archived) instanceof ArchiveTasksFragment);
    }

    /**
     * Clicks the clickable view around the entry label and waits for ProjectApplicationActivity
     * with a limit of 2000. It then waits 300 more so the module's content is in place before the
     * caller inspects it.
     */
    private static ProjectApplicationActivity open(ProjectInfoActivity info, String entry) {
        ViewFinder.clickable(ViewFinder.withText(info.getWindow().getDecorView(), entry)).performClick();
        ProjectApplicationActivity module = AppRunner.until(ProjectApplicationActivity.class, 2000);
        AppRunner.waitFor(300);
        return module;
    }

    private static Fragment fragment(ProjectApplicationActivity module) {
        // Returns the fragment currently in layout_fragment_container, or null if none was added
        // there.
        return module.getFragmentManager().findFragmentById(R.id.layout_fragment_container);
    }

    /** Opens the "+" submenu and picks an entry. */
    private static void addMenu(ProjectApplicationActivity module, int entryId) {
        // The menu is taken from the activity's toolbar, where the add item and its submenu live.
        Toolbar toolbar = module.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        // The add item is performed before its submenu entry, so the submenu is opened first as a
        // person would do.
        menu.performIdentifierAction(R.id.actionbar_add, 0);
        menu.findItem(R.id.actionbar_add).getSubMenu().performIdentifierAction(entryId, 0);
        // Lets the dialog or activity start caused by the pick run before the caller looks for it.
        AppRunner.idle();
    }
}
