/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of ListManager, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.task;

import com.solrevia.core.api.WebApiError;
import com.solrevia.standin.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * ListManager's natives. The lists of a project are seen by the users who see the project;
 * archived lists are left out of every fetch.
 */
public final class ListManagerStandIn {
    /** Gap between the positions of neighbouring lists, as Constants.posAdd + 1 in the app. */
    static final int POSITION_GAP = 65536;

    private ListManagerStandIn() {
    }

    static List toList(Store.ListRecord record) {
        return new List(record.id, Store.bytes(record.name), record.position, record.projectId, false);
    }

    /** The active lists of a project the user sees, in position order. */
    static java.util.List<Store.ListRecord> activeLists(String uid, String projectId) {
        Store store = Store.get();
        synchronized (store) {
            java.util.List<Store.ListRecord> lists = new ArrayList<>();
            if (!store.seesProject(uid, projectId)) {
                return lists;
            }
            for (Store.Record record : store.records(Store.KIND_LIST, projectId)) {
                if (!((Store.ListRecord) record).archived) {
                    lists.add((Store.ListRecord) record);
                }
            }
            Collections.sort(lists, new Comparator<Store.ListRecord>() {
                @Override
                public int compare(Store.ListRecord a, Store.ListRecord b) {
                    return Integer.compare(a.position, b.position);
                }
            });
            return lists;
        }
    }

    /** A list the user may change: it exists, is active, and its project is the user's. */
    static Store.ListRecord listOf(String uid, String listId, String projectId) {
        Store store = Store.get();
        synchronized (store) {
            Store.ListRecord list = store.record(Store.KIND_LIST, listId);
            if (list == null || list.archived || !store.seesProject(uid, list.projectId)
                    || (projectId != null && !projectId.equals(list.projectId))) {
                return null;
            }
            return list;
        }
    }

    public static void nativeUpdateListInCache(ListManager self, long nativeHandler, String listId,
                                               int position) {
        Store.ListRecord list = listOf(Store.uidOf(nativeHandler), listId, null);
        if (list != null) {
            synchronized (Store.get()) {
                list.position = position;
            }
        }
    }

    public static List[] nativeFetchListsFromCacheByProjectId(ListManager self, long nativeHandler,
                                                              String projectId) {
        java.util.List<Store.ListRecord> records = activeLists(Store.uidOf(nativeHandler),
                projectId);
        List[] lists = new List[records.size()];
        for (int i = 0; i < lists.length; i++) {
            lists[i] = toList(records.get(i));
        }
        return lists;
    }

    public static List nativeFetchListFromCacheByListId(ListManager self, long nativeHandler,
                                                        String listId) {
        Store.ListRecord list = listOf(Store.uidOf(nativeHandler), listId, null);
        return list == null ? null : toList(list);
    }

    public static void nativeGetListsByProjectId(final ListManager self, long nativeHandler,
                                                 String projectId) {
        final boolean ok = Store.get().seesProject(Store.uidOf(nativeHandler), projectId);
        final List[] lists = nativeFetchListsFromCacheByProjectId(self, nativeHandler, projectId);
        Store.reply(() ->
                self.onGetListsByProjectId(ok, ok ? "" : WebApiError.PERMISSION_DENIED, lists));
    }

    /** Position 0 puts the new list after the last one. */
    public static void nativeCreateList(final ListManager self, long nativeHandler, String projectId,
                                        String name, int position) {
        String uid = Store.uidOf(nativeHandler);
        Store store = Store.get();
        List created = null;
        String error = WebApiError.PERMISSION_DENIED;
        synchronized (store) {
            if (name == null || name.trim().isEmpty()) {
                error = WebApiError.INVALID_INPUT;
            } else if (store.seesProject(uid, projectId)) {
                int pos = position;
                if (pos == 0) {
                    java.util.List<Store.ListRecord> lists = activeLists(uid, projectId);
                    pos = lists.isEmpty() ? POSITION_GAP
                            : lists.get(lists.size() - 1).position + POSITION_GAP;
                }
                Store.ListRecord record = new Store.ListRecord(store.newId(), projectId, name, pos);
                store.addRecord(Store.KIND_LIST, record);
                created = toList(record);
            }
        }
        final List list = created;
        final String reason = error;
        Store.reply(() -> self.onCreateList(list != null, list != null ? "" : reason, list));
    }

