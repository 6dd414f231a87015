package com.elnonia.data.entity;

/**
 * A project row of the older lists. permission: the signed-in user's role in it, -1 when the user
 * is not a member.
 */
public class ProjectItem {
    public String id;
    public String name;
    public int permission;
}
