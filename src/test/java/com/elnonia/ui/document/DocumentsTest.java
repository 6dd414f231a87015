/*
 * Drives the project document screens under Robolectric for one signed-in user. The test stores a
 * page and a sub-page through DocumentManagerStandIn, opens the project module, and checks the
 * list and the markdown shown as HTML. It then sets the viewers, opens the sub-page and deletes
 * from the overflow menu. openModule and pickMore are public and static, so other test classes can
 * call them. documentStored reads the shared Store directly to confirm what a deletion removed.
 */
package com.elnonia.ui.document;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ListView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ui.file.FilesTest;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.project.ProjectApplicationActivity;
import com.solrevia.core.document.Document;
import com.solrevia.core.document.DocumentManagerStandIn;
import com.solrevia.core.project.Project;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    @Before
    public void setUp() {
        // The reset has to come before the user is added, or it would clear that user too.
        AppState.reset();
        Store.get().addUser("erin", "secret1", "44", "7700900555");
    }

    /**
     * Builds the module screen straight from an intent that carries the project's id and name and
     * the module type, without navigating there from the main screen. main only serves as the
     * intent's context. The 300 ms wait lets the screen load its rows before the caller inspects
     * them.
     */
    public static ProjectApplicationActivity openModule(MainActivity main, Project project, int type) {
        Intent intent = new Intent(main, ProjectApplicationActivity.class)
                .putExtra("projectId", project.getProjectId())
                .putExtra("projectName", project.getName())
                .putExtra("applicationType", type);
        ProjectApplicationActivity module = (ProjectApplicationActivity) AppRunner.build(intent);
        AppRunner.waitFor(300);
        return module;
    }

    /**
     * Picks one entry of the toolbar's overflow item. The visibility check first makes sure the
     * item is offered at all. The action provider's onPrepareSubMenu is called by hand so the
     * submenu holds its entries when performIdentifierAction looks the entry up. The wait gives
     * the chosen action time to run.
     */
    public static void pickMore(android.app.Activity activity, int entryId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        MenuItem more = menu.findItem(R.id.actionbar_more);
        assertTrue(more.isVisible());
        MenuItemCompat.getActionProvider(more).onPrepareSubMenu(more.getSubMenu());
        menu.performIdentifierAction(R.id.actionbar_more, 0);
        more.getSubMenu().performIdentifierAction(entryId, 0);
        AppRunner.waitFor(300);
    }

    /**
     * Scans every document item the Store holds for the test user and matches on document id.
     * After a deletion, false means the record is gone from the store and not only from the
     * screen.
     */
    private static boolean documentStored(String documentId) {
        for (Store.Item item : Store.get().items(Store.KIND_DOCUMENT,
                Store.get().userByName("erin").uid)) {
            if (((Document) item.value).getDocumentId().equals(documentId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void documentsListViewSubPageAndDelete() {
        MainActivity main = FilesTest.signInWithProject("Garden");
        String erin = Store.get().userByName("erin").uid;
        // The project is read from FilesTest.sProject after signing in, so both documents below
        // belong to the project the module shows.
        String pid = FilesTest.sProject.getProjectId();
        Document plan = DocumentManagerStandIn.addDocument(pid, erin, "Planting plan",
                "# Beds\n\n* roses\n* tulips", "");
        // The second document passes the first one's id as its last argument, which makes it the
        // first's sub-page, as the later steps show.
        Document south = DocumentManagerStandIn.addDocument(pid, erin, "South bed", "Sunny.",
                plan.getDocumentId());

        ProjectApplicationActivity docs = openModule(main, FilesTest.sProject, 5);
        ListView lv = docs.findViewById(R.id.lv);
        // Only one row exists although two documents do. The sub-page's title is still among the
        // visible texts, so it is shown under its parent row rather than as a row of its own.
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(AppRunner.visibleTexts(docs).contains("Planting plan"));
        assertTrue(AppRunner.visibleTexts(docs).contains("South bed"));

        // view: the markdown shows as HTML
        shadowOf(lv).performItemClick(0);
        // The item click starts the details screen. AppRunner.until waits up to 2000 ms for it,
        // and the extra wait lets it render.
        DocumentDetailsActivity details = AppRunner.until(DocumentDetailsActivity.class, 2000);
        AppRunner.waitFor(300);
        assertTrue(AppRunner.visibleTexts(details).contains("Planting plan"));
        WebView content = details.findViewById(R.id.et_adddescri_);
        // The details hand their HTML to the WebView through loadDataWithBaseURL, so the text is
        // read from the shadow's last such call. The line "# Beds" must come out as an h1, and
        // each "* " line as a list item.
        String html = shadowOf(content).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>Beds</h1>"));
        assertTrue(html, html.contains("<li>roses</li>"));

        // viewers: erin
        com.elnonia.ui.topic.TopicsTest.chooseMember(details, "erin");
        // Choosing the member must reach the document manager's cache. The two sides are compared
        // as lists, so both the count and the uid must match.
        assertEquals(java.util.Arrays.asList(Store.get().userByName("erin").uid),
                java.util.Arrays.asList(com.solrevia.core.document.DocumentManager.getInstance()
                        .fetchDocumentFromCacheByDocumentId(plan.getDocumentId())
                        .getViewingMembers()));

        // its sub-page opens its own details
        FilesTest.rowWithText((android.view.ViewGroup) details.findViewById(R.id.subpage_layout),
                "South bed").performClick();
        DocumentDetailsActivity sub = AppRunner.until(DocumentDetailsActivity.class, 2000);
        AppRunner.waitFor(300);
        assertTrue(AppRunner.visibleTexts(sub).contains("South bed"));
        sub.finish();

        // delete from the "more" menu: the page and its sub-page go
        pickMore(details, R.id.actionbar_delete);
        // Deleting the parent finishes its screen and removes both records from the store, the
        // sub-page included.
        assertTrue(details.isFinishing());
        assertFalse(documentStored(plan.getDocumentId()));
        assertFalse(documentStored(south.getDocumentId()));
    }
}
