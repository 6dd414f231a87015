/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of EventManager, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.calendar;

import com.solrevia.core.api.WebApiError;
import com.solrevia.standin.Store;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * EventManager's natives. "My" events are the stored events the signed-in user sees.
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
            Store.Session session = store.sessionOfManager(nativeHandler);
            for (Store.Item item : store.items(Store.KIND_EVENT,
                    session == null ? null : session.uid)) {
                Event event = (Event) item.value;
                if (!event.isDeleted() && event.getStart() <= endAt && event.getEnd() >= startAt) {
                    found.add(event);
                }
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
        Store.reply(new Runnable() {
            @Override
            public void run() {
                if (session == null) {
                    self.onGetMyTodayEvents(false, WebApiError.PERMISSION_DENIED, new Event[0]);
                } else {
                    self.onGetMyTodayEvents(true, "", today);
                }
            }
        });
    }
}
