/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of CommentManager, bound by com.solrevia.standin.NativeBindings, served from the
 * Store.
 */
package com.solrevia.core.comment;

import com.solrevia.core.api.WebApiError;
import com.solrevia.core.base.AppType;
import com.solrevia.core.notifier.Action;
import com.solrevia.core.notifier.NotificationCenterStandIn;
import com.solrevia.standin.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * CommentManager's natives. Comments hang on an app (task, event, topic, ...) of a project and
 * are seen by the users who see the project; they come oldest first.
 */
public final class CommentManagerStandIn {
    private CommentManagerStandIn() {
    }

    private static List<Store.CommentRecord> records(int appType, String appId) {
        List<Store.CommentRecord> comments = new ArrayList<>();
        for (Store.Record record : Store.get().records(Store.KIND_COMMENT, null)) {
            Store.CommentRecord comment = (Store.CommentRecord) record;
            if (comment.appType == appType && comment.appId.equals(appId)) {
                comments.add(comment);
            }
        }
        return comments;
    }

    /** How many comments an app has. */
    public static int count(int appType, String appId) {
        synchronized (Store.get()) {
            return records(appType, appId).size();
        }
    }

    private static Comment toComment(Store.CommentRecord r) {
        Store.UserRecord creator = Store.get().user(r.creatorUid);
        return new Comment(r.id, Store.bytes(r.text), r.creatorUid,
                Store.bytes(creator == null ? "" : creator.displayName),
                Store.bytes(creator == null ? Store.DEFAULT_AVATAR : creator.avatarUrl), r.createdAt,
                r.attachments, r.type, r.appId, r.appType, r.projectId);
    }

    /** The comments of an app, oldest first. */
    public static Comment[] comments(int appType, String appId) {
        synchronized (Store.get()) {
            List<Store.CommentRecord> records = records(appType, appId);
            Comment[] comments = new Comment[records.size()];
            for (int i = 0; i < comments.length; i++) {
                comments[i] = toComment(records.get(i));
            }
            return comments;
        }
    }

    public static Comment nativeFetchCommentFromCacheById(CommentManager self, long nativeHandler,
                                                          String commentId) {
        Store store = Store.get();
        synchronized (store) {
            Store.CommentRecord comment = store.record(Store.KIND_COMMENT, commentId);
            return comment == null
                    || !store.seesProject(Store.uidOf(nativeHandler), comment.projectId) ? null
                    : toComment(comment);
        }
    }

    public static void nativeGetComments(final CommentManager self, long nativeHandler, int appType,
                                         String appId, String projId) {
        final boolean ok = Store.get().seesProject(Store.uidOf(nativeHandler), projId);
        final Comment[] comments = ok ? comments(appType, appId) : new Comment[0];
        Store.reply(() ->
                self.onGetComments(ok, ok ? "" : WebApiError.PERMISSION_DENIED, comments));
    }

    /** A comment (of type DEFAULT, a person's) needs text or an attachment. */
    public static void nativePostComment(final CommentManager self, long nativeHandler,
                                         String content, String[] attachedFileIds,
                                         int parentAppType, String parentAppId, String projectId) {
        Store store = Store.get();
        Comment posted = null;
        synchronized (store) {
            String uid = Store.uidOf(nativeHandler);
            boolean empty = (content == null || content.trim().isEmpty()) && attachedFileIds.length == 0;
            if (store.seesProject(uid, projectId) && !empty && parentAppId != null) {
                Store.CommentRecord comment = new Store.CommentRecord(store.newId(), projectId,
                        Store.text(content), uid, attachedFileIds, Comment.DEFAULT, parentAppType,
                        parentAppId);
                store.addRecord(Store.KIND_COMMENT, comment);
                posted = toComment(comment);
                notifyOfComment(uid, comment);
                com.solrevia.core.notifier.ActivityManagerStandIn.recordComment(uid, parentAppType,
                        parentAppId, "", projectId, comment.text);
            }
        }
        final Comment comment = posted;
        Store.reply(() ->
                self.onPostComment(comment != null, comment != null ? "" : WebApiError.INVALID_INPUT,
                        comment));
    }

    /**
     * What the server sends of a comment: project members named after an "@" are mentioned, and
     * a task's other assignees hear of the comment.
     */
    private static void notifyOfComment(String uid, Store.CommentRecord comment) {
        Store store = Store.get();
        Store.TaskRecord task = comment.appType == AppType.TASK
                ? store.<Store.TaskRecord>record(Store.KIND_TASK, comment.appId) : null;
        String appName = task == null ? "" : task.name;
        List<String> mentioned = new ArrayList<>();
        for (String member : store.projectUids(comment.projectId)) {
            Store.UserRecord user = store.user(member);
            if (user != null && comment.text.contains("@" + user.displayName)) {
                mentioned.add(member);
            }
        }
        NotificationCenterStandIn.notifyUsers(uid, Action.TYPE_MENTIONED_AT_COMMENT, comment.appType,
                comment.appId, appName, comment.projectId, comment.text, mentioned);
        if (task != null) {
            List<String> assignees = new ArrayList<>(task.subscribers);
            assignees.removeAll(mentioned);
            NotificationCenterStandIn.notifyUsers(uid, Action.TYPE_COMMENT_ON_TASK, AppType.TASK,
                    task.id, task.name, comment.projectId, comment.text, assignees);
        }
    }
}
