package com.solrevia.core.calendar;

import com.solrevia.standin.Store;

/** Test setup in the stand-in's store: events of a project, seen by the given users. */
public final class SeedEvents {
    private SeedEvents() {
    }

    public static Event event(String projectId, String name, long startAt, long endAt,
                              String creator, String... uids) {
        Store store = Store.get();
        Event event = new Event(store.newId(), "", Store.bytes(name), Store.bytes(""), 0,
                Store.bytes(""), startAt, endAt, Store.bytes(""), Store.bytes(""), Store.bytes(""),
                true, projectId, false, startAt, creator, startAt, creator, uids, new String[0]);
        store.addItem(Store.KIND_EVENT, event, uids);
        return event;
    }
}
