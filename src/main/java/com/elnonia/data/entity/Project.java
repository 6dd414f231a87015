package com.elnonia.data.entity;

import java.io.Serializable;

/**
 * A project as the older screens carry and list it. role: the signed-in user's role in it
 * (1 owner, 2 administrator, 3 member or not a member). The permission bits are those of
 * core.utils.ProjectPermissions; screens of different versions read them as permissions or
 * permission.
 */
public class Project implements Serializable {
    public String id;
    public String name;
    public int role;
    public int permissions;
    public int permission;
}
