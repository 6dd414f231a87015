package com.elnonia.data.entity;

/**
 * An event as the older calendar lists it. startTime and endTime are in seconds; oneDay is false
 * for an event that ends after the day it starts on.
 */
public class Event {
    public String id;
    public String projectId;
    public String name;
    public String color;
    public long startTime;
    public long endTime;
    public boolean oneDay = true;
}
