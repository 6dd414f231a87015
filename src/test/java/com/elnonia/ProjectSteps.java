package com.elnonia;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.main.ProjectsFragment;
import com.elnonia.ui.task.ProjectTaskBoardActivity;

/** Steps a person takes to reach a project's screens from the app's start. */
public final class ProjectSteps {
    private ProjectSteps() {
    }

    /** Signs in, opens the projects page and taps the project: its board opens. */
    public static ProjectTaskBoardActivity openBoard(String username, String password,
                                                     String projectName) {
        MainActivity main = AppState.signInFromLauncher(username, password);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        AppRunner.waitFor(300);
        View projects = null;
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof ProjectsFragment) {
                projects = fragment.getView();
            }
        }
        ViewFinder.clickable(ViewFinder.withText(projects, projectName)).performClick();
        ProjectTaskBoardActivity board = AppRunner.until(ProjectTaskBoardActivity.class, 2000);
        AppRunner.waitFor(300);
        return board;
    }
}
