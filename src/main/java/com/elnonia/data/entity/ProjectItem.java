package com.elnonia.data.entity;

import java.io.Serializable;

/**
 * A project row of the older lists and the older combined detail screen. permission: the
 * signed-in user's role in it, -1 when the user is not a member; permissions: the permission bits
 * of core.utils.Permissions.
 */
public class ProjectItem implements Serializable {
    public String id;
    public String name;
    public int permission;
    public int permissions;
}
