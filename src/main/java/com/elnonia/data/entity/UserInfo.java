package com.elnonia.data.entity;

/**
 * The signed-in user as the older screens show it.
 */
public class UserInfo {
    public String uid;
    public String name;
    public String username;
    public String title;
    public String avatar;
}
