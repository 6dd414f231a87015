/*
 * Tests the About screen's update checks against releases kept in the Store. Setup seeds one user
 * and release 1, version 1.0, the version the screen shows as installed. One test marks the user
 * as staff through the email and expects the beta check to offer release 3 with its notes. The
 * other expects a no-update toast first, then a prompt for release 2. After that prompt is
 * accepted, UpdateDownloadService is run by hand, and it must write the download to external
 * storage and launch an installer intent through a content URI.
 */
package com.elnonia.ui.external.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.core.base.Constants;
import com.elnonia.core.update.UpdateDownloadService;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutUpdateTest {

    /**
     * This is the body served for release 2's download. The saved file must equal it byte for
     * byte.
     */
    private static final byte[] APK = "release 2 of the app".getBytes();

    @Before
    public void setUp() {
        AppState.reset();
        Store.get().addUser("liam", "secret1", "44", "7700900666");
        // The last argument is true only for the beta release 3 below.
        Store.get().addRelease(new Store.Release(1, "1.0", "first", Constants.URL_HOST + "/download/app-1.apk", false));
    }

    @Test
    public void aStaffMemberIsOfferedTheLatestBeta() {
        // staff: the address that UpdateUtil.checkElnoniaStaffIdentity knows
        Store.get().userByName("liam").email = "company.example";
        Store.get().addRelease(new Store.Release(3, "3.0 beta", "new board", Constants.URL_HOST + "/download/app-3.apk", true));
        MainActivity main = AppState.signInFromLauncher("liam", "secret1");
        // Settings is opened through the action bar submenu handler, not by a tap on a view.
        main.onClickSubMenu(R.id.actionbar_settings);
        SettingsActivity settings = AppRunner.until(SettingsActivity.class, 2000);
        settings.onClickAbout(null);
        AboutActivity about = AppRunner.until(AboutActivity.class, 2000);
        // A short wait gives the About screen time to finish its check before it is snapshotted
        // and its beta entry is read.
        AppRunner.waitFor(300);
        AppRunner.snapshot(about, "About-beta");
        android.view.View beta = about.findViewById(R.id.check_new_beta_version);
        assertTrue(beta.isShown());

        beta.performClick();
        AppRunner.waitFor(300);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) prompt.findViewById(R.id.message)).getText().toString();
        // The prompt's message holds the version name and the release notes, joined by a newline.
        assertTrue(message, message.contains("3.0 beta\nnew board"));
    }

    @Test
    public void sameVersionSaysSoAndNewerOneDownloadsAndOffersTheInstall() throws Exception {
        MainActivity main = AppState.signInFromLauncher("liam", "secret1");
        main.onClickSubMenu(R.id.actionbar_settings);
        SettingsActivity settings = AppRunner.until(SettingsActivity.class, 2000);
        settings.onClickAbout(null);
        AboutActivity about = AppRunner.until(AboutActivity.class, 2000);
        // The version shown matches release 1, so the first check finds nothing newer.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        // the server holds this version
        about.findViewById(R.id.check_new_version).performClick();
        AppRunner.waitFor(300);
        // A server holding only the installed version gives the noNewVersion toast.
        assertEquals(about.getString(R.string.noNewVersion), ShadowToast.getTextOfLatestToast());

        // a newer one is published
        Store.get().addDownload("/download/app-2.apk", APK);
        Store.get().addRelease(new Store.Release(2, "2.0", "faster sync", Constants.URL_HOST + "/download/app-2.apk", false));
        about.findViewById(R.id.check_new_version).performClick();
        AppRunner.waitFor(300);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) prompt.findViewById(R.id.message)).getText().toString();
        // The prompt for release 2 shows that version's name and notes.
        assertTrue(message, message.contains("2.0\nfaster sync"));

        // the device: storage mounted and allowed; the downloaded package carries the installed
        // app's signer
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageManager pm = about.getPackageManager();
        // The same Signature object is set on the installed package and on the archive, so both
        // report one signer.
        Signature signer = new Signature("3082016a");
        shadowOf(pm).getInternalMutablePackageInfo("com.elnonia").signatures = new Signature[]{signer};
        File apk = new File(new File(Environment.getExternalStorageDirectory(), "elnonia"),
                about.getString(R.string.app_name) + ".apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.elnonia";
        archive.signatures = new Signature[]{signer};
        // The archive info is registered at the same path the test later reads the saved bytes
        // from.
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        // Accepting the prompt starts UpdateDownloadService. Robolectric only records started
        // services, so the test builds it and runs onStartCommand itself with start id 1.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateDownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateDownloadService.class, service).create().startCommand(0, 1);
        Intent installer = null;
        // The download runs in the background, so the started activities are polled up to 100
        // times with short waits.
        for (int i = 0; i < 100 && installer == null; i++) {
            AppRunner.waitFor(50);
            installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The installer gets a content URI under com.elnonia.provider and the package-archive MIME
        // type, not a file path.
        assertEquals("content://com.elnonia.provider/external/elnonia/" + apk.getName(),
                installer.getData().toString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }
}
