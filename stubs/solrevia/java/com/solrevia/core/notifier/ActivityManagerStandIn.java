/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of ActivityManager, bound by com.solrevia.standin.NativeBindings, served from the
 * Store.
 */
package com.solrevia.core.notifier;

import com.solrevia.core.api.WebApiError;
import com.solrevia.core.base.AppType;
import com.solrevia.core.comment.Comment;
import com.solrevia.core.document.Document;
import com.solrevia.core.file.File;
import com.solrevia.core.topic.Topic;
import com.solrevia.standin.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * ActivityManager's natives. The activities of a user are what happened in the projects the user
 * sees, as the store keeps it: topics started, documents made, files uploaded and comments on
 * them, newest first, in pages.
 */
public final class ActivityManagerStandIn {
    private ActivityManagerStandIn() {
    }

    private static Activity activity(String template, int appType, String appId, String appName,
                                     String projectId, String creator, long createdAt,
                                     String details) {
        Store store = Store.get();
        Store.UserRecord user = store.user(creator);
        Action action = new Action(0, creator, appType, appId, "", projectId, createdAt,
                Store.bytes(Store.text(details)), Store.bytes(""),
                Store.bytes(store.projectName(projectId)), Store.bytes(""), Store.bytes(template));
        return new Activity(Store.bytes(Store.text(appName)),
                Store.bytes(user == null ? "" : user.displayName),
                Store.bytes(user == null ? Store.DEFAULT_AVATAR : user.avatarUrl), action);
    }

    private static List<Activity> all(String uid) {
        Store store = Store.get();
        List<Activity> found = new ArrayList<>();
        synchronized (store) {
            for (Store.Item item : store.items(Store.KIND_TOPIC, uid)) {
                Topic t = (Topic) item.value;
                found.add(activity("post_create", AppType.TOPIC, t.getTopicId(), t.getName(),
                        t.getProjectId(), t.getCreator(), t.getCreatedAt(), ""));
            }
            for (Store.Item item : store.items(Store.KIND_DOCUMENT, uid)) {
                Document d = (Document) item.value;
                found.add(activity("page_create", AppType.DOCUMENT, d.getDocumentId(), d.getName(),
                        d.getProjectId(), d.getCreator(), d.getCreatedAt(), ""));
            }
            for (Store.Item item : store.items(Store.KIND_FILE, uid)) {
                File f = (File) item.value;
                if (f.getType() != 1) {
                    found.add(activity("file_upload", AppType.FILE, f.getFileId(), f.getName(),
                            f.getProjectId(), f.getCreator(), f.getCreatedAt(), ""));
                }
            }
            for (Store.Record record : store.records(Store.KIND_COMMENT, null)) {
                Store.CommentRecord c = (Store.CommentRecord) record;
                String kind = c.appType == AppType.TOPIC ? "post" : c.appType == AppType.DOCUMENT
                        ? "page" : c.appType == AppType.FILE ? "file" : c.appType == AppType.TASK
                        ? "task" : c.appType == AppType.EVENT ? "event" : null;
                if (kind != null && c.type == Comment.DEFAULT && store.seesProject(uid, c.projectId)) {
                    found.add(activity(kind + "_comment_add", c.appType, c.appId, "", c.projectId,
                            c.creatorUid, c.createdAt, c.text));
                }
            }
        }
        Collections.sort(found, new Comparator<Activity>() {
            @Override
            public int compare(Activity a, Activity b) {
                return Long.compare(b.getAction().getCreatedAt(), a.getAction().getCreatedAt());
            }
        });
        return found;
    }

    /** Replies with page (from 1) of the user's activities, numPerPage to a page. */
    public static void nativeGetAllActivities(final ActivityManager self, long nativeDirector,
                                              int page, int numPerPage) {
        Store.Session session = Store.get().sessionOfManager(nativeDirector);
        final boolean signedIn = session != null;
        List<Activity> all = signedIn ? all(session.uid) : new ArrayList<Activity>();
        int from = Math.max(0, (page - 1) * numPerPage);
        int to = Math.min(all.size(), from + numPerPage);
        final Activity[] activities = from < to ? all.subList(from, to).toArray(new Activity[0])
                : new Activity[0];
        final boolean hasMore = to < all.size();
        Store.reply(new Runnable() {
            @Override
            public void run() {
                self.onGetAllActivities(signedIn, signedIn ? "" : WebApiError.PERMISSION_DENIED,
                        activities, hasMore);
            }
        });
    }
}
