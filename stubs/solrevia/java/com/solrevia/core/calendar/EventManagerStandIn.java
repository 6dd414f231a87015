/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of EventManager, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.calendar;

import com.solrevia.core.api.WebApiError;
import com.solrevia.standin.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * EventManager's natives. "My" events are the stored events the signed-in user sees: those that
 * the user created or attends. The store keeps one Event per event as created (a repeating event
 * once, with its first start); fetches over a time span hand out its occurrences in that span.
 * An occurrence of a repeating event has the id "<event id>_<start>" and the event's id as its
 * recurrence id; a one-off event keeps its id and has an empty recurrence id.
 */
public final class EventManagerStandIn {
    private EventManagerStandIn() {
    }

    /** The user's events that overlap the span from startAt to endAt (both included). */
    public static Event[] nativeFetchMyEventsFromCacheThroughTime(EventManager self,
                                                                  long nativeHandler, long startAt,
                                                                  long endAt) {
        Store store = Store.get();
        List<Event> found = new ArrayList<>();
        synchronized (store) {
            String uid = Store.uidOf(nativeHandler);
            for (Store.Item item : store.items(Store.KIND_EVENT, uid)) {
                found.addAll(occurrences(store, item, uid, startAt, endAt));
            }
        }
        return found.toArray(new Event[0]);
    }

    /**
     * Replies with the user's events that overlap today (local time); fails when the manager's
     * director is not signed in.
     */
    public static void nativeGetMyTodayEvents(final EventManager self, long nativeHandler) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        long end = day.getTimeInMillis();

