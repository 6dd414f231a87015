package com.elnonia.ui.external;

/**
 * The host of the login pages: turns the page container to the page of the given state
 * (1 the sign-in form, 2 the sign-up form).
 */
public interface OnPageSwitchListener {
    void slideInPage(int targetPageState);
}
