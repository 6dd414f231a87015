/*
 * Exercises the file screens of a project's file box, with files seeded in the Store under erin.
 * The first test opens the gallery, a text preview and a picture's FileDetailsActivity. There it
 * renames the picture, adds a description, sets viewers, uploads a new version, downloads it,
 * opens it full size and deletes it. After each change it reads the file back through stored, so
 * the assertions check the Store's copy rather than the screen. The second test starts two
 * downloads back to back on one DownloadFileService and checks that each ends in a notification
 * keyed by its file name's hash.
 */
package com.elnonia.ui.file;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.core.utils.FileUtils;
import com.elnonia.ui.document.DocumentsTest;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.project.ProjectApplicationActivity;
import com.elnonia.ui.uipublic.DownloadFileService;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManagerStandIn;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileDetailsTest {

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        Store.get().addUser("erin", "secret1", "44", "7700900555");
    }

    /** Seeds an uploaded file at the project's top. */
    static File seedFile(String name, int extension, byte[] bytes) {
        // The file is added at the project's top item, with erin's uid used both for that item and
        // as the file's user. The size is set from the byte count, and putFileBytes supplies the
        // content that later download and upload checks compare against.
        String erin = Store.get().userByName("erin").uid;
        File file = FileManagerStandIn.addFile(FileManagerStandIn.projectItem(erin,
                FilesTest.sProject.getProjectId()), erin, name, extension, bytes.length, "", 0, "");
        Store.get().putFileBytes(file.getFileId(), bytes);
        return file;
    }

    /**
     * A linear scan of erin's file items for a matching id. A null result means the file is gone,
     * and the delete check relies on that.
     */
    static File stored(String fileId) {
        for (Store.Item item : Store.get().items(Store.KIND_FILE,
                Store.get().userByName("erin").uid)) {
            if (((File) item.value).getFileId().equals(fileId)) {
                return (File) item.value;
            }
        }
        return null;
    }

    @Test
    public void fileGalleryPreviewDetailsViewersDownloadFullImageAndDelete() throws Exception {
        MainActivity main = FilesTest.signInWithProject("Garden");
        byte[] picture = UploadTest.jpeg();
        // The picture and the text file get extension codes 2 and 1. The second test derives the
        // same pair as 2 - i.
        File rose = seedFile("rose.jpg", 2, picture);
        File notes = seedFile("notes.txt", 1, "seeds".getBytes());
        ProjectApplicationActivity files = FilesTest.openFiles(main, FilesTest.sProject);
        RecyclerView rv = files.findViewById(R.id.rv);

        // a picture's icon opens the gallery of the folder's pictures
        FilesTest.rowWithText(rv, "rose.jpg").findViewById(R.id.img_icon).performClick();
        com.elnonia.ui.uipublic.gallery.FileGalleryActivity gallery = AppRunner.until(
                com.elnonia.ui.uipublic.gallery.FileGalleryActivity.class, 2000);
        android.support.v4.view.ViewPager pager = gallery.findViewById(R.id.viewpager);
        // Only rose.jpg goes into the gallery, so the pager has one page.
        assertEquals(1, pager.getAdapter().getCount());
        gallery.finish();

        // a text file's details: "more", preview
        FilesTest.rowWithText(rv, "notes.txt").performClick();
        FileDetailsActivity text = AppRunner.until(FileDetailsActivity.class, 2000);
        AppRunner.waitFor(300);
        DocumentsTest.pickMore(text, R.id.actionbar_add_newpicture);
        com.elnonia.ui.uipublic.PreviewActivity preview = AppRunner.until(
                com.elnonia.ui.uipublic.PreviewActivity.class, 2000);
        // The preview's WebView must load Constants.url_preview formatted with this file's id.
        assertEquals(String.format(com.elnonia.core.base.Constants.url_preview, notes.getFileId()),
                shadowOf((android.webkit.WebView) preview.findViewById(R.id.webview))
                        .getLastLoadedUrl());
        preview.finish();
        text.finish();

        // the picture's details
        FilesTest.rowWithText(rv, "rose.jpg").performClick();
        FileDetailsActivity details = AppRunner.until(FileDetailsActivity.class, 2000);
        AppRunner.waitFor(300);
        EditText title = details.findViewById(R.id.et_title);
        assertEquals("rose.jpg", title.getText().toString());

        // rename: edit the title, then OK
        title.requestFocus();
        title.setText("roses.jpg");
        shadowOf(details).clickMenuItem(R.id.actionbar_ok);
        AppRunner.waitFor(300);
        assertEquals("roses.jpg", stored(rose.getFileId()).getName());

        // description
        EditText desc = details.findViewById(R.id.et_adddescri_);
        desc.requestFocus();
        desc.setText("From the south bed");
        shadowOf(details).clickMenuItem(R.id.actionbar_ok);
        AppRunner.waitFor(300);
        assertEquals("From the south bed", stored(rose.getFileId()).getDescription());
        // Checking the title after the description is saved shows that saving one field keeps the
        // earlier rename.
        assertEquals("roses.jpg", title.getText().toString());

        // viewers: erin
        com.elnonia.ui.topic.TopicsTest.chooseMember(details, "erin");
        // The viewing members are compared as lists, so both order and count must match: exactly
        // erin's uid.
        assertEquals(java.util.Arrays.asList(Store.get().userByName("erin").uid),
                java.util.Arrays.asList(stored(rose.getFileId()).getViewingMembers()));

        // a new version of the picture from the album, through the file box upload
        DocumentsTest.pickMore(details, R.id.actionbar_add_picture);
        com.elnonia.ui.uipublic.UploadActivity version =
                AppRunner.until(com.elnonia.ui.uipublic.UploadActivity.class, 2000);
        picture = UploadTest.jpeg(0x33cc66);
        // pickPicture returns the id of the file it uploaded to. This must be rose's own id, so
        // the new version replaces the file's bytes and size instead of adding a second file.
        assertEquals(rose.getFileId(), UploadTest.pickPicture(version, picture));
        assertArrayEquals(picture, Store.get().fileBytes(rose.getFileId()));
        assertEquals(picture.length, stored(rose.getFileId()).getSize());

        // download (storage mounted): the service saves the stand-in's bytes
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(details).clickMenuItem(R.id.actionbar_download);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadFileService.class.getName(), download.getComponent().getClassName());
        // Robolectric only records the started intent, so the service is built and its command is
        // run by hand with start id 1.
        Robolectric.buildService(DownloadFileService.class, download).create().startCommand(0, 1);
        java.io.File saved = new java.io.File(new java.io.File(
                Environment.getExternalStorageDirectory(), "elnonia"), download.getStringExtra("filename"));
        // The service finishes writing on its own schedule, so the loop polls for up to 5 seconds
        // until the file reaches full length. If time runs out, it falls through to the byte
        // comparison. The saved path is the elnonia folder under the external storage root, plus
        // the intent's filename extra.
        long end = System.currentTimeMillis() + 5000;
        while ((!saved.exists() || saved.length() < picture.length)
                && System.currentTimeMillis() < end) {
            AppRunner.waitFor(50);
        }
        assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
        // its notification opens it as a picture
        AppRunner.waitFor(200);
        String type = null;
        for (android.app.Notification shown : shadowOf((android.app.NotificationManager) RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            // Notifications without a contentIntent are skipped, and the last one with an
            // ACTION_VIEW intent decides the type.
            Intent open = shown.contentIntent == null ? null : shadowOf(shown.contentIntent).getSavedIntent();
            if (open != null && Intent.ACTION_VIEW.equals(open.getAction())) {
                type = open.getType();
            }
        }
        assertEquals("image/*", type);

        // the picture opens full size
        details.findViewById(R.id.img_icon).performClick();
        com.elnonia.ui.uipublic.ImageActivity image =
                AppRunner.until(com.elnonia.ui.uipublic.ImageActivity.class, 2000);
        // Either the original title or the renamed one passes.
        assertTrue(AppRunner.visibleTexts(image).contains("rose.jpg")
                || AppRunner.visibleTexts(image).contains("roses.jpg"));
        // its download button (permission granted) starts the service and leaves no spinner up
        image.findViewById(R.id.btn_download).performClick();
        assertEquals(DownloadFileService.class.getName(), shadowOf(RuntimeEnvironment
                .getApplication()).getNextStartedService().getComponent().getClassName());
        // The latest dialog must not be showing once the download service has started.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        image.finish();

        // delete from the "more" menu
        DocumentsTest.pickMore(details, R.id.actionbar_delete);
        assertTrue(details.isFinishing());
        // Deleting closes the details screen and removes the file from the Store, so stored
        // returns null.
        assertNull(stored(rose.getFileId()));
    }

    @Test
    public void twoDownloadsAtOnceEachEndInTheirOwnNotification() throws Exception {
        FilesTest.signInWithProject("Garden");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        android.app.Application app = RuntimeEnvironment.getApplication();
        String[] names = {"rose.jpg", "notes.txt"};
        DownloadFileService service =
                Robolectric.buildService(DownloadFileService.class).create().get();
        for (int i = 0; i < names.length; i++) {
            // For i = 0 and 1 this gives rose.jpg with code 2 and notes.txt with code 1. Each
            // file's bytes are just its name's bytes.
            File file = seedFile(names[i], 2 - i, names[i].getBytes());
            // downloadFileByUrl records a started service intent. The test then hands that intent
            // straight to onStartCommand, with start ids 1 and 2.
            FileUtils.downloadFileByUrl(app,
                    FileUtils.getDownloadUrl(file.getFileId(), file.getProjectId()), names[i]);
            // started one after the other, with no turn of the main loop: the first is unfinished
            service.onStartCommand(shadowOf(app).getNextStartedService(), 0, i + 1);
        }
        android.app.NotificationManager notifications = (android.app.NotificationManager) app
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (String name : names) {
            long end = System.currentTimeMillis() + 5000;
            // Each download's notification id is its file name's hashCode. For each file, the loop
            // polls for up to 5 seconds until that notification has a content intent, which here
            // marks the download as ended.
            while (shadowOf(notifications).getNotification(name.hashCode()).contentIntent == null
                    && System.currentTimeMillis() < end) {
                AppRunner.waitFor(50);
            }
            android.app.Notification shown = shadowOf(notifications).getNotification(name.hashCode());
            // The text must be the fixed prefix followed by this file's name, and the view
            // intent's data must end in that name. Together these show that neither download
            // overwrote the other's notification.
            assertEquals("点击查看：" + name,
                    String.valueOf(shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
            assertEquals(name, shadowOf(shown.contentIntent).getSavedIntent().getData()
                    .getLastPathSegment());
        }
    }
}
