/*
 * Shared constants for default image names, the avatar and team-logo URL bases, and three avatar
 * sizes of 40, 80 and 160, each double the last. AD inherits them through its superclass.
 */
package com.solrevia.core.base;

public class ElnoniaObject {
    public static final String DEFAULT_AVATAR_URL = "default_avatar.png";
    public static final String DEFAULT_LOGO_URL = "default_logo.png";

    public static final String URL_USER_AVATAR = "https://avatars.example";
    public static final String URL_TEAM_LOGO =
            com.elnonia.core.base.Constants.URL_HOST + "/team-logo";

    public static final int AVATAR_LENGTH_S = 40;
    public static final int AVATAR_LENGTH_M = 80;
    public static final int AVATAR_LENGTH_L = 160;
}
