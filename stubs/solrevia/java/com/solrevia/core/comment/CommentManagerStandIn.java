/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of CommentManager, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.comment;

import com.solrevia.core.api.WebApiError;
import com.solrevia.standin.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * CommentManager's natives. Comments are stored items of kind "comment" that the users of their
 * project see.
 */
public final class CommentManagerStandIn {
    public static final String KIND_COMMENT = "comment";

    private CommentManagerStandIn() {
    }

    /**
     * Replies with the comments on an app item (a task, event, topic ...) of a project; fails when
     * the user has no role in the project.
     */
    public static void nativeGetComments(final CommentManager self, long nativeHandler,
                                         int appType, String appId, String projId) {
        Store store = Store.get();
        final List<Comment> found = new ArrayList<>();
        final boolean allowed;
        synchronized (store) {
            Store.Session session = store.sessionOfManager(nativeHandler);
            allowed = session != null && projId != null
                    && store.grantOf(session.uid, Store.TARGET_PROJECT, projId) != null;
            if (allowed) {
                for (Store.Item item : store.items(KIND_COMMENT, session.uid)) {
                    Comment comment = (Comment) item.value;
                    if (comment.getParentAppType() == appType
                            && comment.getParentAppId().equals(appId)) {
                        found.add(comment);
                    }
                }
            }
        }
        Store.reply(new Runnable() {
            @Override
            public void run() {
                if (allowed) {
                    self.onGetComments(true, "", found.toArray(new Comment[0]));
                } else {
                    self.onGetComments(false, WebApiError.PERMISSION_DENIED, new Comment[0]);
                }
            }
        });
    }
}
