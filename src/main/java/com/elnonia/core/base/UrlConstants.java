package com.elnonia.core.base;

/**
 * Values of the older screens: the file preview address (on the one API base of
 * {@link Constants}), the position gap between neighbouring items, and an animation length.
 */
public class UrlConstants {
    public static final String FILE_PREVIEW_URL = Constants.url_preview;
    public static final int POSITION_STEP = Constants.posAdd;
    public static final long ANIMATION_DURATION = 300;
}
