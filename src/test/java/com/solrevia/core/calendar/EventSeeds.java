package com.solrevia.core.calendar;

import com.solrevia.standin.Store;

/**
 * Test set-up: an event in the stand-in's store, created by the first user and attended by all
 * the given users.
 */
public final class EventSeeds {
    private EventSeeds() {
    }

    public static Event addEvent(String projectId, String name, long start, long end, int repeat,
                                 String... uids) {
        Store store = Store.get();
        long now = System.currentTimeMillis();
        Event event = new Event(store.newId(), "", Store.bytes(name), Store.bytes(""), repeat,
                Store.bytes(""), start, end, Store.bytes("#FFFFFF"), Store.bytes("#2196F3"),
                Store.bytes("#2196F3"), true, projectId, false, now, uids[0], now, uids[0], uids,
                new String[0]);
        store.addItem(Store.KIND_EVENT, event, uids);
        return event;
    }
}
