package com.elnonia.ui.main;

/**
 * The dashboard under its older name (minimal copy for group G; group C owns this class).
 * isReget asks the dashboard to load its data again.
 */
public class DashboardFragment extends DashBoardFragment {
    public static boolean isReget;
}