    public static void nativeRenameList(final ListManager self, long nativeHandler, String listId,
                                        String projectId, String name) {
        Store.ListRecord list = listOf(Store.uidOf(nativeHandler), listId, projectId);
        final boolean ok = list != null && name != null && !name.trim().isEmpty();
        if (ok) {
            synchronized (Store.get()) {
                list.name = name;
            }
        }
        Store.reply(() -> self.onRenameList(ok, ok ? "" : WebApiError.INVALID_INPUT));
    }

    public static void nativeMoveList(final ListManager self, long nativeHandler, String listId,
                                      String projectId, int position) {
        Store.ListRecord list = listOf(Store.uidOf(nativeHandler), listId, projectId);
        final boolean ok = list != null && position > 0;
        if (ok) {
            synchronized (Store.get()) {
                list.position = position;
            }
        }
        Store.reply(() -> self.onMoveList(ok, ok ? "" : WebApiError.INVALID_INPUT));
    }

    /** The list and the tasks in it leave the board; the tasks count as archived. */
    public static void nativeArchiveList(final ListManager self, long nativeHandler, String listId,
                                         String projectId) {
        Store store = Store.get();
        Store.ListRecord list = listOf(Store.uidOf(nativeHandler), listId, projectId);
        final boolean ok = list != null;
        if (ok) {
            synchronized (store) {
                list.archived = true;
                for (Store.Record record : store.records(Store.KIND_TASK, list.projectId)) {
                    Store.TaskRecord task = (Store.TaskRecord) record;
                    if (listId.equals(task.listId) && !task.archived) {
                        task.archived = true;
                        task.archivedAt = System.currentTimeMillis();
                    }
                }
            }
        }
        Store.reply(() -> self.onArchiveList(ok, ok ? "" : WebApiError.NOT_FOUND));
    }

    /** Stores a list of a project (a new or copied project's setup, tests). */
    public static List addList(String projectId, String name, int position) {
        Store store = Store.get();
        synchronized (store) {
            Store.ListRecord list = new Store.ListRecord(store.newId(), projectId, name,
                    (position + 1) * POSITION_GAP);
            store.addRecord(Store.KIND_LIST, list);
            return toList(list);
        }
    }

    /** The active lists of a project, in position order, whoever asks. */
    public static java.util.List<List> listsOfProject(String projectId) {
        java.util.List<Store.ListRecord> records = new ArrayList<>();
        for (Store.Record record : Store.get().records(Store.KIND_LIST, projectId)) {
            if (!((Store.ListRecord) record).archived) {
                records.add((Store.ListRecord) record);
            }
        }
        Collections.sort(records, new Comparator<Store.ListRecord>() {
            @Override
            public int compare(Store.ListRecord a, Store.ListRecord b) {
                return Integer.compare(a.position, b.position);
            }
        });
        java.util.List<List> lists = new ArrayList<>();
        for (Store.ListRecord record : records) {
            lists.add(toList(record));
        }
        return lists;
    }

    /** The stored tasks of a project that are not in its trash. */
    public static java.util.List<Task> tasksOfProject(String projectId) {
        java.util.List<Task> tasks = new ArrayList<>();
        for (Store.Record record : Store.get().records(Store.KIND_TASK, projectId)) {
            tasks.add(TaskManagerStandIn.toTask((Store.TaskRecord) record));
        }
        return tasks;
    }

    /** Copies a project's lists into another, with their open tasks when keepTasks. */
    public static void copyLists(String fromProjectId, String toProjectId, boolean keepTasks) {
        Store store = Store.get();
        synchronized (store) {
            java.util.List<List> lists = listsOfProject(fromProjectId);
            for (int i = 0; i < lists.size(); i++) {
                List list = lists.get(i);
                List copy = addList(toProjectId, list.getListName(), i);
                if (!keepTasks) {
                    continue;
                }
                for (Store.Record record : store.records(Store.KIND_TASK, fromProjectId)) {
                    Store.TaskRecord task = (Store.TaskRecord) record;
                    if (task.listId.equals(list.getListId()) && !task.deleted && !task.archived) {
                        TaskManagerStandIn.addTask(toProjectId, copy.getListId(), task.name,
                                task.createdBy);
                    }
                }
            }
        }
    }
}
