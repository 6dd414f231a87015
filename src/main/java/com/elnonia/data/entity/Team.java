package com.elnonia.data.entity;

/**
 * A team as the older screens list it.
 */
public class Team {
    public String id;
    public String name;
}
