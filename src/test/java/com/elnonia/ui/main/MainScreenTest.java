/*
 * Checks the main screen after a new user signs in: three tabbed pages with empty content, and
 * each entry of the toolbar's two submenus opening either a fragment shown over the screen or a
 * separate activity. Overlays are checked and closed with the back key one after another, so every
 * menu pick starts from the bare main screen.
 */
package com.elnonia.ui.main;

import android.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ui.external.settings.SettingsActivity;
import com.elnonia.ui.fragments.AddEventFragment;
import com.elnonia.ui.fragments.AddProjectFragment;
import com.elnonia.ui.fragments.AddTaskFragment;
import com.elnonia.ui.fragments.FeedBackFragment;
import com.elnonia.ui.fragments.UserFragment;
import com.elnonia.ui.uipublic.ProjectsActivity;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        AppState.reset();
        // Each test signs in as this fresh user, who has no projects, tasks or messages, so the
        // pages must show their empty states.
        Store.get().addUser("erin", "secret1", "44", "7700900555");
    }

    @Test
    public void pagesOpenEmptyForNewUserAndMenuEntriesOpenTheirScreens() {
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(200);

        // three pages: dashboard, projects, messages; a new user's lists are empty
        TabLayout tabs = main.findViewById(R.id.indicator);
        assertEquals(3, tabs.getTabCount());
        assertEquals(main.getString(R.string.main_dashboard), tabs.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.main_projects), tabs.getTabAt(1).getText().toString());
        assertEquals(main.getString(R.string.main_inbox), tabs.getTabAt(2).getText().toString());
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Visits every page in turn so all three have been shown before their fragments are looked
        // up.
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            AppRunner.waitFor(100);
        }
        assertTrue(hasFragment(main, DashBoardFragment.class));
        assertTrue(hasFragment(main, ProjectsFragment.class));
        assertTrue(hasFragment(main, MessagesFragment.class));
        // The text is searched among all visible texts of the screen, not only the dashboard's
        // views.
        assertTrue(AppRunner.visibleTexts(main).contains(main.getString(R.string.notask_today)));
        assertTrue(fragment(main, MessagesFragment.class).getView().findViewById(R.id.img_empty).isShown());

        // "+" menu
        openFromMenu(main, R.id.actionbar_add, R.id.actionbar_add_task);
        // Each overlay is closed again by assertOverlay, so the next menu pick is made from the
        // main screen.
        assertOverlay(main, AddTaskFragment.class);
        openFromMenu(main, R.id.actionbar_add, R.id.actionbar_add_event);
        assertOverlay(main, AddEventFragment.class);
        openFromMenu(main, R.id.actionbar_add, R.id.actionbar_add_project);
        assertOverlay(main, AddProjectFragment.class);
        openFromMenu(main, R.id.actionbar_add, R.id.actionbar_add_newpicture);
        // This entry starts an activity instead of an overlay, so until waits up to 2000 ms for
        // it.
        AppRunner.until(ProjectsActivity.class, 2000);

        // "more" menu
        openFromMenu(main, R.id.actionbar_more, R.id.actionbar_me);
        assertOverlay(main, UserFragment.class);
        openFromMenu(main, R.id.actionbar_more, R.id.actionbar_feedback);
        assertOverlay(main, FeedBackFragment.class);
        openFromMenu(main, R.id.actionbar_more, R.id.actionbar_settings);
        AppRunner.until(SettingsActivity.class, 2000);
    }

    /** Opens the submenu of a toolbar item and picks one of its entries. */
    private static void openFromMenu(MainActivity main, int itemId, int entryId) {
        // The submenu has to be opened through its parent item before an entry inside it can be
        // performed; the checks fail early if the item is missing or has no submenu.
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        MenuItem item = menu.findItem(itemId);
        assertNotNull(item);
        menu.performIdentifierAction(itemId, 0);
        assertTrue(item.hasSubMenu());
        item.getSubMenu().performIdentifierAction(entryId, 0);
        AppRunner.waitFor(100);
    }

    /** The form or page shows over the main screen, and the back key closes it. */
    private static void assertOverlay(MainActivity main, Class<? extends Fragment> type) {
        // The container being shown and holding a fragment of the expected type is what makes the
        // fragment an overlay.
        View container = main.findViewById(R.id.layout_container);
        assertTrue(container.isShown());
        Fragment shown = main.getFragmentManager().findFragmentById(R.id.layout_container);
        assertTrue(type.isInstance(shown));
        // Back is sent through the activity's own onKeyDown, and after 600 ms the fragment must no
        // longer be added, proving back removed it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRunner.waitFor(600);
        assertTrue(!shown.isAdded());
    }

    /**
     * Returns the first fragment of the type whether or not it is added, or null when there is
     * none.
     */
    private static Fragment fragment(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Unlike fragment, a match counts only while it is still added.
     */
    private static boolean hasFragment(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return true;
            }
        }
        return false;
    }
}
