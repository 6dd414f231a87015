package com.elnonia.ui.event;

import com.solrevia.core.base.ElnoniaObject;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.task.Task;

import java.util.Comparator;

public class SortEventOrTaskByTime implements Comparator<ElnoniaObject> {
    @Override
    public int compare(ElnoniaObject data1, ElnoniaObject data2) {
        // Events are ordered by start and tasks by due time on one shared timeline; equal times
        // give 0.
        return (getTime(data1) > getTime(data2) ? 1 :
                (getTime(data1) < getTime(data2) ? -1 : 0));
    }

    private long getTime(ElnoniaObject data) {
        // Anything that is not an Event is cast to Task, so any other ElnoniaObject type throws
        // ClassCastException.
        long time = data instanceof Event ? ((Event) data).getStart() : ((Task) data).getDue();
        return time;
    }
}
