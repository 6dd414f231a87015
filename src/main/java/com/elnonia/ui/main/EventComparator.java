package com.elnonia.ui.main;

import com.elnonia.data.entity.Event;

import java.util.Comparator;

/**
 * Orders the events of {@link EventAllFragment} by start, then by end.
 */
public class EventComparator implements Comparator<Object> {

    public EventComparator(EventAllFragment fragment) {
    }

    @Override
    public int compare(Object a, Object b) {
        Event first = (Event) a;
        Event second = (Event) b;
        if (first.startTime != second.startTime) {
            return first.startTime < second.startTime ? -1 : 1;
        }
        return first.endTime < second.endTime ? -1 : first.endTime == second.endTime ? 0 : 1;
    }
}
