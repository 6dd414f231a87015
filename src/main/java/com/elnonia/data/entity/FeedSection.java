package com.elnonia.data.entity;

/**
 * A date header between feed entries.
 */
public class FeedSection {
    public String dateLabel;
}
