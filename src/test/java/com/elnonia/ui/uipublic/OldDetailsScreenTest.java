/*
 * Checks that the combined details screen, opened with only a project id and a file id in its
 * intent, finds the file and its project and offers the file's actions. FilesTest's sign-in helper
 * makes the project and leaves it in FilesTest.sProject. The file is added straight to the store,
 * so the screen has to look both up by id.
 */
package com.elnonia.ui.uipublic;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ui.file.FilesTest;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManagerStandIn;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldDetailsScreenTest {

    @Before
    public void setUp() {
        AppState.reset();
        // AppState.reset clears the store, so erin is added after it; the test later reads her uid
        // back by name.
        Store.get().addUser("erin", "secret1", "44", "7700900555");
    }

    @Test
    public void combinedDetailsOpenedWithIdsShowTheFileAndItsProject() {
        MainActivity main = FilesTest.signInWithProject("Garden");
        String erin = Store.get().userByName("erin").uid;
        String pid = FilesTest.sProject.getProjectId();
        // The file belongs to erin in the project, is 2048 bytes long, and takes its extension
        // from its name.
        File plan = FileManagerStandIn.addFile(FileManagerStandIn.projectItem(erin, pid), erin,
                "plan.pdf", FileManagerStandIn.extensionOf("plan.pdf"), 2048, "", File.TYPE_FILE,
                "");

        PostOrPageorFileDetailsActivity details = (PostOrPageorFileDetailsActivity) AppRunner.build(
                new Intent(main, PostOrPageorFileDetailsActivity.class).putExtra("type", 2)
                        .putExtra("whichm", 6).putExtra("projectId", pid)
                        .putExtra("fileId", plan.getFileId()));
        // The wait lets the screen finish loading before its texts are read.
        AppRunner.waitFor(500);
        List<String> texts = AppRunner.visibleTexts(details);
        // Passing the whole list as the message shows every visible text when an assertion fails;
        // the project name is expected in parentheses.
        assertTrue(texts.toString(), texts.contains("(Garden)"));
        assertTrue(texts.toString(), texts.contains("plan.pdf"));

        // the file's actions, in the popup that the details item opens
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_details));
        // The popup is read from the application's shadow as the most recent popup window shown
        // anywhere in the app.
        View actions = shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        assertEquals("Download", ((Button) actions.findViewById(R.oldid.popup_action_3)).getText()
                .toString());
        assertEquals("Preview", ((Button) actions.findViewById(R.oldid.popup_action_2)).getText()
                .toString());
    }
}
