package com.elnonia.data.entity;

/**
 * A header row of the older calendar list; text is null for a plain divider.
 */
public class EventHeader {
    public String text;
}
