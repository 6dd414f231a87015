/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of TopicManager, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.topic;

import com.solrevia.core.api.WebApiError;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManagerStandIn;
import com.solrevia.standin.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * TopicManager's natives. Topics are items of the store seen by the members of their project;
 * a topic's attachments are the files uploaded to it, newest topics first.
 */
public final class TopicManagerStandIn {
    private TopicManagerStandIn() {
    }

    private static Store.Item topicItem(String uid, String topicId) {
        return Store.get().itemById(Store.KIND_TOPIC, uid, topicId, Topic::getTopicId);
    }

    /** A copy of the topic with other fields; null keeps a field. */
    private static Topic copy(Topic t, String name, String content, String[] viewers,
                              String[] attachments, String by) {
        String text = content == null ? t.getContent() : content;
        String[] files = attachments == null ? t.getAttachments() : attachments;
        return new Topic(t.getTopicId(), Store.bytes(name == null ? t.getName() : name),
                Store.bytes(text), Store.bytes(summary(text)), files, t.getNumComments(),
                files.length, t.getProjectId(), false,
                by == null ? t.getLastUpdatedAt() : System.currentTimeMillis(),
                by == null ? t.getLastUpdatedBy() : by, t.getCreatedAt(), t.getCreator(),
                viewers == null ? t.getViewingMembers() : viewers, t.getLastReplyAt());
    }

    private static String summary(String content) {
        return content.length() > 80 ? content.substring(0, 80) : content;
    }

    /** The topic as the cache shows it: its attachments are the files uploaded to it. */
    private static Topic current(String uid, Topic topic) {
        List<String> ids = Arrays.asList(FileManagerStandIn.attachmentIds(topic.getTopicId()));
        if (Arrays.asList(topic.getAttachments()).equals(ids)) {
            return topic;
        }
        return copy(topic, null, null, null, ids.toArray(new String[0]), null);
    }

    /** A topic in the project's trash is found too, marked deleted, until it is destroyed. */
    public static Topic nativeFetchTopicFromCacheByTopicId(TopicManager self, long nativeHandler,
                                                           String topicId) {
        String uid = Store.uidOf(nativeHandler);
        Store.Item item = topicItem(uid, topicId);
        Topic t = item != null ? null : com.solrevia.core.project.ProjectManagerStandIn
                .trashedValue(Store.KIND_TOPIC, uid, topicId, Topic::getTopicId);
        return item != null ? current(uid, (Topic) item.value) : t == null ? null
                : new Topic(t.getTopicId(), Store.bytes(t.getName()), Store.bytes(t.getContent()),
                Store.bytes(t.getSummary()), t.getAttachments(), t.getNumComments(),
                t.getNumAttachments(), t.getProjectId(), true, t.getLastUpdatedAt(),
                t.getLastUpdatedBy(), t.getCreatedAt(), t.getCreator(), t.getViewingMembers(),
                t.getLastReplyAt());
    }

    /** The project's topics, newest first. */
    public static Topic[] nativeFetchTopicsFromCacheByProjectId(TopicManager self,
                                                                long nativeHandler,
                                                                String projectId) {
        String uid = Store.uidOf(nativeHandler);
        List<Topic> found = new ArrayList<>();
        for (Store.Item item : Store.get().items(Store.KIND_TOPIC, uid)) {
            Topic topic = (Topic) item.value;
            if (topic.getProjectId().equals(projectId)) {
                found.add(0, current(uid, topic));
            }
        }
        return found.toArray(new Topic[0]);
    }

    /** Replies with the project's topics created before toTimeMillis (0: all), a page at most. */
    public static void nativeGetTopics(final TopicManager self, long nativeHandler,
                                       String projectId, long toTimeMillis, int numPerPage) {
        String uid = Store.uidOf(nativeHandler);
        final boolean known = FileManagerStandIn.projectItem(uid, projectId) != null;
        final List<Topic> page = new ArrayList<>();
        boolean more = false;
        for (Topic topic : nativeFetchTopicsFromCacheByProjectId(self, nativeHandler, projectId)) {
            if (toTimeMillis > 0 && topic.getCreatedAt() >= toTimeMillis) {
                continue;
            }
            if (page.size() == numPerPage) {
                more = true;
                break;
            }
            page.add(topic);
        }
        final boolean hasMore = more;
        Store.reply(() -> self.onGetTopics(known, known ? "" : WebApiError.NOT_FOUND,
                page.toArray(new Topic[0]), hasMore));
    }

