/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of TopicManager, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.topic;

import com.solrevia.core.api.WebApiError;
import com.solrevia.core.project.ProjectManagerStandIn;
import com.solrevia.standin.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * TopicManager's natives that the project's topic module reaches. Topics are stored
 * {@link Topic} items of kind "topic"; the members of their project see them.
 */
public final class TopicManagerStandIn {
    static final String KIND_TOPIC = "topic";

    private TopicManagerStandIn() {
    }

    private static String uid(long handle) {
        Store.Session session = Store.get().sessionOfManager(handle);
        return session == null ? null : session.uid;
    }

    private static boolean isMember(String uid, String projectId) {
        Store.Item project = ProjectManagerStandIn.item(projectId);
        return uid != null && project != null && project.uids.contains(uid);
    }

    private static List<Topic> topicsOf(String uid, String projectId) {
        List<Topic> topics = new ArrayList<>();
        if (isMember(uid, projectId)) {
            for (Store.Item item : Store.get().itemsOfKind(KIND_TOPIC)) {
                if (((Topic) item.value).getProjectId().equals(projectId)) {
                    topics.add((Topic) item.value);
                }
            }
        }
        return topics;
    }

    public static Topic[] nativeFetchTopicsFromCacheByProjectId(TopicManager self, long handle,
                                                                String projectId) {
        return topicsOf(uid(handle), projectId).toArray(new Topic[0]);
    }

    /** All of the project's topics in one page; there is never more. */
    public static void nativeGetTopics(final TopicManager self, long handle, String projectId,
                                       long toTimeMillis, int numPerPage) {
        String uid = uid(handle);
        final boolean ok = isMember(uid, projectId);
        final Topic[] topics = topicsOf(uid, projectId).toArray(new Topic[0]);
        Store.reply(new Runnable() {
            @Override
            public void run() {
                self.onGetTopics(ok, ok ? "" : WebApiError.PERMISSION_DENIED, topics, false);
            }
        });
    }
}
