/*
 * Covers picture uploads. The upload screen asks for either an album pick or a camera capture; the
 * test answers that request with a real JPEG, then checks where the new file record sits and that
 * the stored bytes equal the picture. pickPicture is the shared step that plays the album side and
 * waits until the screen finishes with a file id, and jpeg makes the pictures used here and in
 * FilesGroupLayoutsTest. A separate test feeds a fixed upload reply to FileUpload.parse.
 */
package com.elnonia.ui.file;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.data.entity.FileUpload;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.project.ProjectApplicationActivity;
import com.elnonia.ui.uipublic.UploadActivity;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManager;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        Store.get().addUser("erin", "secret1", "44", "7700900555");
    }

    /**
     * Plays the gallery: answers the upload screen's pick request with a picture, then returns
     * the file id that the upload screen hands back.
     */
    public static String pickPicture(UploadActivity upload, byte[] picture) throws Exception {
        // Takes the next activity started for a result, which must be the album pick, so nothing
        // else may start one from this screen before this call.
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The picture is written to a temporary file so the answer can carry a file Uri to it.
        java.io.File photo = java.io.File.createTempFile("rose", ".jpg");
        Files.write(photo.toPath(), picture);
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // Polls in 100 ms steps for up to 5000 ms until the screen is finishing. The assert after
        // the loop turns a timeout into a failure.
        long end = System.currentTimeMillis() + 5000;
        do {
            AppRunner.waitFor(100);
        } while (!upload.isFinishing() && System.currentTimeMillis() < end);
        assertTrue(upload.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        // The file id comes back as the "fileId" extra of the screen's result intent; a missing
        // one fails here rather than later.
        String fileId = shadowOf(upload).getResultIntent().getStringExtra("fileId");
        assertNotNull(fileId);
        return fileId;
    }

    @Test
    public void picturesFromTheAlbumAndTheCameraAreUploadedToTheProjectAndAFolder()
            throws Exception {
        MainActivity main = FilesTest.signInWithProject("Garden");
        ProjectApplicationActivity files = FilesTest.openFiles(main, FilesTest.sProject);

        FilesTest.pickAdd(files, R.id.actionbar_add_picture);
        UploadActivity upload = AppRunner.until(UploadActivity.class, 2000);
        byte[] picture = jpeg();
        String fileId = pickPicture(upload, picture);

        // the stand-in recorded the file at the project's top, with the picture's bytes
        File file = FileManager.getInstance().fetchFileFromCacheByFileId(fileId);
        assertEquals(FilesTest.sProject.getProjectId(), file.getProjectId());
        assertEquals("", file.getFolderId());
        // The size must equal the picture's byte count, and the stored bytes must match it byte
        // for byte.
        assertEquals(picture.length, file.getSize());
        assertTrue(file.getName().endsWith(".jpg"));
        assertArrayEquals(picture, Store.get().fileBytes(fileId));
        // The record must also appear among the files listed at the project's top.
        assertTrue(Arrays.asList(FileManager.getInstance()
                .fetchRootDirFilesFromCacheByProjectId(FilesTest.sProject.getProjectId()))
                .contains(file));

        // a new picture from the camera into a folder
        FilesTest.pickAdd(files, R.id.actionbar_add_folder);
        FilesTest.typeInDialogAndConfirm("Plans");
        android.support.v7.widget.RecyclerView rv = files.findViewById(R.id.rv);
        FilesTest.rowWithText(rv, "Plans").performClick();
        FolderActivity folder = AppRunner.until(FolderActivity.class, 2000);
        AppRunner.waitFor(200);
        // The camera permission is granted before the entry is picked; the capture request is then
        // expected as the next activity started for a result.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA);
        FilesTest.pickAdd(folder, R.id.actionbar_add_newpicture);
        UploadActivity camera = AppRunner.until(UploadActivity.class, 2000);
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // the camera writes its photo where it is asked to
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = jpeg();
        // The photo is written into the image loader's cache directory under the last path segment
        // of the requested output Uri. The result then reports success with no data intent, so the
        // screen has to find the photo at that location.
        Files.write(new java.io.File(com.nostra13.universalimageloader.utils.StorageUtils
                .getCacheDirectory(camera), output.getLastPathSegment()).toPath(), photo);
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        AppRunner.waitFor(300);
        String photoId = shadowOf(camera).getResultIntent().getStringExtra("fileId");
        File inFolder = FileManager.getInstance().fetchFileFromCacheByFileId(photoId);
        // The folder named on the record must hold exactly this one file.
        assertEquals(Arrays.asList(inFolder), Arrays.asList(FileManager.getInstance()
                .fetchFilesFromCacheByFolderId(FilesTest.sProject.getProjectId(),
                        inFolder.getFolderId())));
        assertArrayEquals(photo, Store.get().fileBytes(photoId));
        folder.finish();

        // a picture for a comment, from the comment bar of the photo's details
        FilesTest.rowWithText(rv, "Plans").performClick();
        folder = AppRunner.until(FolderActivity.class, 2000);
        AppRunner.waitFor(200);
        // The photo is the first item of the folder's list, so item 0 opens its details.
        shadowOf((android.widget.ListView) folder.findViewById(R.id.lv)).performItemClick(0);
        FileDetailsActivity details = AppRunner.until(FileDetailsActivity.class, 2000);
        AppRunner.waitFor(300);
        details.findViewById(R.id.btn_add).performClick();
        UploadActivity forComment = AppRunner.until(UploadActivity.class, 2000);
        // A different colour makes these bytes differ from the two pictures before, so the byte
        // check ties the stored file to this upload.
        byte[] commentPicture = jpeg(0x3366ff);
        String commentFileId = pickPicture(forComment, commentPicture);
        // The upload screen's result is handed back by hand to the details screen's pending
        // request, which is what lets the details screen receive the new file id.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(forComment).getResultIntent());
        AppRunner.waitFor(200);
        assertArrayEquals(commentPicture, Store.get().fileBytes(commentFileId));
        // The comment's picture is recorded under the same project.
        assertEquals(FilesTest.sProject.getProjectId(),
                FileManager.getInstance().fetchFileFromCacheByFileId(commentFileId).getProjectId());
    }

    @Test
    public void theServersExtensionGivesTheFileTypeByTheWholeExtension() {
        // the reply of the file box upload (ProjectDataContext.upload_picture), which the app
        // reads with FileUpload.parse
        String reply = "{\"files\":[{\"fname\":\"main\",\"name\":\"main\",\"size\":\"9\","
                + "\"ext\":\"%s\",\"url\":\"/box/f1\",\"formData\":{\"target\":\"file\","
                + "\"pid\":\"p1\",\"type\":\"file\",\"fid\":\"f1\"}}]}";
        // Only the ext field differs between the two replies; the parsed ext must be 31 for "c"
        // and 0 for an empty ext.
        assertEquals(31, FileUpload.parse(String.format(reply, "c")).ext);
        assertEquals(0, FileUpload.parse(String.format(reply, "")).ext);
    }

    /** A small real JPEG picture. */
    public static byte[] jpeg() throws Exception {
        // The default colour of the one coloured pixel.
        return jpeg(0xff3366);
    }

    /** A small real JPEG picture with one dot of the colour. */
    public static byte[] jpeg(int rgb) throws Exception {
        // An 8 x 6 image that is black except for one pixel at (2, 3), encoded as JPEG through
        // ImageIO.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 6,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(2, 3, rgb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
