/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of ListManager, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.task;

import com.solrevia.core.api.WebApiError;
import com.solrevia.core.project.ProjectManagerStandIn;
import com.solrevia.standin.Store;

import java.util.ArrayList;

/**
 * ListManager's natives. A list is a stored {@link List} item; the members of its project see it.
 */
public final class ListManagerStandIn {
    private ListManagerStandIn() {
    }

    /** Stores a list of a project. */
    public static List addList(String projectId, String name, int position) {
        Store store = Store.get();
        synchronized (store) {
            List list = new List(store.newId(), Store.bytes(name), position, projectId, false);
            store.addItem(Store.KIND_LIST, list);
            return list;
        }
    }

    /** The stored lists of a project. */
    public static java.util.List<List> listsOfProject(String projectId) {
        java.util.List<List> lists = new ArrayList<>();
        for (Store.Item item : Store.get().itemsOfKind(Store.KIND_LIST)) {
            if (((List) item.value).getProjectId().equals(projectId)) {
                lists.add((List) item.value);
            }
        }
        return lists;
    }

    /** The stored tasks of a project. */
    public static java.util.List<Task> tasksOfProject(String projectId) {
        java.util.List<Task> tasks = new ArrayList<>();
        for (Store.Item item : Store.get().itemsOfKind(Store.KIND_TASK)) {
            if (((Task) item.value).getProjectId().equals(projectId)) {
                tasks.add((Task) item.value);
            }
        }
        return tasks;
    }

    /** Copies a project's lists into another, with their open tasks when keepTasks. */
    public static void copyLists(String fromProjectId, String toProjectId, boolean keepTasks) {
        Store store = Store.get();
        synchronized (store) {
            for (List list : listsOfProject(fromProjectId)) {
                List copy = addList(toProjectId, list.getListName(), list.getPosition());
                if (!keepTasks) {
                    continue;
                }
                for (Task task : tasksOfProject(fromProjectId)) {
                    if (task.getListId().equals(list.getListId()) && !task.isDeleted()
                            && !task.isArchived()) {
                        TaskManagerStandIn.addTask(toProjectId, copy.getListId(), task.getTaskName(),
                                task.getCreatedBy());
                    }
                }
            }
        }
    }

    /** True when the manager's user is a member of the project. */
    static boolean isMember(long nativeHandler, String projectId) {
        Store store = Store.get();
        synchronized (store) {
            Store.Session session = store.sessionOfManager(nativeHandler);
            Store.Item project = ProjectManagerStandIn.item(projectId);
            return session != null && project != null && project.uids.contains(session.uid);
        }
    }

    /** Empty when the user is not a member of the project. */
    public static List[] nativeFetchListsFromCacheByProjectId(ListManager self, long nativeHandler,
                                                              String projectId) {
        if (!isMember(nativeHandler, projectId)) {
            return new List[0];
        }
        return listsOfProject(projectId).toArray(new List[0]);
    }

    public static void nativeGetListsByProjectId(final ListManager self, long nativeHandler,
                                                 String projectId) {
        final boolean ok = isMember(nativeHandler, projectId);
        final List[] lists = nativeFetchListsFromCacheByProjectId(null, nativeHandler, projectId);
        Store.reply(new Runnable() {
            @Override
            public void run() {
                self.onGetListsByProjectId(ok, ok ? "" : WebApiError.PERMISSION_DENIED, lists);
            }
        });
    }
}
