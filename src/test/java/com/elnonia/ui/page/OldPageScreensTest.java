/*
 * A Robolectric test drives the page details screen. erin signs in with a project through the
 * FilesTest helper, a document is seeded in that project, and the screen is built directly from an
 * intent that carries a type, the project id and the page id. The test checks that the page's
 * title and body are shown and that the action bar elevation equals the dimension resource. It
 * then sends a comment and expects it shown and stored once, and finally expects the "more"
 * submenu's delete entry to finish the screen and leave erin with no documents.
 */
package com.elnonia.ui.page;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ui.file.FilesTest;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.core.base.AppType;
import com.solrevia.core.comment.CommentManagerStandIn;
import com.solrevia.core.document.Document;
import com.solrevia.core.document.DocumentManagerStandIn;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OldPageScreensTest {

    @Before
    public void setUp() {
        AppState.reset();
        Store.get().addUser("erin", "secret1", "44", "7700900555");
    }

    @Test
    public void pageDetailsShowsThePageAndSendsAComment() {
        MainActivity main = FilesTest.signInWithProject("Garden");
        String pid = FilesTest.sProject.getProjectId();
        // erin creates the document with a title, a body and an empty last argument; its id
        // becomes the page id below.
        Document plan = DocumentManagerStandIn.addDocument(pid,
                Store.get().userByName("erin").uid, "Planting plan", "Roses first.", "");

        // The screen is built straight from the intent, so no list screen has to be opened first.
        PageDetailsActivity details = (PageDetailsActivity) AppRunner.build(
                new Intent(main, PageDetailsActivity.class).putExtra("type", 0)
                        .putExtra("projectId", pid).putExtra("pageId", plan.getDocumentId()));
        AppRunner.waitFor(500);
        List<String> texts = AppRunner.visibleTexts(details);
        assertTrue(texts.toString(), texts.contains("Planting plan"));
        assertTrue(texts.toString(), texts.contains("Roses first."));
        // The delta of 0f requires the elevation to equal the dimension exactly.
        assertEquals(details.getResources().getDimension(R.dimen.popwindow_elevation),
                details.getSupportActionBar().getElevation(), 0f);

        ((EditText) details.findViewById(R.id.edit_comment)).setText("Tulips too");
        details.findViewById(R.id.send_comment).performClick();
        AppRunner.waitFor(500);
        assertTrue(AppRunner.visibleTexts(details).contains("Tulips too"));
        // The sent comment must be visible on screen and be the only comment stored against the
        // document.
        assertEquals(1, CommentManagerStandIn.count(AppType.DOCUMENT, plan.getDocumentId()));

        // "more" > delete, which the project's permissions offer
        Menu menu = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu();
        MenuItem more = menu.findItem(R.id.more);
        assertTrue(more.isVisible());
        // The submenu is filled by calling onPrepareSubMenu by hand, since the test opens no real
        // popup before it performs the delete item.
        MenuItemCompat.getActionProvider(more).onPrepareSubMenu(more.getSubMenu());
        menu.performIdentifierAction(R.id.more, 0);
        more.getSubMenu().performIdentifierAction(R.id.delete_page, 0);
        AppRunner.waitFor(500);
        assertTrue(details.isFinishing());
        // After the delete, the store must hold no document items for erin.
        assertTrue(Store.get().items(Store.KIND_DOCUMENT, Store.get().userByName("erin").uid)
                .isEmpty());
    }
}
