package com.elnonia.ui.main;

import android.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.utils.FragmentUtil;
import com.elnonia.ui.external.ExternalActivity;
import com.elnonia.ui.external.SettingNotifyActivity;
import com.solrevia.core.calendar.EventSeeds;
import com.solrevia.core.project.ProjectManagerStandIn;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManagerStandIn;
import com.solrevia.core.user.User;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The older sliding-menu fragments, hosted by the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OldMainFragmentsTest {
    /**
     * uid of erin, added in setUp; the tests pass it as owner or creator when they seed teams,
     * projects and events.
     */
    private String mErin;

    @Before
    public void setUp() {
        // The reset runs before erin is added, so each test starts from an empty store with no
        // session signed in.
        AppState.reset();
        mErin = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
    }

    /**
     * Walks the attached fragments in manager order and returns the first one that is an instance
     * of the type, subclasses included. It throws AssertionError with the type's simple name
     * instead of returning null, so a missing fragment fails the test at the lookup.
     */
    private static <T extends Fragment> T find(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void menuListsTheTeamsAndATeamRowShowsItsProjects() {
        // gina joins the team as a plain member and creates Orchard, where erin is only a guest;
        // Garden is created by erin, so erin has one project of her own and one she was added to.
        String gina = Store.get().addUser("gina", "secret2", "44", "7700900666").uid;
        Team team = TeamManagerStandIn.addTeam("Growers", mErin);
        TeamManagerStandIn.addMember(team.getTeamId(), gina, User.ROLE_MEMBER);
        ProjectManagerStandIn.addProject(team.getTeamId(), "Garden", mErin);
        String orchard = ProjectManagerStandIn.addProject(team.getTeamId(), "Orchard", gina).projectId;
        ProjectManagerStandIn.addMember(orchard, mErin, User.ROLE_GUEST);

        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        // The menu fragment is shown by hand in the main layout container; the 300 ms wait lets
        // the transaction run before getView is read.
        FragmentUtil.showFragmentFromRight(main, main.findViewById(R.id.layout_container), new SlidingMenuFragment());
        AppRunner.waitFor(300);
        View menu = find(main, SlidingMenuFragment.class).getView();
        assertEquals("erin", ((TextView) menu.findViewById(R.id.text_user_name)).getText().toString());
        assertNotNull(ViewFinder.withText(menu, main.getString(R.string.label_all_task)));

        // Tapping the team row must hide the menu and bring up a TeamFragment; the 600 ms wait
        // covers that fragment swap.
        ViewFinder.tapListRow(ViewFinder.withText(menu, "Growers"));
        AppRunner.waitFor(600);
        assertTrue(find(main, SlidingMenuFragment.class).isHidden());
        TeamFragment teamPage = find(main, TeamFragment.class);
        assertEquals(4, main.currentPosition);
        // the list: the projects I have a role in under one header; the grids: managed and joined
        assertEquals(3, teamPage.displayItems.size());
        View page = teamPage.getView();
        assertEquals(1, ((android.widget.GridView) page.findViewById(R.id.grid_user_owned)).getAdapter().getCount());
        assertEquals(1, ((android.widget.GridView) page.findViewById(R.id.grid_user_join)).getAdapter().getCount());
        assertNotNull(ViewFinder.withText(page, "Garden"));
        assertNotNull(ViewFinder.withText(page, "Orchard"));
    }

    @Test
    public void settingsShowTheUserOpenNotificationsAndSignOut() {
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        main.showContent(1004);
        AppRunner.waitFor(300);
        View settings = find(main, SettingFragment.class).getView();
        assertEquals("erin", ((TextView) settings.findViewById(R.id.text_name)).getText().toString());

        // The notifications button opens its own activity; the test finishes that activity at once
        // so the settings fragment is in front again for the logout click.
        settings.findViewById(R.id.button_message).performClick();
        AppRunner.until(SettingNotifyActivity.class, 2000).finish();

        // Sign-out is checked two ways: the external activity must appear within 3000 ms, and the
        // session singleton must report no user signed in.
        settings.findViewById(R.id.button_logout).performClick();
        AppRunner.until(ExternalActivity.class, 3000);
        assertFalse(HbSessionContext.getInstance().isSignedin());
    }

    @Test
    public void calendarListsTodaysEvents() {
        String garden = ProjectManagerStandIn.addProject("-1", "Garden", mErin).projectId;
        long now = System.currentTimeMillis();
        // The event starts at the current time and lasts one hour (60 * 60 * 1000 = 3,600,000 ms),
        // so its start always falls on the day the test runs.
        EventSeeds.addEvent(garden, "Planting", now, now + 60 * 60 * 1000, 0, mErin);

        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        main.showContent(1003);
        AppRunner.waitFor(600);
        EventAllFragment calendar = find(main, EventAllFragment.class);
        ListView events = calendar.getView().findViewById(R.id.events_list);
        // The adapter reports two rows although only one event is seeded; the test pins that count
        // and then finds the event row by its text.
        assertEquals(2, events.getAdapter().getCount());
        assertNotNull(ViewFinder.withText(events, "Planting"));
        // Showing the calendar must also set the activity title to the fragment's title field.
        assertEquals(calendar.title, main.getTitle().toString());
    }
}
