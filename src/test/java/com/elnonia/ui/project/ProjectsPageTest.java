/*
 * Checks the main screen's projects page: which projects a signed-in user sees and how a long
 * press stars and unstars one. setUp resets state and adds erin. The test gives erin a project
 * with team id "-1" and a team Crew with a project, adds another user's project, then signs in and
 * turns the pager to page 1. Starring goes through the dialog opened by a long press, and each
 * change is checked both on screen and in the record found by firstProjectNamed.
 */
package com.elnonia.ui.project;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.core.project.ProjectManagerStandIn;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManagerStandIn;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProjectsPageTest {
    /**
     * Uid of erin, registered after each reset; it owns Garden, Crew and Harbour.
     */
    private String mUid;

    @Before
    public void setUp() {
        AppState.reset();
        mUid = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
    }

    @Test
    public void projectsAreGroupedAndLongPressStarsAndUnstars() {
        ProjectManagerStandIn.addProject("-1", "Garden", mUid);
        Team team = TeamManagerStandIn.addTeam("Crew", mUid);
        ProjectManagerStandIn.addProject(team.getTeamId(), "Harbour", mUid);
        // a project of someone else is not shown
        String other = Store.get().addUser("fred", "secret2", "44", "7700900666").uid;
        ProjectManagerStandIn.addProject("-1", "Secret", other);

        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Waits 400 after switching to page 1 so the project list has been filled before it is
        // inspected.
        AppRunner.waitFor(400);
        View page = main.getWindow().getDecorView();
        assertNotNull(ViewFinder.withText(page, main.getString(R.string.menu_personalProject)));
        assertNotNull(ViewFinder.withText(page, "Garden"));
        assertNotNull(ViewFinder.withText(page, "Crew"));
        assertNotNull(ViewFinder.withText(page, "Harbour"));
        // fred's project Secret must not appear, and with nothing starred yet the starred heading
        // must be absent.
        assertNull(ViewFinder.withText(page, "Secret"));
        assertNull(ViewFinder.withText(page, main.getString(R.string.menu_starProject)));

        // star by long press: the starred strip shows
        ViewFinder.longClickable(ViewFinder.withText(page, "Garden")).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping tv_content in the long-press dialog stars Garden, and the same tap on a new
        // dialog later removes the star.
        dialog.findViewById(R.id.tv_content).performClick();
        AppRunner.waitFor(300);
        assertNotNull(ViewFinder.withText(page, main.getString(R.string.menu_starProject)));
        // The star must reach the stored record too, not only the screen, so erin's uid is looked
        // up in starredBy.
        assertTrue(ProjectManagerStandIn.record(firstProjectNamed("Garden")).starredBy.contains(mUid));

        // unstar: the strip goes
        ViewFinder.longClickable(ViewFinder.withText(page, "Garden")).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content).performClick();
        AppRunner.waitFor(300);
        assertNull(ViewFinder.withText(page, main.getString(R.string.menu_starProject)));
        assertFalse(ProjectManagerStandIn.record(firstProjectNamed("Garden")).starredBy.contains(mUid));
    }

    private static String firstProjectNamed(String name) {
        // Scans every project item in the store and returns the id of the first whose name
        // matches, or null when none does.
        for (Store.Item item : Store.get().itemsOfKind(Store.KIND_PROJECT)) {
            ProjectManagerStandIn.Record record = (ProjectManagerStandIn.Record) item.value;
            if (record.name.equals(name)) {
                return record.projectId;
            }
        }
        return null;
    }
}
