/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of CheckItemManager, bound by com.solrevia.standin.NativeBindings, served from the
 * Store.
 */
package com.solrevia.core.task;

import com.solrevia.core.api.WebApiError;
import com.solrevia.standin.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * CheckItemManager's natives. A task's check items are seen by the users who see the task; the
 * task's counts are read from them.
 */
public final class CheckItemManagerStandIn {
    private CheckItemManagerStandIn() {
    }

    /** The check items of a task, in position order. */
    static CheckItem[] checkItems(String taskId) {
        Store store = Store.get();
        java.util.List<Store.CheckItemRecord> records = new ArrayList<>();
        synchronized (store) {
            for (Store.Record record : store.records(Store.KIND_CHECK_ITEM, null)) {
                if (((Store.CheckItemRecord) record).taskId.equals(taskId)) {
                    records.add((Store.CheckItemRecord) record);
                }
            }
            Collections.sort(records, new Comparator<Store.CheckItemRecord>() {
                @Override
                public int compare(Store.CheckItemRecord a, Store.CheckItemRecord b) {
                    return Integer.compare(a.position, b.position);
                }
            });
            CheckItem[] items = new CheckItem[records.size()];
            for (int i = 0; i < items.length; i++) {
                Store.CheckItemRecord r = records.get(i);
                items[i] = new CheckItem(r.id, Store.bytes(r.name), r.taskId, r.position, r.checked);
            }
            return items;
        }
    }

    /** The check item if the user sees its task (in the task and project given, when given). */
    private static Store.CheckItemRecord itemOf(long nativeHandler, String checkItemId,
                                                String taskId, String projectId) {
        Store store = Store.get();
        synchronized (store) {
            Store.CheckItemRecord item = store.record(Store.KIND_CHECK_ITEM, checkItemId);
            if (item == null || (taskId != null && !taskId.equals(item.taskId))) {
                return null;
            }
            Store.TaskRecord task = TaskManagerStandIn.taskOf(Store.uidOf(nativeHandler),
                    item.taskId, projectId);
            return task == null || task.deleted ? null : item;
        }
    }

    public static boolean nativeUpdateCheckItemChecked(CheckItemManager self, long nativeHandler,
                                                       String checkItemId, boolean checked) {
        Store.CheckItemRecord item = itemOf(nativeHandler, checkItemId, null, null);
        if (item == null) {
            return false;
        }
        synchronized (Store.get()) {
            item.checked = checked;
        }
        return true;
    }

    public static CheckItem[] nativeFetchCheckItemsFromCacheByTaskId(CheckItemManager self,
                                                                     long nativeHandler, String taskId) {
        Store.TaskRecord task = TaskManagerStandIn.taskOf(Store.uidOf(nativeHandler),
                taskId, null);
        return task == null ? new CheckItem[0] : checkItems(taskId);
    }

    public static void nativeMarkCheckItemAsChecked(final CheckItemManager self, long nativeHandler,
                                                    boolean isComplete, String checkitemId,
                                                    String taskId, String projectId) {
        Store.CheckItemRecord item = itemOf(nativeHandler, checkitemId, taskId, projectId);
        final boolean ok = item != null;
        if (ok) {
            synchronized (Store.get()) {
                item.checked = isComplete;
            }
        }
        Store.reply(() -> self.onMarkCheckItemAsChecked(ok, ok ? "" : WebApiError.NOT_FOUND));
    }

    public static void nativeEditCheckItem(final CheckItemManager self, long nativeHandler,
                                           String checkitemId, String taskId, String projectId,
                                           String name) {
        final Store.CheckItemRecord item = itemOf(nativeHandler, checkitemId, taskId, projectId);
        final boolean ok = item != null && name != null && !name.trim().isEmpty();
        if (ok) {
            synchronized (Store.get()) {
                item.name = name.trim();
            }
        }
        Store.reply(() ->
                self.onEditCheckItem(ok, ok ? "" : WebApiError.INVALID_INPUT, ok ? new CheckItem(item.id,
                        Store.bytes(item.name), item.taskId, item.position, item.checked) : null));
    }

    public static void nativeCreateCheckItem(final CheckItemManager self, long nativeHandler,
                                             String checkItemName, int pos, String taskId,
                                             String projectId) {
        Store store = Store.get();
        CheckItem created = null;
        synchronized (store) {
            Store.TaskRecord task = TaskManagerStandIn.taskOf(Store.uidOf(nativeHandler),
                    taskId, projectId);
            if (task != null && !task.deleted && checkItemName != null
                    && !checkItemName.trim().isEmpty()) {
                Store.CheckItemRecord item = new Store.CheckItemRecord(store.newId(),
                        task.projectId, taskId, checkItemName.trim(), pos);
                store.addRecord(Store.KIND_CHECK_ITEM, item);
                created = new CheckItem(item.id, Store.bytes(item.name), taskId, pos, false);
            }
        }
        final CheckItem item = created;
        Store.reply(() ->
                self.onCreateCheckItem(item != null, item != null ? "" : WebApiError.INVALID_INPUT, item));
    }

    public static void nativeDeleteCheckItem(final CheckItemManager self, long nativeHandler,
                                             String checkitemId, String taskId, String projectId) {
        Store.CheckItemRecord item = itemOf(nativeHandler, checkitemId, taskId, projectId);
        final boolean ok = item != null && Store.get().removeRecord(Store.KIND_CHECK_ITEM, checkitemId);
        Store.reply(() -> self.onDeleteCheckItem(ok, ok ? "" : WebApiError.NOT_FOUND));
    }
}
