package com.elnonia.ui.member;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ProjectSteps;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.team.TeamActivity;
import com.elnonia.ui.project.ProjectInfoActivity;
import com.elnonia.ui.project.SelectTeamsActivity;
import com.elnonia.ui.search.AddMemberSearchActivity;
import com.solrevia.core.project.ProjectManagerStandIn;
import com.solrevia.core.project.Seed;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManagerStandIn;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManagerStandIn;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddMemberTest {
    @Before
    public void setUp() {
        AppState.reset();
    }

    @Test
    public void aTeamUserFoundBySearchJoinsTheProjectAndAMailWithoutAtIsRefused() {
        // The seed supplies the team and the uids of erin and gina; erin creates the project,
        // which gives the single member tile mentioned below.
        Seed.Growers growers = new Seed.Growers();
        String gina = growers.gina;
        ProjectManagerStandIn.Record project =
                ProjectManagerStandIn.addProject(growers.team.getTeamId(), "Garden", growers.erin);

        ProjectInfoActivity info = ProjectSteps.openInfo("erin", "secret1", "Garden");
        // the tile after the one member adds members
        ViewGroup members = (ViewGroup) info.findViewById(R.id.layout_members);
        // Child 0 is erin's own tile, so child 1 is the add tile, and its head image takes the
        // click.
        members.getChildAt(1).findViewById(R.id.img_head).performClick();
        AddMemberActivity add = AppRunner.until(AddMemberActivity.class, 2000);

        // search the team's users by name
        add.findViewById(R.id.et_search).performClick();
        AddMemberSearchActivity search = AppRunner.until(AddMemberSearchActivity.class, 2000);
        AppRunner.waitFor(200);
        ((EditText) search.findViewById(R.id.et_search)).setText("gin");
        search.findViewById(R.id.search_view).performClick();
        AppRunner.waitFor(300);
        View row = ViewFinder.withText(search.findViewById(R.id.lv), "gina");
        assertNotNull(row);
        ViewFinder.tapListRow(row);
        // Tapping the row ends the search with a result, and the test forwards that result to the
        // add activity, which makes the grant.
        assertTrue(search.isFinishing());
        shadowOf(add).receiveResult(search.getIntent(), shadowOf(search).getResultCode(),
                shadowOf(search).getResultIntent());
        AppRunner.waitFor(200);
        // The grant table must give gina ROLE_MEMBER on the project, and the project's uid list
        // must contain her; both records have to agree.
        assertEquals(User.ROLE_MEMBER,
                Store.get().grantOf(gina, Store.TARGET_PROJECT, project.projectId).role);
        assertTrue(ProjectManagerStandIn.item(project.projectId).uids.contains(gina));

        // invite by e-mail: an address without "@" is not sent, a whole one is
        add.findViewById(R.id.add_by_mail).performClick();
        AddMemberByMailActivity mail = AppRunner.until(AddMemberByMailActivity.class, 2000);
        ((EditText) mail.findViewById(R.id.et_tapin_mail)).setText("hal.example.com");
        // With no "@" in the address, nothing may be stored as an invitation, and the mail screen
        // stays open, so the same field is reused for the next attempt.
        mail.findViewById(R.id.btn_add).performClick();
        AppRunner.waitFor(200);
        assertTrue(Store.get().itemsOfKind(UserManagerStandIn.KIND_INVITATION).isEmpty());
        ((EditText) mail.findViewById(R.id.et_tapin_mail)).setText("hal@example.com");
        mail.findViewById(R.id.btn_add).performClick();
        AppRunner.waitFor(200);
        // After a whole address exactly one invitation is stored and the mail screen finishes.
        assertEquals(1, Store.get().itemsOfKind(UserManagerStandIn.KIND_INVITATION).size());
        assertTrue(mail.isFinishing());

        // a person in none of my teams, found by the mobile number typed in the search
        String hal = Store.get().addUser("hal", "secret3", "44", "7700900777").uid;
        add.findViewById(R.id.et_search).performClick();
        search = AppRunner.until(AddMemberSearchActivity.class, 2000);
        AppRunner.waitFor(200);
        ((EditText) search.findViewById(R.id.et_search)).setText("7700900777");
        search.findViewById(R.id.search_view).performClick();
        AppRunner.waitFor(300);
        // The snapshot saves the search screen under the given name; the size check confirms hal's
        // row was laid out, not merely present in the view tree.
        AppRunner.snapshot(search, "AddMemberSearch-number");
        row = ViewFinder.withText(search.findViewById(R.id.lv), "hal");
        // A row that exists but has zero width or height would fail here even though withText
        // found it.
        assertTrue(row.getWidth() > 0 && row.getHeight() > 0);
        ViewFinder.tapListRow(row);
        shadowOf(add).receiveResult(search.getIntent(), shadowOf(search).getResultCode(),
                shadowOf(search).getResultIntent());
        AppRunner.waitFor(200);
        assertEquals(User.ROLE_MEMBER,
                Store.get().grantOf(hal, Store.TARGET_PROJECT, project.projectId).role);
    }

    @Test
    public void membersOfAChosenTeamJoinTheProjectAndTheJoinQrCodeComesFromTheWebApi() {
        Seed.Growers growers = new Seed.Growers();
        String gina = growers.gina;
        ProjectManagerStandIn.Record project =
                ProjectManagerStandIn.addProject(growers.team.getTeamId(), "Garden", growers.erin);

        ProjectInfoActivity info = ProjectSteps.openInfo("erin", "secret1", "Garden");
        ((ViewGroup) info.findViewById(R.id.layout_members)).getChildAt(1)
                .findViewById(R.id.img_head).performClick();
        AddMemberActivity add = AppRunner.until(AddMemberActivity.class, 2000);

        // add from a team: pick the team, then its members not yet in the project
        add.findViewById(R.id.add_from_team).performClick();
        // The team picker returns its choice as a result; once that result is forwarded, the add
        // activity opens the member picker for that team.
        SelectTeamsActivity teams = AppRunner.until(SelectTeamsActivity.class, 2000);
        ViewFinder.tapListRow(ViewFinder.withText(teams.findViewById(R.id.lv), "Growers"));
        shadowOf(add).receiveResult(teams.getIntent(), shadowOf(teams).getResultCode(),
                shadowOf(teams).getResultIntent());
        SelectMemberActivity select = AppRunner.until(SelectMemberActivity.class, 2000);
        AppRunner.waitFor(300);
        View rows = select.findViewById(R.id.rv);
        // erin is already in the project, so she must be missing from the picker list.
        assertNull(ViewFinder.withText(rows, "erin"));
        View name = ViewFinder.withText(rows, "gina");
        ((View) name.getParent()).findViewById(R.id.cb_member).performClick();
        // The confirm menu item is fed straight to onOptionsItemSelected, so no toolbar has to be
        // inflated or clicked.
        select.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_confirm));
        AppRunner.waitFor(300);
        assertEquals(User.ROLE_MEMBER,
                Store.get().grantOf(gina, Store.TARGET_PROJECT, project.projectId).role);
        assertTrue(select.isFinishing());

        // the join QR code: an image drawn by the web API for the project's join code
        add.findViewById(R.id.add_from_qr).performClick();
        AddMemberByQrCodeActivity qr = AppRunner.until(AddMemberByQrCodeActivity.class, 2000);
        // 1500 ms allows the image request to finish; the title must show the project name, and
        // the image must be a bitmap exactly 240 pixels wide.
        AppRunner.waitFor(1500);
        assertEquals("Garden", ((TextView) qr.findViewById(R.id.tv_title)).getText().toString());
        Drawable image = ((ImageView) qr.findViewById(R.id.img_qr)).getDrawable();
        assertTrue(image instanceof BitmapDrawable);
        assertEquals(240, ((BitmapDrawable) image).getBitmap().getWidth());
    }

    @Test
    public void aUserOfAnotherOfMyTeamsJoinsTheTeam() {
        // This test seeds its own users. erin owns both teams, and only hal is added to Pickers,
        // so hal is the one candidate from another of erin's teams.
        String erin = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
        String hal = Store.get().addUser("hal", "secret3", "44", "7700900777").uid;
        Team growers = TeamManagerStandIn.addTeam("Growers", erin);
        Team pickers = TeamManagerStandIn.addTeam("Pickers", erin);
        TeamManagerStandIn.addMember(pickers.getTeamId(), hal, User.ROLE_MEMBER);

        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        TeamActivity team = ProjectSteps.openTeam(ProjectSteps.myPage(main), "Growers");
        // the tile after the one member adds members
        ((ViewGroup) team.findViewById(R.id.layout_members)).getChildAt(1)
                .findViewById(R.id.img_head).performClick();
        AddMemberActivity add = AppRunner.until(AddMemberActivity.class, 2000);
        // Here the contact entry opens the member picker directly, with no team-pick step before
        // it.
        add.findViewById(R.id.add_from_contact).performClick();
        SelectMemberActivity select = AppRunner.until(SelectMemberActivity.class, 2000);
        AppRunner.waitFor(300);
        View rows = select.findViewById(R.id.rv);
        assertNull(ViewFinder.withText(rows, "erin"));
        ((View) ViewFinder.withText(rows, "hal").getParent()).findViewById(R.id.cb_member).performClick();
        select.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_confirm));
        AppRunner.waitFor(300);
        assertEquals(User.ROLE_MEMBER,
                Store.get().grantOf(hal, Store.TARGET_TEAM, growers.getTeamId()).role);
        assertTrue(select.isFinishing());

        // invited by e-mail: the user with that address joins the team at once
        Store.get().addUser("ivy", "secret4", "44", "7700900888").email = "ivy@example.com";
        add.findViewById(R.id.add_by_mail).performClick();
        AddMemberByMailActivity mail = AppRunner.until(AddMemberByMailActivity.class, 2000);
        ((EditText) mail.findViewById(R.id.et_tapin_mail)).setText("ivy@example.com");
        // The snapshot and the width check confirm the add button is laid out before it is
        // clicked.
        AppRunner.snapshot(mail, "AddMemberByMail-team");
        assertTrue(mail.findViewById(R.id.btn_add).getWidth() > 0);
        mail.findViewById(R.id.btn_add).performClick();
        AppRunner.waitFor(200);
        assertEquals(User.ROLE_MEMBER, Store.get().grantOf(Store.get().userByName("ivy").uid,
                Store.TARGET_TEAM, growers.getTeamId()).role);
        assertEquals(1, Store.get().itemsOfKind(UserManagerStandIn.KIND_INVITATION).size());
        assertTrue(mail.isFinishing());
    }
}
