package com.elnonia.ui.main;

/**
 * The host of the sliding menu: closes the menu once a row was picked.
 */
public interface MenuCallback {
    void closeMenu();
}