        final Store.Session session = Store.get().sessionOfManager(nativeHandler);
        final Event[] today = nativeFetchMyEventsFromCacheThroughTime(self, nativeHandler, start,
                end - 1);
        Store.reply(() -> {
            if (session == null) {
                self.onGetMyTodayEvents(false, WebApiError.PERMISSION_DENIED, new Event[0]);
            } else {
                self.onGetMyTodayEvents(true, "", today);
            }
        });
    }

    /** Starts of occurrences deleted one by one, per event id, for the store they belong to. */
    private static final Map<String, Set<Long>> sSkipped = new HashMap<>();
    /** First start from which a repeating event no longer occurs, per event id. */
    private static final Map<String, Long> sUntil = new HashMap<>();
    private static Store sSeen;

    /** Forgets the deletions of an earlier store (a reset). Call holding the store's lock. */
    private static void follow(Store store) {
        if (sSeen != store) {
            sSeen = store;
            sSkipped.clear();
            sUntil.clear();
        }
    }

    /** The id of the stored event that an event or occurrence id names. */
    private static String seriesId(String eventId) {
        if (eventId == null) {
            return null;
        }
        int cut = eventId.indexOf('_');
        return cut < 0 ? eventId : eventId.substring(0, cut);
    }

    /** The start that an occurrence id names, or null for a plain event id. */
    private static Long occurrenceStart(String eventId) {
        int cut = eventId == null ? -1 : eventId.indexOf('_');
        if (cut < 0) {
            return null;
        }
        try {
            return Long.parseLong(eventId.substring(cut + 1));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The stored event with this id that the user sees, or null. */
    private static Store.Item find(Store store, String uid, String eventId) {
        return store.itemById(Store.KIND_EVENT, uid, seriesId(eventId), Event::getEventId);
    }

    /** The start of the k-th occurrence of a repeating event (k = 0 is the first). */
    private static long nthStart(Event event, int k) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(event.getStart());
        switch (event.getRepeated()) {
            case Event.REPEAT_DAY:
                cal.add(Calendar.DAY_OF_MONTH, k);
                break;
            case Event.REPEAT_WEEK:
                cal.add(Calendar.DAY_OF_MONTH, 7 * k);
                break;
            case Event.REPEAT_MONTH:
                cal.add(Calendar.MONTH, k);
                break;
            case Event.REPEAT_YEAR:
                cal.add(Calendar.YEAR, k);
                break;
            default:
                return k == 0 ? event.getStart() : Long.MAX_VALUE;
        }
        return cal.getTimeInMillis();
    }

    /** True when the repeating event occurs at this start (a start its rule gives, not deleted). */
    private static boolean occursAt(Event event, long start) {
        Set<Long> skipped = sSkipped.get(event.getEventId());
        Long until = sUntil.get(event.getEventId());
        if ((skipped != null && skipped.contains(start)) || (until != null && start >= until)) {
            return false;
        }
        for (int k = 0; ; k++) {
            long at = nthStart(event, k);
            if (at >= start) {
                return at == start;
            }
        }
    }

    /** One occurrence of an event as the given user sees it. */
    private static Event occurrence(Event event, String uid, long start, boolean deleted) {
        boolean repeating = event.getRepeated() != Event.REPEAT_NONE;
        String id = repeating ? event.getEventId() + "_" + start : event.getEventId();
        String rid = repeating ? event.getEventId() : "";
        String[] members = event.getViewingMembers();
        return new Event(id, rid, Store.bytes(event.getName()), Store.bytes(event.getDescription()),
                event.getRepeated(), Store.bytes(event.getLocation()), start,
                start + (event.getEnd() - event.getStart()), Store.bytes(event.getTextColor()),
                Store.bytes(event.getBorderColor()), Store.bytes(event.getBackgroundColor()),
                uid != null && Arrays.asList(members).contains(uid), event.getProjectId(),
                deleted || event.isDeleted(), event.getLastUpdatedAt(), event.getLastUpdatedBy(),
                event.getCreatedAt(), event.getCreator(), members.clone(),
                com.solrevia.core.file.FileManagerStandIn.attachmentIds(id));
    }

    /**
     * The occurrences of a stored event that overlap the span from startAt to endAt (both
     * included), its repeat rule expanded; none once it is deleted. Call holding the store's lock.
     */
    private static List<Event> occurrences(Store store, Store.Item item, String uid, long startAt,
                                           long endAt) {
        follow(store);
        Event event = (Event) item.value;
        List<Event> found = new ArrayList<>();
        if (event.isDeleted()) {
            return found;
        }
        long length = event.getEnd() - event.getStart();
        for (int k = 0; ; k++) {
            long start = nthStart(event, k);
            if (start > endAt) {
                break;
            }
            if (start + length >= startAt && occursAt(event, start)) {
                found.add(occurrence(event, uid, start, false));
            }
        }
        return found;
    }

    /**
     * The event or occurrence that an id names, as the user sees it (a deleted one from the
     * project's trash until destroyed); null when there is none.
     */
    private static Event lookUp(Store store, String uid, String eventId) {
        follow(store);
        Store.Item item = find(store, uid, eventId);
        Event event = item != null ? (Event) item.value : com.solrevia.core.project
                .ProjectManagerStandIn.trashedValue(Store.KIND_EVENT, uid, seriesId(eventId),
                        Event::getEventId);
        if (event == null) {
            return null;
        }
        Long start = occurrenceStart(eventId);
        if (start == null || event.getRepeated() == Event.REPEAT_NONE) {
            return occurrence(event, uid, event.getStart(), false);
        }
        return occurrence(event, uid, start, !occursAt(event, start));
    }

    /** The events the user sees that overlap the span, occurrences of repeating ones included. */
    public static Event[] nativeFetchEventsFromCacheThroughTime(EventManager self,
                                                                long nativeHandler, long startAt,
                                                                long endAt) {
        return nativeFetchMyEventsFromCacheThroughTime(self, nativeHandler, startAt, endAt);
    }

    public static Event nativeFetchEventFromCacheByEventId(EventManager self, long nativeHandler,
                                                           String eventId) {
        Store store = Store.get();
        synchronized (store) {
            return lookUp(store, Store.uidOf(nativeHandler), eventId);
        }
    }

    /** Replies with the user's events in the span; fails when not signed in. */
    public static void nativeGetEventsFromTime(final EventManager self, long nativeHandler,
                                               long from, long to) {
        final String uid = Store.uidOf(nativeHandler);
        final Event[] events = nativeFetchMyEventsFromCacheThroughTime(self, nativeHandler, from, to);
        Store.reply(() -> {
            if (uid == null) {
                self.onGetMyEventsFromTime(false, WebApiError.PERMISSION_DENIED, new Event[0]);
            } else {
                self.onGetMyEventsFromTime(true, "", events);
            }
        });
    }

    /** Replies with the event or occurrence; fails when the user does not see it. */
    public static void nativeGetEventById(final EventManager self, long nativeHandler,
                                          String eventId, String projectId) {
        final Event event = nativeFetchEventFromCacheByEventId(self, nativeHandler, eventId);
        Store.reply(() -> {
            if (event == null) {
                self.onGetEventById(false, WebApiError.NOT_FOUND, null);
            } else {
                self.onGetEventById(true, "", event);
            }
        });
    }

    /**
     * Creates an event in a project of the user; the creator and the attendees see it. Refused
     * without a name, with an end before the start, an unknown repeat rule, or a project the user
     * has no role in. Replies with the event (its first occurrence when it repeats).
     */
    public static void nativeAddEvent(final EventManager self, long nativeHandler,
                                      String projectId, String name, String location,
                                      String[] viewingMembers, long startAt, long endAt,
                                      int repeated) {
        Store store = Store.get();
        Event created = null;
        String error = WebApiError.PERMISSION_DENIED;
        synchronized (store) {
            String uid = Store.uidOf(nativeHandler);
            if (uid != null && projectId != null
                    && store.grantOf(uid, Store.TARGET_PROJECT, projectId) != null) {
                error = WebApiError.INVALID_INPUT;
                if (name != null && !name.trim().isEmpty() && endAt >= startAt
                        && repeated >= Event.REPEAT_NONE && repeated <= Event.REPEAT_YEAR) {
                    Set<String> members = new HashSet<>();
                    for (String member : viewingMembers) {
                        if (store.user(member) != null) {
                            members.add(member);
                        }
                    }
                    long now = System.currentTimeMillis();
                    Event event = new Event(store.newId(), "", Store.bytes(name), Store.bytes(""),
                            repeated, Store.bytes(location), startAt, endAt,
                            Store.bytes("#FFFFFF"), Store.bytes("#2196F3"), Store.bytes("#2196F3"),
                            false, projectId, false, now, uid, now, uid,
                            members.toArray(new String[0]), new String[0]);
                    members.add(uid);
                    store.addItem(Store.KIND_EVENT, event, members.toArray(new String[0]));
                    com.solrevia.core.notifier.ActivityManagerStandIn.record(uid,
                            com.solrevia.core.notifier.Action.TYPE_NEW_EVENT, "event_create", 2,
                            event.getEventId(), name, projectId, name);
                    follow(store);
                    created = occurrence(event, uid, startAt, false);
                }
            }
        }
        final Event reply = created;
        final String failure = error;
        Store.reply(() -> {
            if (reply == null) {
                self.onAddEvent(false, failure, null);
            } else {
                self.onAddEvent(true, "", reply);
            }
        });
    }

    /**
     * Edits an event; for an occurrence of a repeating event, the whole event: its times move by
     * as much as the occurrence's did.
     */
    public static void nativeEditEventById(final EventManager self, long nativeHandler,
                                           String eventId, String projectId, String name,
                                           String location, String description, long startAt,
                                           long endAt) {
        Store store = Store.get();
        boolean done = false;
        synchronized (store) {
            String uid = Store.uidOf(nativeHandler);
            Store.Item item = find(store, uid, eventId);
            Event shown = item == null ? null : lookUp(store, uid, eventId);
            if (shown != null && !shown.isDeleted() && name != null && !name.trim().isEmpty()
                    && endAt >= startAt) {
                Event event = (Event) item.value;
                long start = event.getStart() + (startAt - shown.getStart());
                long end = event.getEnd() + (endAt - shown.getEnd());
                store.replaceItem(item, new Event(event.getEventId(), "", Store.bytes(name),
                        Store.bytes(description), event.getRepeated(), Store.bytes(location),
                        start, end, Store.bytes(event.getTextColor()),
                        Store.bytes(event.getBorderColor()), Store.bytes(event.getBackgroundColor()),
                        false, event.getProjectId(), false, System.currentTimeMillis(), uid,
                        event.getCreatedAt(), event.getCreator(), event.getViewingMembers(),
                        event.getAttachments()));
                done = true;
            }
        }
        final boolean success = done;
        Store.reply(() -> self.onEditEventById(success, success ? "" : WebApiError.NOT_FOUND));
    }

    /** A copy of the event marked deleted, or put back, by the user. */
    public static Event marked(Event event, boolean deleted, String uid) {
        return marked(event, deleted, uid, event.getViewingMembers());
    }

    /** A copy of the event changed by the user: marked deleted or not, these attendees. */
    private static Event marked(Event event, boolean deleted, String uid, String[] members) {
        return new Event(event.getEventId(), "", Store.bytes(event.getName()),
                Store.bytes(event.getDescription()), event.getRepeated(),
                Store.bytes(event.getLocation()), event.getStart(), event.getEnd(),
                Store.bytes(event.getTextColor()), Store.bytes(event.getBorderColor()),
                Store.bytes(event.getBackgroundColor()), false, event.getProjectId(),
                deleted, System.currentTimeMillis(), uid, event.getCreatedAt(),
                event.getCreator(), members, event.getAttachments());
    }

    /**
     * Deletes an event: this occurrence only (DELETE_EVENT_TYPE_CURRENT), this and the following
     * ones (FROM_NOW), or the whole event (ALL, and any delete of a one-off event), which goes to
     * the project's trash marked deleted.
     */
    public static void nativeMoveEventToTrash(final EventManager self, long nativeHandler,
                                              String eventId, String projectId, String rid,
                                              long startAt, int type) {
        Store store = Store.get();
        boolean done = false;
        synchronized (store) {
            String uid = Store.uidOf(nativeHandler);
            Store.Item item = find(store, uid, eventId);
            if (item != null && !((Event) item.value).isDeleted()) {
                Event event = (Event) item.value;
                String id = event.getEventId();
                boolean repeating = event.getRepeated() != Event.REPEAT_NONE;
                if (repeating && type == EventManager.DELETE_EVENT_TYPE_CURRENT
                        && occursAt(event, startAt)) {
                    if (!sSkipped.containsKey(id)) {
                        sSkipped.put(id, new HashSet<Long>());
                    }
                    sSkipped.get(id).add(startAt);
                    done = true;
                } else if (repeating && type == EventManager.DELETE_EVENT_TYPE_FROM_NOW
                        && startAt > event.getStart() && occursAt(event, startAt)) {
                    sUntil.put(id, startAt);
                    done = true;
                } else if (!repeating || type == EventManager.DELETE_EVENT_TYPE_ALL
                        || (type == EventManager.DELETE_EVENT_TYPE_FROM_NOW
                        && startAt == event.getStart())) {
                    com.solrevia.core.project.ProjectManagerStandIn.recycle(
                            com.solrevia.core.project.RecycledItem.EVENT, id, event.getProjectId(),
                            event.getName(), store.replaceItem(item, marked(event, true, uid)), uid);
                    done = true;
                }
            }
        }
        final boolean success = done;
        Store.reply(() -> self.onMoveEventToTrash(success, success ? "" : WebApiError.NOT_FOUND));
    }

    /** Takes a file off an event the user sees: the file goes. */
    public static void nativeDetachAttachment(final EventManager self, long nativeHandler,
                                              String fileId, String eventId, String projectId) {
        String uid = Store.uidOf(nativeHandler);
        final boolean detached;
        synchronized (Store.get()) {
            detached = find(Store.get(), uid, eventId) != null
                    && com.solrevia.core.file.FileManagerStandIn.detach(uid, fileId, eventId);
        }
        Store.reply(() -> self.onDetachAttachment(detached, detached ? "" : WebApiError.NOT_FOUND));
    }

    /**
     * Sets who attends an event (users with a role in its project); the creator keeps seeing it.
     */
    public static void nativeSetViewingMembers(final EventManager self, long nativeHandler,
                                               String[] viewingMembers, String eventId,
                                               String projectId) {
        Store store = Store.get();
        boolean done = false;
        synchronized (store) {
            String uid = Store.uidOf(nativeHandler);
            Store.Item item = find(store, uid, eventId);
            if (item != null && !((Event) item.value).isDeleted()) {
                setMembers(store, item, uid, viewingMembers);
                done = true;
            }
        }
        final boolean success = done;
        Store.reply(() -> self.onSetViewingMembers(success, success ? "" : WebApiError.NOT_FOUND));
    }

    /**
     * Adds (or removes) one attendee of an event, for the web API's attendee requests: the user
     * asking must see the event, the attendee must have a role in its project, and the creator
     * stays. Returns false when refused.
     */
    public static boolean changeAttendee(String uid, String eventId, String member, boolean add) {
        Store store = Store.get();
        synchronized (store) {
            Store.Item item = find(store, uid, eventId);
            if (item == null || ((Event) item.value).isDeleted() || member == null) {
                return false;
            }
            Event event = (Event) item.value;
            Set<String> members = new HashSet<>(Arrays.asList(event.getViewingMembers()));
            if (add) {
                members.add(member);
            } else {
                members.remove(member);
            }
            String[] uids = members.toArray(new String[0]);
            if (store.grantOf(member, Store.TARGET_PROJECT, event.getProjectId()) == null) {
                return false;
            }
            setMembers(store, item, uid, uids);
            return true;
        }
    }

    /**
     * Sets who attends a stored event (users with a role in its project); the creator keeps
     * seeing it. Call holding the store's lock.
     */
    private static void setMembers(Store store, Store.Item item, String uid,
                                   String[] viewingMembers) {
        Event event = (Event) item.value;
        Set<String> members = new HashSet<>();
        for (String member : viewingMembers) {
            if (store.grantOf(member, Store.TARGET_PROJECT, event.getProjectId()) != null) {
                members.add(member);
            }
        }
        store.replaceItem(item, marked(event, false, uid, members.toArray(new String[0])));
        item.uids.retainAll(members);
        item.uids.add(event.getCreator());
        item.uids.addAll(members);
    }
}
