package com.elnonia.ui.main;

/**
 * The older screens' name for the dashboard ({@link DashBoardFragment}); isReget asks it to load
 * its data again.
 */
public class DashboardFragment extends DashBoardFragment {
    public static boolean isReget;
}
