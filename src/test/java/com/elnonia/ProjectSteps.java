package com.elnonia;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elnonia.ui.fragments.UserFragment;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.main.ProjectsFragment;
import com.elnonia.ui.project.ProjectApplicationActivity;
import com.elnonia.ui.project.ProjectInfoActivity;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.elnonia.ui.team.TeamActivity;

import org.robolectric.fakes.RoboMenuItem;

/** Steps a person takes to reach a project's or a team's screens from the app's start. */
public final class ProjectSteps {
    private ProjectSteps() {
    }

    /** Signs in, opens the projects page and taps the project: its board opens. */
    public static ProjectTaskBoardActivity openBoard(String username, String password,
                                                     String projectName) {
        return openBoard(AppState.signInFromLauncher(username, password), projectName);
    }

    /** From the main screen: the projects page, then a tap on the project's row. */
    public static ProjectTaskBoardActivity openBoard(MainActivity main, String projectName) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        AppRunner.waitFor(300);
        View projects = null;
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof ProjectsFragment) {
                projects = fragment.getView();
            }
        }
        ViewFinder.clickable(ViewFinder.withText(projects, projectName)).performClick();
        ProjectTaskBoardActivity board = AppRunner.until(ProjectTaskBoardActivity.class, 3000);
        AppRunner.waitFor(300);
        return board;
    }

    /** Opens the project's board as {@link #openBoard} does, then its settings: the info screen. */
    public static ProjectInfoActivity openInfo(String username, String password,
                                               String projectName) {
        ProjectTaskBoardActivity board = openBoard(username, password, projectName);
        board.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_settings));
        ProjectInfoActivity info = AppRunner.until(ProjectInfoActivity.class, 2000);
        AppRunner.waitFor(200);
        return info;
    }

    /** Taps "Members" on the project's info screen: the members module opens. */
    public static ProjectApplicationActivity openMembers(ProjectInfoActivity info) {
        ViewFinder.clickable(ViewFinder.withText(info.getWindow().getDecorView(), "Members"))
                .performClick();
        ProjectApplicationActivity members = AppRunner.until(ProjectApplicationActivity.class, 2000);
        AppRunner.waitFor(300);
        return members;
    }

    /** Opens "me" from the main screen's menu and returns that page's view. */
    public static View myPage(MainActivity main) {
        main.onClickSubMenu(R.id.actionbar_me);
        AppRunner.waitFor(300);
        View me = null;
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof UserFragment) {
                me = fragment.getView();
            }
        }
        return me;
    }

    /** Taps one of my teams on my page: the team's screen opens. */
    public static TeamActivity openTeam(View myPage, String teamName) {
        ViewFinder.clickable(ViewFinder.withText(myPage, teamName)).performClick();
        TeamActivity team = AppRunner.until(TeamActivity.class, 2000);
        AppRunner.waitFor(300);
        return team;
    }
}
