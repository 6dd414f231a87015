/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of SearchEngine, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.search;

import com.solrevia.core.api.WebApiError;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.document.Document;
import com.solrevia.core.file.File;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManagerStandIn;
import com.solrevia.core.topic.Topic;
import com.solrevia.standin.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * SearchEngine's natives. A search finds the stored tasks, files, events, documents and topics of
 * the projects the user is a member of (of one project when a project id is given) whose name
 * holds every word of the query, ignoring case; the words are the tokens sent back.
 */
public final class SearchEngineStandIn {
    private SearchEngineStandIn() {
    }

    public static void nativeGetToSearch(final SearchEngine self, long nativeHandler,
                                         int queryPattern, String projectId, String query) {
        Store store = Store.get();
        final String[] tokens = query == null ? new String[0]
                : query.trim().toLowerCase(Locale.ROOT).split("\\s+");
        final Store.Session session = store.sessionOfManager(nativeHandler);
        final List<Task> tasks = new ArrayList<>();
        final List<File> files = new ArrayList<>();
        final List<Event> events = new ArrayList<>();
        final List<Document> documents = new ArrayList<>();
        final List<Topic> topics = new ArrayList<>();
        if (session != null && tokens.length > 0 && !tokens[0].isEmpty()) {
            synchronized (store) {
                for (Store.Item item : store.itemsOfKind(Store.KIND_TASK)) {
                    Task task = TaskManagerStandIn.toTask((Store.TaskRecord) item.value);
                    if (!task.isDeleted() && found(session.uid, projectId, task.getProjectId(),
                            task.getTaskName(), tokens)) {
                        tasks.add(task);
                    }
                }
                for (Store.Item item : store.itemsOfKind(Store.KIND_EVENT)) {
                    Event event = (Event) item.value;
                    if (found(session.uid, projectId, event.getProjectId(), event.getName(), tokens)) {
                        events.add(event);
                    }
                }
                for (Store.Item item : store.itemsOfKind(Store.KIND_FILE)) {
                    File file = (File) item.value;
                    if (found(session.uid, projectId, file.getProjectId(), file.getName(), tokens)) {
                        files.add(file);
                    }
                }
                for (Store.Item item : store.itemsOfKind(Store.KIND_DOCUMENT)) {
                    Document document = (Document) item.value;
                    if (found(session.uid, projectId, document.getProjectId(), document.getName(),
                            tokens)) {
                        documents.add(document);
                    }
                }
                for (Store.Item item : store.itemsOfKind(Store.KIND_TOPIC)) {
                    Topic topic = (Topic) item.value;
                    if (found(session.uid, projectId, topic.getProjectId(), topic.getName(), tokens)) {
                        topics.add(topic);
                    }
                }
            }
        }
        Store.reply(() -> {
            if (session == null) {
                self.getSearchResults(false, WebApiError.PERMISSION_DENIED, new Task[0],
                        new File[0], new Event[0], new Document[0], new Topic[0], new String[0]);
            } else {
                self.getSearchResults(true, "", tasks.toArray(new Task[0]),
                        files.toArray(new File[0]), events.toArray(new Event[0]),
                        documents.toArray(new Document[0]), topics.toArray(new Topic[0]),
                        tokens);
            }
        });
    }

    /**
     * Finds the user whose mobile number was typed (with or without the country prefix, "+" and
     * spaces ignored); replies with null when nobody has it.
     */
    public static void nativeSearchUser(final SearchEngine self, long nativeHandler, String query) {
        Store store = Store.get();
        final Store.Session session = store.sessionOfManager(nativeHandler);
        String digits = query == null ? "" : query.replaceAll("[\\s+]", "");
        Store.UserRecord found = null;
        synchronized (store) {
            for (Store.UserRecord user : store.users()) {
                if (session != null && !user.phoneNumber.isEmpty() && (digits.equals(user.phoneNumber)
                        || digits.equals(user.prefix + user.phoneNumber))) {
                    found = user;
                }
            }
        }
        final com.solrevia.core.user.User user = found == null ? null
                : com.solrevia.core.user.UserManagerStandIn.user(found);
        Store.reply(() -> self.onSearchUser(session != null,
                session != null ? "" : WebApiError.PERMISSION_DENIED, user));
    }

    /** True when the user is in the object's project (the one asked for, if any) and all match. */
    private static boolean found(String uid, String onlyProjectId, String projectId, String name,
                                 String[] tokens) {
        if (projectId == null || name == null
                || (onlyProjectId != null && !onlyProjectId.isEmpty() && !onlyProjectId.equals(projectId))) {
            return false;
        }
        if (!Store.get().seesProject(uid, projectId)) {
            return false;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        for (String token : tokens) {
            if (!lower.contains(token)) {
                return false;
            }
        }
        return true;
    }
}
