package com.elnonia.data.entity;

/**
 * The title row above a group of a list.
 */
public class GroupHeader {
    public String title;
}
