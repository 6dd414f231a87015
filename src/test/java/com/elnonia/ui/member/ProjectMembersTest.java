package com.elnonia.ui.member;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ProjectSteps;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.ui.project.ProjectApplicationActivity;
import com.elnonia.ui.project.ProjectInfoActivity;
import com.elnonia.ui.uipublic.RemoveMembersActivity;
import com.solrevia.core.project.ProjectManagerStandIn;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManagerStandIn;
import com.solrevia.core.user.User;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProjectMembersTest {
    @Before
    public void setUp() {
        AppState.reset();
    }

    @Test
    public void theDirectorMakesAMemberAVisitorAndRemovesAnother() {
        String erin = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
        String gina = Store.get().addUser("gina", "secret2", "44", "7700900666").uid;
        String hal = Store.get().addUser("hal", "secret3", "44", "7700900777").uid;
        Team team = TeamManagerStandIn.addTeam("Growers", erin);
        // erin creates the project, which gives her the director role that the role change and the
        // removal both need.
        ProjectManagerStandIn.Record project = ProjectManagerStandIn.addProject(team.getTeamId(), "Garden", erin);
        ProjectManagerStandIn.addMember(project.projectId, gina, User.ROLE_MEMBER);
        ProjectManagerStandIn.addMember(project.projectId, hal, User.ROLE_MEMBER);

        ProjectInfoActivity info = ProjectSteps.openInfo("erin", "secret1", "Garden");

        // the members module lists them; a long press sets a role
        ProjectApplicationActivity members = ProjectSteps.openMembers(info);
        View window = members.getWindow().getDecorView();
        assertNotNull(ViewFinder.withText(window, "hal"));
        // The long press on gina's row must open the role screen for her.
        ViewFinder.longPressListRow(ViewFinder.withText(window, "gina"));
        SetMemberRoleActivity role = AppRunner.until(SetMemberRoleActivity.class, 2000);
        // On open, cb_complete2 must already be selected, before any click.
        assertTrue(role.findViewById(R.id.cb_complete2).isSelected());
        // Clicking the visitor row stores ROLE_GUEST for gina and closes the role screen.
        role.findViewById(R.id.rl_visitor).performClick();
        AppRunner.waitFor(200);
        assertEquals(User.ROLE_GUEST, Store.get().grantOf(gina, Store.TARGET_PROJECT, project.projectId).role);
        assertTrue(role.isFinishing());
        // The members activity is finished so that the info screen is in front again for the tile
        // click.
        members.finish();

        // the remove tile of the project info: tick hal and remove
        ViewGroup tiles = (ViewGroup) info.findViewById(R.id.layout_members);
        // The remove tile is always the last child of the members layout, whatever the number of
        // members.
        tiles.getChildAt(tiles.getChildCount() - 1).performClick();
        RemoveMembersActivity remove = AppRunner.until(RemoveMembersActivity.class, 2000);
        ((View) ViewFinder.withText(remove.findViewById(R.id.lv), "hal").getParent())
                .findViewById(R.id.cb_complete).performClick();
        // Removal must delete hal's grant and his entry in the project's uid list, while gina's
        // grant stays in place.
        remove.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_remove));
        AppRunner.waitFor(300);
        assertNull(Store.get().grantOf(hal, Store.TARGET_PROJECT, project.projectId));
        assertTrue(!ProjectManagerStandIn.item(project.projectId).uids.contains(hal));
        assertNotNull(Store.get().grantOf(gina, Store.TARGET_PROJECT, project.projectId));
        assertTrue(remove.isFinishing());
    }

    @Test
    public void aRoleChangeTheServerRefusesShowsItsToastAndClosesTheProgress() {
        String erin = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
        String gina = Store.get().addUser("gina", "secret2", "44", "7700900666").uid;
        Team team = TeamManagerStandIn.addTeam("Growers", erin);
        ProjectManagerStandIn.Record project = ProjectManagerStandIn.addProject(team.getTeamId(), "Garden", erin);
        ProjectManagerStandIn.addMember(project.projectId, gina, User.ROLE_MEMBER);

        ProjectInfoActivity info = ProjectSteps.openInfo("erin", "secret1", "Garden");
        ProjectApplicationActivity members = ProjectSteps.openMembers(info);
        ViewFinder.longPressListRow(ViewFinder.withText(members.getWindow().getDecorView(), "gina"));
        SetMemberRoleActivity role = AppRunner.until(SetMemberRoleActivity.class, 2000);

        // meanwhile erin is no longer the project's director: the server refuses her change
        Store.get().grant(erin, Store.TARGET_PROJECT, project.projectId, User.ROLE_MEMBER,
                ProjectManagerStandIn.permissionOf(User.ROLE_MEMBER));
        role.findViewById(R.id.rl_visitor).performClick();
        // The progress dialog must be showing right after the click and must be closed within 200
        // ms, once the refusal comes back.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        AppRunner.waitFor(200);
        assertFalse(progress.isShowing());
        // The toast text must begin with the failure message. gina keeps ROLE_MEMBER, and the role
        // screen stays open so the user can try again.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("设置成员角色失败"));
        assertEquals(User.ROLE_MEMBER, Store.get().grantOf(gina, Store.TARGET_PROJECT, project.projectId).role);
        assertFalse(role.isFinishing());
    }
}
