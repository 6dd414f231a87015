/*
 * Seeds a page in a project and opens FeedActivity. It checks that the list shows the page's title
 * and the project name, then clicks the page's entry and checks that PageDetailsActivity shows the
 * page body. The shows helper matches a part against any visible text, since a feed row's text can
 * hold more than the title.
 */
package com.elnonia.ui.feed;

import android.content.Intent;
import android.widget.ListView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ui.file.FilesTest;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.page.PageDetailsActivity;
import com.solrevia.core.document.DocumentManagerStandIn;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldFeedTest {

    @Before
    public void setUp() {
        AppState.reset();
        Store.get().addUser("erin", "secret1", "44", "7700900555");
    }

    /**
     * Returns true at the first text that contains part. An empty list gives false.
     */
    private static boolean shows(List<String> texts, String part) {
        for (String text : texts) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void feedShowsTheProjectsActivitiesAndOpensAPage() {
        MainActivity main = FilesTest.signInWithProject("Garden");
        DocumentManagerStandIn.addDocument(FilesTest.sProject.getProjectId(),
                Store.get().userByName("erin").uid, "Planting plan", "Roses first.", "");

        // FeedActivity is built straight from an intent rather than reached through a menu, and
        // the 500 ms wait lets its feed load.
        FeedActivity feed = (FeedActivity) AppRunner.build(new Intent(main, FeedActivity.class));
        AppRunner.waitFor(500);
        List<String> texts = AppRunner.visibleTexts(feed);
        // The visible texts are passed as the failure message, so a miss shows what was on screen.
        assertTrue(texts.toString(), shows(texts, "Planting plan"));
        assertTrue(texts.toString(), texts.contains("Garden"));

        // row 0 is the date header, row 1 the page's entry
        shadowOf((ListView) feed.findViewById(R.id.list_feeds)).performItemClick(1);
        PageDetailsActivity page = AppRunner.until(PageDetailsActivity.class, 2000);
        AppRunner.waitFor(500);
        assertTrue(AppRunner.visibleTexts(page).contains("Roses first."));
    }
}
