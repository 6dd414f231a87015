/*
 * Drives the signed-in user's own page end to end through real screens: editing name and
 * description on the info screen, applying for the pro plan, and replacing the avatar from the
 * album. Each test resets shared app state, adds a user to the Store, signs in from the launcher
 * and reaches a screen by tapping, then checks the Store's records, the session's cached user and
 * the views. AppRunner moves the clock and waits for the next activity, so each check comes only
 * after a wait long enough for the asynchronous work it depends on.
 */
package com.elnonia.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ProjectSteps;
import com.elnonia.R;
import com.elnonia.core.base.Constants;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.ui.external.ApplyToProActivity;
import com.elnonia.ui.external.UpgradeToProActivity;
import com.elnonia.ui.external.UserInfoActivity;
import com.elnonia.ui.main.MainActivity;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.soundcloud.android.crop.CropImageActivity;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
    @Before
    public void setUp() {
        // State left by one test, such as the signed-in session or Store records, would otherwise
        // leak into the next, because signInFromLauncher and the Store are shared across tests.
        AppState.reset();
    }

    @Test
    public void myPageOpensMyInfoWhereANewNameAndDescriptionReachTheServerAndTheCache() {
        // The returned record is read later to see what reached the server side, so the test keeps
        // a handle to it rather than only its uid.
        Store.UserRecord erin = Store.get().addUser("erin", "secret1", "44", "7700900555");

        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        View me = ProjectSteps.myPage(main);
        // The header row of the user's page is the way into the info screen; AppRunner.until then
        // waits up to 2000 ms for that activity to come up.
        me.findViewById(R.id.ll_header).performClick();
        UserInfoActivity info = AppRunner.until(UserInfoActivity.class, 2000);

        info.findViewById(R.id.layout_name).performClick();
        // The edit dialog is the latest one shown, so it must be fetched right after the click and
        // before anything else opens a dialog.
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_title)).setText("Erin Green");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save goes through an asynchronous request, so the clock is moved on before the
        // record and the label are checked.
        AppRunner.waitFor(1500);
        assertEquals("Erin Green", erin.displayName);
        assertEquals("Erin Green", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());

        info.findViewById(R.id.layout_desc).performClick();
        // The same dialog layout is reused for the description, so et_title is again the field to
        // fill.
        edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_title)).setText("Grows beans");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(1500);
        assertEquals("Grows beans", erin.description);
        // The name is checked again to prove that saving the description did not overwrite the
        // name set a moment earlier.
        assertEquals("Erin Green", erin.displayName);
        assertEquals("Grows beans", ((TextView) info.findViewById(R.id.tv_dec)).getText().toString());
    }

    @Test
    public void anApplicationForProNeedsAPhoneAndIsKeptForTheSalesPeople() {
        String erin = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
        // The team gives the apply form a value to prefill, checked as "Growers" in its first
        // field.
        com.solrevia.core.team.TeamManagerStandIn.addTeam("Growers", erin);

        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        // Opens the user's page as an overlay, then finds its fragment and feeds it the upgrade
        // menu item directly, since the item sits in the fragment's own options handling.
        main.onClickSubMenu(R.id.actionbar_me);
        AppRunner.waitFor(300);
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof UserFragment) {
                fragment.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.actionbar_upgrade));
            }
        }
        // Each until call waits up to 2000 ms for the named screen to be started and returns it.
        UpgradeToProActivity upgrade = AppRunner.until(UpgradeToProActivity.class, 2000);
        upgrade.findViewById(R.id.btn_custom).performClick();
        ApplyToProActivity apply = AppRunner.until(ApplyToProActivity.class, 2000);
        // prefilled from my first team and from me
        assertEquals("Growers", ((EditText) apply.findViewById(R.id.et_1)).getText().toString());
        // The second field is prefilled with the user's name, "erin" here.
        assertEquals("erin", ((EditText) apply.findViewById(R.id.et_2)).getText().toString());
        ((EditText) apply.findViewById(R.id.et_3)).setText("");
        // With the phone field emptied the submit must be refused: after 200 ms the Store still
        // holds zero items of the pro application kind.
        apply.findViewById(R.id.btn_signup).performClick();
        AppRunner.waitFor(200);
        String kind = com.solrevia.core.director.DirectorStandIn.KIND_PRO_APPLICATION;
        assertEquals(0, Store.get().itemsOfKind(kind).size());

        ((EditText) apply.findViewById(R.id.et_3)).setText("7700900555");
        ((EditText) apply.findViewById(R.id.et_4)).setText("Ten seats");
        // Filling phone and the fourth field makes the second submit go through, so exactly one
        // application is stored.
        apply.findViewById(R.id.btn_signup).performClick();
        AppRunner.waitFor(200);
        assertEquals(1, Store.get().itemsOfKind(kind).size());
        // The stored value is a String array: index 0 is the team, 2 the phone, 3 begins with the
        // fourth field's text; startsWith allows text after it, and index 1 is not checked.
        String[] kept = (String[]) Store.get().itemsOfKind(kind).get(0).value;
        assertEquals("Growers", kept[0]);
        assertEquals("7700900555", kept[2]);
        assertTrue(kept[3].startsWith("Ten seats"));
        // A dialog is left showing once the application is stored.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNewAvatarFromTheAlbumIsUploadedAndShownOnMyInfo() throws Exception {
        Store.UserRecord erin = Store.get().addUser("erin", "secret1", "44", "7700900555");
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        ProjectSteps.myPage(main).findViewById(R.id.ll_header).performClick();
        UserInfoActivity info = AppRunner.until(UserInfoActivity.class, 2000);

        // the album answers with a picture, the served crop screen crops it square
        info.findViewById(R.id.layout_head).performClick();
        // The second button of the dialog raised by the head row leads to the album pick, whose
        // started intent is taken next.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        // A 60 by 40 PNG is written to a temp file so that the square check at the end can only
        // pass if the crop step really changed the shape.
        java.io.File photo = java.io.File.createTempFile("avatar", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 40,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // Receiving the picked photo makes the info screen start the crop screen for a result, and
        // that intent is used to build the crop activity.
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent)
                .setup().get();
        // The crop screen loads its image asynchronously, so the done button is pressed only after
        // a wait, and its result intent is then handed back to the info screen.
        AppRunner.waitFor(500);
        cropScreen.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        AppRunner.waitFor(500);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK,
                shadowOf(cropScreen).getResultIntent());
        // Upload, the web call that sets the avatar and the cache update all run in the
        // background, hence the long 2000 ms wait before checking.
        AppRunner.waitFor(2000);

        // uploaded to the box, taken as my avatar by the web API, in the cache, and shown
        assertEquals(erin.avatarUrl, HbSessionContext.getInstance().getUserMe().getAvatarUrl());
        // The served image must be square even though the source was 60 by 40, which shows the
        // cropped picture, not the original, was uploaded.
        java.awt.image.BufferedImage served = javax.imageio.ImageIO.read(
                new java.net.URL(Constants.URL_AVATAR + "/40/" + erin.avatarUrl));
        assertEquals(served.getWidth(), served.getHeight());
        // The avatar view holding a circle drawable shows the new picture went through the image
        // loader's round display.
        assertTrue(((ImageView) info.findViewById(R.id.img_head)).getDrawable()
                instanceof CircleBitmapDisplayer.CircleDrawable);
    }
}
