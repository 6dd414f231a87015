/*
 * Checks the files module of a project through the steps a user takes, and holds the helpers the
 * other file tests reuse: signing in with a new project kept in sProject, opening the files
 * module, picking an entry of the toolbar's add menu, answering the latest dialog, and finding a
 * list row by its text. signInWithProject has to run before openFiles or any use of sProject,
 * because it is what sets that static field. setUp resets AppState and adds the user that every
 * helper signs in as.
 */
package com.elnonia.ui.file;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.project.ProjectApplicationActivity;
import com.elnonia.ui.uipublic.DownloadFileService;
import com.elnonia.ui.uipublic.PreviewActivity;
import com.solrevia.core.file.FileManagerStandIn;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.Seed;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    @Before
    public void setUp() {
        AppState.reset();
        Store.get().addUser("erin", "secret1", "44", "7700900555");
    }

    /**
     * Signs in from the launcher, then seeds a project of the user's (projects are made on other
     * screens) that the main screen has not listed yet.
     */
    public static MainActivity signInWithProject(String name) {
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(200);
        // sProject is static and read by other test classes; each call overwrites it, so it holds
        // the latest project made.
        sProject = Seed.addProject(name, Store.get().userByName("erin").uid);
        return main;
    }

    /**
     * Null until signInWithProject runs, and then the project from its latest call.
     */
    public static Project sProject;

    /** The project's files module, as the project's info screen opens it. */
    static ProjectApplicationActivity openFiles(MainActivity main, Project project) {
        // Passes module 3 to DocumentsTest.openModule; every test here reaches the files list
        // through this helper.
        return com.elnonia.ui.document.DocumentsTest.openModule(main, project, 3);
    }

    /** Picks an entry of the toolbar's add menu, as a person opening its submenu does. */
    static void pickAdd(android.app.Activity activity, int entryId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        // Preparing the menu by hand brings the add item's visibility up to date before it is
        // asserted.
        activity.onPrepareOptionsMenu(menu);
        MenuItem add = menu.findItem(R.id.actionbar_add);
        assertTrue(add.isVisible());
        // The item's action provider is asked to fill the submenu, as happens when a person opens
        // it; only then is an entry picked from it.
        MenuItemCompat.getActionProvider(add).onPrepareSubMenu(add.getSubMenu());
        menu.performIdentifierAction(R.id.actionbar_add, 0);
        add.getSubMenu().performIdentifierAction(entryId, 0);
        AppRunner.waitFor(100);
    }

    /**
     * Fills et_title of the most recent dialog and presses its positive button, so it has to
     * follow directly the action that opened the dialog.
     */
    public static void typeInDialogAndConfirm(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(300);
    }

    @Test
    public void filesListNewFolderBrowseAndLongPressMenu() throws Exception {
        MainActivity main = signInWithProject("Garden");
        // a text file uploaded to the project's top earlier
        String erin = Store.get().userByName("erin").uid;
        // The text file is added straight to the project's top with its bytes stored, and only
        // then is the module opened, so the first load lists it.
        com.solrevia.core.file.File notes = FileManagerStandIn.addFile(
                FileManagerStandIn.projectItem(erin, sProject.getProjectId()), erin, "notes.txt", 1,
                5, "", 0, "");
        Store.get().putFileBytes(notes.getFileId(), "seeds".getBytes());
        ProjectApplicationActivity files = openFiles(main, sProject);
        assertTrue(AppRunner.visibleTexts(files).contains("notes.txt"));
        RecyclerView rv = files.findViewById(R.id.rv);

        // new folder at the top
        pickAdd(files, R.id.actionbar_add_folder);
        typeInDialogAndConfirm("Plans");
        // The folder's name is expected on the files screen once the dialog is confirmed.
        assertTrue(AppRunner.visibleTexts(files).contains("Plans"));

        // the folder opens FolderActivity
        rowWithText(rv, "Plans").performClick();
        FolderActivity folder = AppRunner.until(FolderActivity.class, 2000);
        AppRunner.waitFor(200);
        assertTrue(AppRunner.visibleTexts(folder).contains("Plans"));

        // a folder inside it
        pickAdd(folder, R.id.actionbar_add_folder);
        typeInDialogAndConfirm("Roses");
        assertTrue(AppRunner.visibleTexts(folder).contains("Roses"));
        folder.finish();
        // The list must be idle again after the folder screen closes, before its rows are
        // long-pressed.
        AppRunner.idle();

        // long press on the file: preview opens the file box's preview of it
        rowWithText(rv, "notes.txt").performLongClick();
        AlertDialog fileMenu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(fileMenu.findViewById(R.id.tv_preview).isShown());
        fileMenu.findViewById(R.id.tv_preview).performClick();
        PreviewActivity preview = AppRunner.until(PreviewActivity.class, 2000);
        // The web view must have loaded the url_preview pattern with the file's id put in.
        assertEquals(String.format(com.elnonia.core.base.Constants.url_preview, notes.getFileId()),
                shadowOf((android.webkit.WebView) preview.findViewById(R.id.webview)).getLastLoadedUrl());
        preview.finish();
        // download: the storage permission is granted, and the download service is started
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A new long press gives a new dialog, so getLatestDialog on the next line returns this
        // one.
        rowWithText(rv, "notes.txt").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_download).performClick();
        // The download is checked through the started-service intent: its class must be
        // DownloadFileService, and its filename extra must be the file's name.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadFileService.class.getName(), download.getComponent().getClassName());
        assertEquals("notes.txt", download.getStringExtra("filename"));

        // long press on the folder: delete
        rowWithText(rv, "Plans").performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.tv_delete).performClick();
        AppRunner.waitFor(300);
        // The deleted folder's name must be gone from the screen's visible texts.
        assertTrue(!AppRunner.visibleTexts(files).contains("Plans"));
    }

    /** The list row (a direct child of the list) that shows the text. */
    public static View rowWithText(android.view.ViewGroup list, String text) {
        // Only direct children are searched, so in a RecyclerView or ListView only rows that are
        // laid out can be found. findViewsWithText matches text that contains the search ignoring
        // case, so "Plans" would also match a row showing "plans 2". The first matching child is
        // returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            child.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return child;
            }
        }
        // Failing with AssertionError makes a missing row fail the test like any assert.
        throw new AssertionError("no row shows " + text);
    }
}
