package com.elnonia.ui.team;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ProjectSteps;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.ui.main.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.soundcloud.android.crop.CropImageActivity;
import com.solrevia.core.project.ProjectManagerStandIn;
import com.solrevia.core.project.Seed;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManagerStandIn;
import com.solrevia.core.user.User;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeamTest {
    @Before
    public void setUp() {
        AppState.reset();
    }

    @Test
    public void aTeamShowsItsMembersAndProjectsAndItsAdminRenamesIt() {
        // Seed.Growers seeds a team with its users; erin's uid and the team come from it, and a
        // member shown as gina must be in it for the checks below.
        Seed.Growers growers = new Seed.Growers();
        String erin = growers.erin;
        Team team = growers.team;
        // The project is added before sign-in, so the team screen lists it when it opens.
        ProjectManagerStandIn.addProject(team.getTeamId(), "Garden", erin);

        // "more" > me lists my teams; a team opens
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        View me = ProjectSteps.myPage(main);
        TeamActivity teamScreen = ProjectSteps.openTeam(me, "Growers");
        View window = teamScreen.getWindow().getDecorView();
        assertNotNull(ViewFinder.withText(window, "gina"));
        assertNotNull(ViewFinder.withText(window, "Garden"));

        // all members
        teamScreen.findViewById(R.id.tv_all).performClick();
        // Waits up to 2000 ms for the member screen to start; the extra 300 ms lets its list fill
        // before any text is searched.
        TeamMemberActivity all = AppRunner.until(TeamMemberActivity.class, 2000);
        AppRunner.waitFor(300);
        assertNotNull(ViewFinder.withText(all.getWindow().getDecorView(), "gina"));
        assertNotNull(ViewFinder.withText(all.getWindow().getDecorView(), "erin"));
        all.finish();

        // a new project of the team, from the team
        teamScreen.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_add));
        AppRunner.waitFor(100);
        View form = teamScreen.findViewById(R.id.layout_fragment_container);
        // The project form appears inside the team screen's fragment container and already names
        // the team.
        assertEquals("Growers", ((android.widget.TextView) form.findViewById(R.id.tv_team)).getText().toString());
        ((EditText) form.findViewById(R.id.et_title)).setText("Harvest");
        form.findViewById(R.id.btn_finish).performClick();
        com.elnonia.ui.task.ProjectTaskBoardActivity board =
                AppRunner.until(com.elnonia.ui.task.ProjectTaskBoardActivity.class, 3000);
        String harvestId = board.getIntent().getStringExtra("projectId");
        assertEquals(team.getTeamId(), ProjectManagerStandIn.record(harvestId).teamId);
        board.finish();

        // settings: rename
        teamScreen.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_settings));
        TeamSettingsActivity settings = AppRunner.until(TeamSettingsActivity.class, 2000);
        settings.findViewById(R.id.tv_name_).performClick();
        // The name row opens an AlertDialog with an et_title field; getLatestDialog returns it
        // because it is the dialog shown most recently.
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_title)).setText("Orchard growers");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(300);
        // Both the stored name and the settings screen are checked, so the rename must reach the
        // store and also refresh the view.
        assertEquals("Orchard growers", ((Team) TeamManagerStandIn.item(team.getTeamId()).value).getName());
        assertNotNull(ViewFinder.withText(settings.getWindow().getDecorView(), "Orchard growers"));

        // a new team from my page: named, with the admin's phone; it opens
        settings.finish();
        teamScreen.finish();
        // The new-team entry is found on the user's page through its string resource, so this
        // lookup does not depend on a hard-coded label.
        ViewFinder.clickable(ViewFinder.withText(me, main.getString(R.string.new_team))).performClick();
        CreateTeamActivity create = AppRunner.until(CreateTeamActivity.class, 2000);
        ((EditText) create.findViewById(R.id.et_title)).setText("Pickers");
        ((EditText) create.findViewById(R.id.et_phone_number)).setText("7700900555");
        create.findViewById(R.id.layout_team_industry).performClick();
        // The industry field opens a dialog with a list; performItemClick at position 2 with a
        // null view picks the third entry through the list's item click listener.
        android.widget.ListView industries = (android.widget.ListView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.listView);
        industries.performItemClick(null, 2, industries.getItemIdAtPosition(2));
        create.findViewById(R.id.btn_finish).performClick();
        // Finishing the form opens the new team's screen, and its intent carries the team's name
        // and id.
        TeamActivity created = AppRunner.until(TeamActivity.class, 2000);
        assertEquals("Pickers", created.getIntent().getStringExtra("teamName"));
        Team pickers = (Team) TeamManagerStandIn.item(created.getIntent().getStringExtra("teamId")).value;
        assertEquals(erin, pickers.getOwnerUid());
        // The creator must be the owner and must also hold the admin role in the store's grants
        // for the new team.
        assertEquals(User.ROLE_ADMIN, Store.get().grantOf(erin, Store.TARGET_TEAM, pickers.getTeamId()).role);
    }

    @Test
    public void theAdminGivesTheTeamALogoFromTheAlbumCroppedSquare() throws Exception {
        // This test seeds its own user and team without Seed.Growers, so erin is the only user.
        String erin = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
        Team team = TeamManagerStandIn.addTeam("Growers", erin);
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        TeamActivity teamScreen = ProjectSteps.openTeam(ProjectSteps.myPage(main), "Growers");
        teamScreen.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_settings));
        TeamSettingsActivity settings = AppRunner.until(TeamSettingsActivity.class, 2000);

        // the logo: the album answers with a picture, the served crop screen crops it square
        settings.findViewById(R.id.img_head).performClick();
        // The second button of the dialog that the head image opens must start an ACTION_PICK
        // request, as the next assertion checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A real 60 by 40 PNG is written to a temp file and handed back as the album's answer, so
        // the crop starts from a picture that is not square.
        java.io.File photo = java.io.File.createTempFile("logo", ".png");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(60, 40,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "png", photo);
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // Handing back the pick makes settings start a crop request; the crop screen is built from
        // that same intent, so it gets the extras that settings set.
        ShadowActivity.IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent)
                .setup().get();
        AppRunner.waitFor(500);
        // Pressing done must end the crop screen with RESULT_OK; its result intent is then handed
        // back to settings by hand.
        cropScreen.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        AppRunner.waitFor(500);
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK,
                shadowOf(cropScreen).getResultIntent());
        // The long wait covers the upload and the reload of the logo before the store and the
        // image view are checked.
        AppRunner.waitFor(1000);

        // the team keeps the uploaded square picture as its logo, served where the logo URL points
        Team stored = (Team) TeamManagerStandIn.item(team.getTeamId()).value;
        // The logo URL is requested at the large avatar size, in pixels, as the dimension resource
        // gives it.
        String url = stored.getLogoUrlByLength(
                (int) settings.getResources().getDimension(R.dimen.avatar_large));
        // The URL must start with the API base from the elnonia.api system property, so the test
        // run must set that property.
        assertTrue(url.startsWith(System.getProperty("elnonia.api")));
        java.awt.image.BufferedImage served = javax.imageio.ImageIO.read(new java.net.URL(url));
        // The served picture must be square; because the source was 60 by 40, this shows the crop
        // changed its shape.
        assertEquals(served.getWidth(), served.getHeight());
        android.graphics.drawable.Drawable shown =
                ((android.widget.ImageView) settings.findViewById(R.id.img_head)).getDrawable();
        // The image view's bitmap must be the very one that Universal Image Loader cached for this
        // URL, which shows the view loaded the new logo.
        assertSame(MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                ImageLoader.getInstance().getMemoryCache()).get(0),
                ((android.graphics.drawable.BitmapDrawable) shown).getBitmap());
    }
}
