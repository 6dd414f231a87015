package com.elnonia.core.utils;

/**
 * Bits of a project's permission mask (the older project objects' "permissions" field) that the
 * older screens test before offering an action.
 */
public class ProjectPermissions {
    public static final int COMMENT = 1;
    public static final int EDIT = 1 << 1;
    public static final int MANAGE_PAGE = 1 << 2;
    public static final int MANAGE_MEMBERS = 1 << 3;
    public static final int PERMISSION_COMMENT = COMMENT;
    public static final int PERMISSION_EDIT = EDIT;
}
