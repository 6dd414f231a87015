package com.elnonia.data.entity;

/**
 * A section title row of the older lists.
 */
public class SectionHeader {
    public String title;
}
