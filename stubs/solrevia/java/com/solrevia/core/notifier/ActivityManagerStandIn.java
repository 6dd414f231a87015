/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of ActivityManager, bound by com.solrevia.standin.NativeBindings, served from the
 * Store.
 */
package com.solrevia.core.notifier;

import com.solrevia.core.api.WebApiError;
import com.solrevia.standin.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ActivityManager's natives (those the app calls so far: a user's activities). An activity is an
 * action done in a project, stored as an item seen by the project's members at that time.
 */
public final class ActivityManagerStandIn {
    public static final String KIND_ACTIVITY = "activity";

    private ActivityManagerStandIn() {
    }

    /**
     * What the server logs when a user acts in a project (the sender is the actor); template names
     * the action as the app's ActivityActionUtil reads it ("task_create", ...).
     */
    public static Activity addActivity(String actorUid, int actionType, String template,
                                       int appType, String appId, String appName,
                                       String projectId, String details) {
        Store store = Store.get();
        synchronized (store) {
            Store.UserRecord actor = store.user(actorUid);
            Action action = new Action(actionType, actorUid, appType, appId, "", projectId,
                    System.currentTimeMillis(), Store.bytes(Store.text(details)), Store.bytes(""),
                    Store.bytes(store.projectName(projectId)), Store.bytes(""),
                    Store.bytes(template));
            Activity activity = new Activity(Store.bytes(Store.text(appName)),
                    Store.bytes(actor == null ? "" : actor.displayName),
                    Store.bytes(actor == null ? Store.DEFAULT_AVATAR : actor.avatarUrl), action);
            store.addItem(KIND_ACTIVITY, activity,
                    store.projectUids(projectId).toArray(new String[0]));
            return activity;
        }
    }

    /**
     * Replies with one page (counted from 1) of what the user did, among the activities the
     * signed-in user sees, newest first; hasMore when a later page has some.
     */
    public static void nativeGetUserActivitiesByUid(final ActivityManager self, long nativeDirector,
                                                    String uid, int page, int numPerPage) {
        Store store = Store.get();
        Store.Session session = store.sessionOfManager(nativeDirector);
        final boolean ok = session != null && uid != null && page >= 1 && numPerPage > 0;
        List<Activity> theirs = new ArrayList<>();
        if (ok) {
            for (Store.Item item : store.items(KIND_ACTIVITY, session.uid)) {
                Activity activity = (Activity) item.value;
                if (uid.equals(activity.getAction().getCreatorUid())) {
                    theirs.add(activity);
                }
            }
            Collections.reverse(theirs);
        }
        int from = ok ? Math.min((page - 1) * numPerPage, theirs.size()) : 0;
        int to = ok ? Math.min(from + numPerPage, theirs.size()) : 0;
        final Activity[] activities = theirs.subList(from, to).toArray(new Activity[0]);
        final boolean hasMore = to < theirs.size();
        Store.reply(new Runnable() {
            @Override
            public void run() {
                self.onGetUserActivitiesByUid(ok, ok ? "" : WebApiError.PERMISSION_DENIED,
                        activities, hasMore);
            }
        });
    }
}
