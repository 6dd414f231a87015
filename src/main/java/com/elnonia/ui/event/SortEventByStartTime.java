/*
 * Orders Event objects by ascending getStart(), giving 0 for equal starts and subtracting nothing,
 * so no overflow.
 */
package com.elnonia.ui.event;

import com.solrevia.core.calendar.Event;

import java.util.Comparator;

public class SortEventByStartTime implements Comparator<Event> {
    @Override
    public int compare(Event data1, Event data2) {
        return (data1.getStart() > data2.getStart() ? 1 : (data1.getStart() < data2.getStart() ? -1 : 0));
    }
}
