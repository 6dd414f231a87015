/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of CommentManager, bound by com.solrevia.standin.NativeBindings, served from the
 * Store.
 */
package com.solrevia.core.comment;

import com.solrevia.core.api.WebApiError;
import com.solrevia.core.file.FileManagerStandIn;
import com.solrevia.standin.Store;

/**
 * CommentManager's natives that the detail screens of files, documents and topics reach: they
 * hold no comments here (posting comments is another screen's work), so an app of a project that
 * the user sees has none.
 */
public final class CommentManagerStandIn {
    private CommentManagerStandIn() {
    }

    public static void nativeGetComments(final CommentManager self, long nativeHandler, int appType,
                                         String appId, String projId) {
        Store.Session session = Store.get().sessionOfManager(nativeHandler);
        final boolean ok = session != null
                && FileManagerStandIn.projectItem(session.uid, projId) != null;
        Store.reply(new Runnable() {
            @Override
            public void run() {
                self.onGetComments(ok, ok ? "" : WebApiError.PERMISSION_DENIED, new Comment[0]);
            }
        });
    }
}
