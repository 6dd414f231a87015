package com.elnonia.ui.external;

/**
 * The host of the sign-in and sign-up forms: told once the user is signed in.
 */
public interface OnLoginListener {
    void navigateToMain();
}
