package com.elnonia.ui.uipublic;

import android.content.Intent;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ui.file.FilesTest;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManagerStandIn;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OldDetailsScreenTest {

    @Before
    public void setUp() {
        AppState.reset();
        Store.get().addUser("erin", "secret1", "44", "7700900555");
    }

    @Test
    public void combinedDetailsOpenedWithIdsShowTheFileAndItsProject() {
        MainActivity main = FilesTest.signInWithProject("Garden");
        String erin = Store.get().userByName("erin").uid;
        String pid = FilesTest.sProject.getProjectId();
        File plan = FileManagerStandIn.addFile(FileManagerStandIn.projectItem(erin, pid), erin,
                "plan.pdf", FileManagerStandIn.extensionOf("plan.pdf"), 2048, "", File.TYPE_FILE,
                "");

        PostOrPageorFileDetailsActivity details = (PostOrPageorFileDetailsActivity) AppRunner.build(
                new Intent(main, PostOrPageorFileDetailsActivity.class).putExtra("type", 2)
                        .putExtra("whichm", 6).putExtra("projectId", pid)
                        .putExtra("fileId", plan.getFileId()));
        AppRunner.waitFor(500);
        List<String> texts = AppRunner.visibleTexts(details);
        assertTrue(texts.toString(), texts.contains("(Garden)"));
        assertTrue(texts.toString(), texts.contains("plan.pdf"));
    }
}
