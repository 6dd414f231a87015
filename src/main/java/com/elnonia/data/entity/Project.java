package com.elnonia.data.entity;

import java.io.Serializable;

/**
 * A project as the older screens hold it. The permission bits are those of
 * core.utils.ProjectPermissions; screens of different versions read them as permissions or
 * permission.
 */
public class Project implements Serializable {
    public String id;
    public String name;
    public int permissions;
    public int permission;
}