    public static void nativeCreateTopic(final TopicManager self, long nativeHandler,
                                         String projectId, String topicName, String topicContent,
                                         String[] viewingmembers) {
        Store store = Store.get();
        Topic created = null;
        synchronized (store) {
            String uid = Store.uidOf(nativeHandler);
            Store.Item project = FileManagerStandIn.projectItem(uid, projectId);
            if (project != null && topicName != null && !topicName.trim().isEmpty()) {
                long now = System.currentTimeMillis();
                String content = Store.text(topicContent);
                created = new Topic(store.newId(), Store.bytes(topicName), Store.bytes(content),
                        Store.bytes(summary(content)), new String[0], 0, 0, projectId, false, now,
                        uid, now, uid, viewingmembers, now);
                store.addItem(Store.KIND_TOPIC, created, project.uids.toArray(new String[0]));
                com.solrevia.core.notifier.ActivityManagerStandIn.record(uid,
                        com.solrevia.core.notifier.Action.TYPE_NEW_TOPIC, "post_create", 4,
                        created.getTopicId(), topicName, projectId, topicName);
            }
        }
        final Topic topic = created;
        Store.reply(() ->
                self.onCreateTopic(topic != null, topic != null ? "" : WebApiError.INVALID_INPUT,
                        topic));
    }

    public static void nativeGetTopicByTopicId(final TopicManager self, long nativeHandler,
                                               String topicId, String projectId) {
        Topic found = nativeFetchTopicFromCacheByTopicId(self, nativeHandler, topicId);
        final Topic topic = found == null || !found.getProjectId().equals(projectId) ? null : found;
        Store.reply(() ->
                self.onGetTopicByTopicId(topic != null, topic != null ? "" : WebApiError.NOT_FOUND,
                        topic));
    }

    public static void nativeEditTopicByTopicId(final TopicManager self, long nativeHandler,
                                                String topicId, String projectId, String title,
                                                String content) {
        Store store = Store.get();
        Topic result = null;
        synchronized (store) {
            String uid = Store.uidOf(nativeHandler);
            Store.Item item = topicItem(uid, topicId);
            if (item != null && title != null && !title.trim().isEmpty()) {
                result = copy((Topic) item.value, title, Store.text(content), null, null, uid);
                store.replaceItem(item, result);
            }
        }
        final Topic edited = result;
        Store.reply(() -> self.onEditTopicByTopicId(edited != null,
                edited != null ? "" : WebApiError.INVALID_INPUT, edited));
    }

    public static void nativeSetViewingMembers(final TopicManager self, long nativeHandler,
                                               String[] uids, String topicId, String projectId) {
        Store store = Store.get();
        final boolean done;
        synchronized (store) {
            String uid = Store.uidOf(nativeHandler);
            Store.Item item = topicItem(uid, topicId);
            done = item != null;
            if (done) {
                store.replaceItem(item, copy((Topic) item.value, null, null, uids, null, uid));
            }
        }
        Store.reply(() -> self.onSetViewingMembers(done, done ? "" : WebApiError.NOT_FOUND));
    }

    /** Moves the topic to the project's trash; the files attached to it go for good. */
    public static void nativeRemoveTopicByTopicId(final TopicManager self, long nativeHandler,
                                                  String topicId, String projectId) {
        Store store = Store.get();
        final boolean removed;
        synchronized (store) {
            String uid = Store.uidOf(nativeHandler);
            Store.Item item = topicItem(uid, topicId);
            removed = item != null && ((Topic) item.value).getProjectId().equals(projectId);
            if (removed) {
                for (Store.Item file : store.items(Store.KIND_FILE, uid)) {
                    if (((File) file.value).getAppId().equals(topicId)) {
                        store.removeItem(file);
                    }
                }
                com.solrevia.core.project.ProjectManagerStandIn.recycle(
                        com.solrevia.core.project.RecycledItem.TOPIC, topicId, projectId,
                        ((Topic) item.value).getName(), item, uid);
            }
        }
        Store.reply(() ->
                self.onRemoveTopicByTopicId(removed, removed ? "" : WebApiError.NOT_FOUND));
    }

    /** Copies a project's topics into another project, as new topics by the user copying it. */
    public static void copyTopics(String fromProjectId, String toProjectId, String uid) {
        Store store = Store.get();
        synchronized (store) {
            for (Store.Item item : store.itemsOfKind(Store.KIND_TOPIC)) {
                Topic t = (Topic) item.value;
                if (t.getProjectId().equals(fromProjectId)) {
                    long now = System.currentTimeMillis();
                    store.addItem(Store.KIND_TOPIC, new Topic(store.newId(),
                            Store.bytes(t.getName()), Store.bytes(t.getContent()),
                            Store.bytes(t.getSummary()), new String[0], 0, 0, toProjectId, false,
                            now, uid, now, uid, new String[0], now),
                            store.projectUids(toProjectId).toArray(new String[0]));
                }
            }
        }
    }

    /** Takes a file off the topic: the file goes (one already in the trash is off already). */
    public static void nativeDetachAttachment(final TopicManager self, long nativeHandler,
                                              String fileId, String topicId, String projectId) {
        final boolean detached = FileManagerStandIn.detach(Store.uidOf(nativeHandler), fileId, topicId);
        Store.reply(() -> self.onDetachAttachment(detached, detached ? "" : WebApiError.NOT_FOUND));
    }
}
