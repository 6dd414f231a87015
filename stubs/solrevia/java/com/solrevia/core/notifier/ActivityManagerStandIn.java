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
 * The activity feed: what users did in projects, recorded by the stand-ins where the store
 * changes ({@link #record}), and read by everyone who sees the project, newest first.
 */
public final class ActivityManagerStandIn {
    public static final String KIND_ACTIVITY = "activity";

    /** Templates of comments by the commented application's type (ApplicationType). */
    private static final String[] COMMENT_TEMPLATES = {"", "task_comment_add", "event_comment_add",
            "file_comment_add", "post_comment_add", "page_comment_add"};
    private static final int[] COMMENT_TYPES = {Action.TYPE_UNKNOWN, Action.TYPE_COMMENT_ON_TASK,
            Action.TYPE_COMMENT_ON_EVENT, Action.TYPE_COMMENT_ON_FILE, Action.TYPE_COMMENT_ON_TOPIC,
            Action.TYPE_COMMENT_ON_DOCUMENT};

    private ActivityManagerStandIn() {
    }

    /**
     * Records that a user acted on an application (task, event, file, topic, document) of a
     * project: the action's type and template, the application and the details shown under it.
     */
    public static void record(String actorUid, int actionType, String template, int appType,
                              String appId, String appName, String projectId, String details) {
        Store store = Store.get();
        synchronized (store) {
            Store.UserRecord actor = store.user(actorUid);
            Action action = new Action(actionType, actorUid, appType, appId, "", projectId,
                    System.currentTimeMillis(), Store.bytes(Store.text(details)), Store.bytes(""),
                    Store.bytes(store.projectName(projectId)), Store.bytes(""),
                    Store.bytes(template));
            store.addItem(KIND_ACTIVITY, new Activity(Store.bytes(Store.text(appName)),
                    Store.bytes(actor == null ? "" : actor.displayName),
                    Store.bytes(actor == null ? Store.DEFAULT_AVATAR : actor.avatarUrl), action));
        }
    }

    /** A comment on an application; comments on other things are not in the feed. */
    public static void recordComment(String actorUid, int appType, String appId, String appName,
                                     String projectId, String text) {
        if (appType > 0 && appType < COMMENT_TEMPLATES.length) {
            record(actorUid, COMMENT_TYPES[appType], COMMENT_TEMPLATES[appType], appType, appId,
                    appName, projectId, text);
        }
    }

    /** A page of the activities in the projects that the user sees; pages count from 1. */
    public static void nativeGetAllActivities(final ActivityManager self, long nativeDirector,
                                              int page, int numPerPage) {
        Store store = Store.get();
        final List<Activity> shown = new ArrayList<>();
        final boolean signedIn;
        boolean more = false;
        synchronized (store) {
            Store.Session session = store.sessionOfManager(nativeDirector);
            signedIn = session != null;
            List<Activity> all = new ArrayList<>();
            for (Store.Item item : store.itemsOfKind(KIND_ACTIVITY)) {
                Activity activity = (Activity) item.value;
                if (signedIn && store.seesProject(session.uid, activity.getAction().getProjectId())) {
                    all.add(activity);
                }
            }
            Collections.reverse(all);
            int from = Math.max(0, (page - 1) * numPerPage);
            int to = Math.min(all.size(), from + Math.max(0, numPerPage));
            if (from < to) {
                shown.addAll(all.subList(from, to));
            }
            more = all.size() > to;
        }
        final boolean hasMore = more;
        Store.reply(() -> {
            if (signedIn) {
                self.onGetAllActivities(true, "", shown.toArray(new Activity[0]), hasMore);
            } else {
                self.onGetAllActivities(false, WebApiError.PERMISSION_DENIED,
                        new Activity[0], false);
            }
        });
    }

    /**
     * Replies with one page (counted from 1) of what the user did, among the activities the
     * signed-in user sees, newest first; hasMore when a later page has some.
     */
    public static void nativeGetUserActivitiesByUid(final ActivityManager self, long nativeDirector,
                                                    String uid, int page, int numPerPage) {
        Store store = Store.get();
        final List<Activity> theirs = new ArrayList<>();
        final boolean ok;
        synchronized (store) {
            Store.Session session = store.sessionOfManager(nativeDirector);
            ok = session != null && uid != null && page >= 1 && numPerPage > 0;
            for (Store.Item item : ok ? store.itemsOfKind(KIND_ACTIVITY) : new ArrayList<Store.Item>()) {
                Activity activity = (Activity) item.value;
                if (uid.equals(activity.getAction().getCreatorUid())
                        && store.seesProject(session.uid, activity.getAction().getProjectId())) {
                    theirs.add(activity);
                }
            }
        }
        Collections.reverse(theirs);
        int from = ok ? Math.min((page - 1) * numPerPage, theirs.size()) : 0;
        int to = ok ? Math.min(from + numPerPage, theirs.size()) : 0;
        final Activity[] activities = theirs.subList(from, to).toArray(new Activity[0]);
        final boolean hasMore = to < theirs.size();
        Store.reply(() -> self.onGetUserActivitiesByUid(ok, ok ? "" : WebApiError.PERMISSION_DENIED,
                activities, hasMore));
    }
}
