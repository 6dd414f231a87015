/*
 * Orders Eevent entities by ascending getStart(), giving 0 for equal starts and subtracting
 * nothing, so no overflow.
 */
package com.elnonia.ui.event;

import com.elnonia.data.entity.Eevent;

import java.util.Comparator;

public class SortEeventByStartTime implements Comparator<Eevent> {
    @Override
    public int compare(Eevent data1, Eevent data2) {
        return (data1.getStart() > data2.getStart() ? 1 : (data1.getStart() < data2.getStart() ? -1 : 0));
    }
}
