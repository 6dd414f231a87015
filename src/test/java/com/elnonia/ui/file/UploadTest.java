package com.elnonia.ui.file;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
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
    public void setUp() {
        AppState.reset();
        Store.get().addUser("erin", "secret1", "44", "7700900555");
    }

    /**
     * Plays the gallery: answers the upload screen's pick request with a picture, then returns
     * the file id that the upload screen hands back.
     */
    public static String pickPicture(UploadActivity upload, byte[] picture) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        java.io.File photo = java.io.File.createTempFile("rose", ".jpg");
        Files.write(photo.toPath(), picture);
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        AppRunner.waitFor(300);
        assertTrue(upload.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        String fileId = shadowOf(upload).getResultIntent().getStringExtra("fileId");
        assertNotNull(fileId);
        return fileId;
    }

    @Test
    public void pictureFromTheAlbumIsUploadedToTheProjectFiles() throws Exception {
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
        assertEquals(picture.length, file.getSize());
        assertTrue(file.getName().endsWith(".jpg"));
        assertArrayEquals(picture, Store.get().fileBytes(fileId));
        assertTrue(Arrays.asList(FileManager.getInstance()
                .fetchRootDirFilesFromCacheByProjectId(FilesTest.sProject.getProjectId()))
                .contains(file));
    }

    /** A small real JPEG picture. */
    public static byte[] jpeg() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 6,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(2, 3, 0xff3366);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
