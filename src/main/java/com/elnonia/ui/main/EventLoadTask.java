package com.elnonia.ui.main;

import android.text.TextUtils;

import com.elnonia.data.entity.Event;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.calendar.EventManager;

import java.util.Arrays;
import java.util.List;

/**
 * Loads the events of a time span for {@link EventAllFragment}: execute(projectIds, page, size,
 * from, to), with from and to in milliseconds and projectIds a comma list ("" for every project),
 * asks the server for the signed-in user's events of the span and, from the cache it fills, gives
 * the fragment those that run in the span; page and size are the older API's paging, one page
 * holding the whole span here.
 */
public class EventLoadTask {

    private final EventAllFragment mFragment;

    public EventLoadTask(EventAllFragment fragment, byte unused) {
        mFragment = fragment;
    }

    public void execute(String... params) {
        final List<String> projects = TextUtils.isEmpty(params[0])
                ? null : Arrays.asList(params[0].split(","));
        final long from = Long.parseLong(params[3]);
        final long to = Long.parseLong(params[4]);
        EventManager.getInstance().getEventsFromTime(from, to, new WebApiWithObjectsResponse() {
            @Override
            public void onSuccess(Object[] objects) {
                mFragment.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mFragment.isAdded()) {
                            show(EventManager.getInstance().fetchEventsFromCacheThroughTime(from, to), projects);
                        }
                    }
                });
            }
        });
    }

    private void show(com.solrevia.core.calendar.Event[] cached, List<String> projects) {
        mFragment.items.clear();
        mFragment.rawEvents.clear();
        for (com.solrevia.core.calendar.Event e : cached) {
            if (e.isDeleted() || (projects != null && !projects.contains(e.getProjectId()))) {
                continue;
            }
            Event event = new Event();
            event.id = e.getEventId();
            event.projectId = e.getProjectId();
            event.name = e.getName();
            event.color = e.getBackgroundColor();
            event.startTime = e.getStart() / 1000;
            event.endTime = e.getEnd() / 1000;
            mFragment.rawEvents.add(event);
        }
        mFragment.groupEvents();
    }
}
