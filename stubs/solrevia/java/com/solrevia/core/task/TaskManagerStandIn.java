/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of TaskManager, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.task;

import com.solrevia.core.api.WebApiError;
import com.solrevia.core.base.AppType;
import com.solrevia.core.comment.CommentManagerStandIn;
import com.solrevia.core.project.LabelManagerStandIn;
import com.solrevia.core.project.ProjectManagerStandIn;
import com.solrevia.standin.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * TaskManager's natives. A user sees the tasks of the projects they see; "my" tasks are the tasks
 * assigned to the user (the core's subscribers) that are neither archived nor in the trash.
 */
public final class TaskManagerStandIn {
    private TaskManagerStandIn() {
    }

    /** A fresh core object from the record, with its counts read from the store. */
    public static Task toTask(Store.TaskRecord r) {
        Store store = Store.get();
        synchronized (store) {
            int total = 0;
            int checked = 0;
            for (Store.Record record : store.records(Store.KIND_CHECK_ITEM, r.projectId)) {
                Store.CheckItemRecord item = (Store.CheckItemRecord) record;
                if (item.taskId.equals(r.id)) {
                    total++;
                    if (item.checked) {
                        checked++;
                    }
                }
            }
            int comments = CommentManagerStandIn.count(AppType.TASK, r.id);
            String projectName = store.projectName(r.projectId);
            String[] labels = r.labels.toArray(new String[0]);
            int label = labels.length == 0 ? 0 : LabelManagerStandIn.colorCode(labels[0]);
            String[] attachments = com.solrevia.core.file.FileManagerStandIn.attachmentIds(r.id);
            return new Task(r.id, Store.bytes(r.name), r.projectId, r.listId,
                    Store.bytes(r.description), r.createdBy, Store.bytes(projectName), r.position,
                    r.due, r.createdAt, r.lastUpdatedAt, r.completed, r.deleted, r.archived,
                    r.locked, false, attachments.length, total, checked, comments,
                    r.viewingMembers.toArray(new String[0]), r.subscribers.toArray(new String[0]),
                    attachments, label, labels, Task.PLAN_BOX);
        }
    }

    static Task[] toTasks(java.util.List<Store.TaskRecord> records) {
        Task[] tasks = new Task[records.size()];
        for (int i = 0; i < tasks.length; i++) {
            tasks[i] = toTask(records.get(i));
        }
        return tasks;
    }

    /** The task if the user sees its project (and it is in the project given, when one is). */
    static Store.TaskRecord taskOf(String uid, String taskId, String projectId) {
        Store store = Store.get();
        synchronized (store) {
            Store.TaskRecord task = store.record(Store.KIND_TASK, taskId);
            if (task == null || !store.seesProject(uid, task.projectId)
                    || (projectId != null && !projectId.isEmpty() && !projectId.equals(task.projectId))) {
                return null;
            }
            return task;
        }
    }

    /** The task as taskOf finds it, else the one in the trash of a project the user sees. */
    private static Store.TaskRecord shownTask(String uid, String taskId, String projectId) {
        Store.TaskRecord task = taskOf(uid, taskId, projectId);
        return task != null ? task : ProjectManagerStandIn.<Store.TaskRecord>trashedValue(
                Store.KIND_TASK, uid, taskId, r -> r.id);
    }

    /** Tasks of the user's projects that pass the filter, in position order. */
    private static java.util.List<Store.TaskRecord> tasks(String uid, String projectId, Filter filter) {
        Store store = Store.get();
        synchronized (store) {
            java.util.List<Store.TaskRecord> tasks = new ArrayList<>();
            for (Store.Record record : store.records(Store.KIND_TASK, projectId)) {
                Store.TaskRecord task = (Store.TaskRecord) record;
                if (store.seesProject(uid, task.projectId) && filter.accept(task)) {
                    tasks.add(task);
                }
            }
            Collections.sort(tasks, new Comparator<Store.TaskRecord>() {
                @Override
                public int compare(Store.TaskRecord a, Store.TaskRecord b) {
                    return Integer.compare(a.position, b.position);
                }
            });
            return tasks;
        }
    }

    private interface Filter {
        boolean accept(Store.TaskRecord task);
    }

    private static java.util.List<Store.TaskRecord> myTasks(final String uid) {
        return tasks(uid, null, new Filter() {
            @Override
            public boolean accept(Store.TaskRecord task) {
                return !task.archived && !task.deleted && task.subscribers.contains(uid);
            }
        });
    }

    /** The last active task of a list by position, or null. */
    private static Store.TaskRecord lastOfList(String uid, final String listId) {
        Store.ListRecord list = ListManagerStandIn.listOf(uid, listId, null);
        if (list == null) {
            return null;
        }
        java.util.List<Store.TaskRecord> tasks = tasks(uid, list.projectId, new Filter() {
            @Override
            public boolean accept(Store.TaskRecord task) {
                return listId.equals(task.listId) && !task.archived && !task.deleted;
            }
        });
        return tasks.isEmpty() ? null : tasks.get(tasks.size() - 1);
    }

    private static int bottomPosition(String uid, String listId) {
        Store.TaskRecord last = lastOfList(uid, listId);
        return last == null ? ListManagerStandIn.POSITION_GAP
                : last.position + ListManagerStandIn.POSITION_GAP;
    }

    private static void touch(Store.TaskRecord task) {
        task.lastUpdatedAt = System.currentTimeMillis();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // cache
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static Task[] nativeFetchMyTasksFromCache(TaskManager self, long nativeHandler) {
        return toTasks(myTasks(Store.uidOf(nativeHandler)));
    }

    public static Task nativeFetchTaskFromCacheByTaskId(TaskManager self, long nativeHandler,
                                                        String tid) {
        Store.TaskRecord task = shownTask(Store.uidOf(nativeHandler), tid, null);
        return task == null ? null : toTask(task);
    }

    public static Task[] nativeFetchTasksFromCacheByListId(TaskManager self, long nativeHandler,
                                                           final String listId) {
        String uid = Store.uidOf(nativeHandler);
        Store.ListRecord list = ListManagerStandIn.listOf(uid, listId, null);
        if (list == null) {
            return new Task[0];
        }
        return toTasks(tasks(uid, list.projectId, new Filter() {
            @Override
            public boolean accept(Store.TaskRecord task) {
                return listId.equals(task.listId);
            }
        }));
    }

    public static Task nativeFetchLastTaskOfListByListId(TaskManager self, long nativeHandler,
                                                         String listId) {
        Store.TaskRecord last = lastOfList(Store.uidOf(nativeHandler), listId);
        return last == null ? null : toTask(last);
    }

    public static void nativeUpdateCompleteInCache(TaskManager self, long nativeHandler, String tid,
                                                   boolean complete) {
        Store.TaskRecord task = taskOf(Store.uidOf(nativeHandler), tid, null);
        if (task != null) {
            synchronized (Store.get()) {
                task.completed = complete;
            }
        }
    }

    public static void nativeUpdateMyTaskCompleteInCache(TaskManager self, long nativeHandler,
                                                         String tid, boolean complete) {
        nativeUpdateCompleteInCache(self, nativeHandler, tid, complete);
    }

    public static void nativeUpdateTaskPositionToCache(TaskManager self, long nativeHandler,
                                                       String tid, int position) {
        Store.TaskRecord task = taskOf(Store.uidOf(nativeHandler), tid, null);
        if (task != null) {
            synchronized (Store.get()) {
                task.position = position;
            }
        }
    }

    public static boolean nativeRemoveLabelFromTaskInCache(TaskManager self, long nativeHandler,
                                                           String taskId, String labelId) {
        Store.TaskRecord task = taskOf(Store.uidOf(nativeHandler), taskId, null);
        if (task == null) {
            return false;
        }
        synchronized (Store.get()) {
            return task.labels.remove(labelId);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // requests
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /** Replies with the user's tasks; fails when the manager's director is not signed in. */
    public static void nativeGetDashboardTasks(final TaskManager self, long nativeHandler) {
        final String uid = Store.uidOf(nativeHandler);
        final Task[] tasks = nativeFetchMyTasksFromCache(self, nativeHandler);
        Store.reply(() -> {
            if (uid == null) {
                self.onGetDashboardTasks(false, WebApiError.PERMISSION_DENIED, new Task[0]);
            } else {
                self.onGetDashboardTasks(true, "", tasks);
            }
        });
    }

    public static void nativeGetTasksByProjectId(final TaskManager self, long nativeHandler,
                                                 String projectId) {
        String uid = Store.uidOf(nativeHandler);
        final boolean ok = Store.get().seesProject(uid, projectId);
        final Task[] tasks = toTasks(tasks(uid, projectId, new Filter() {
            @Override
            public boolean accept(Store.TaskRecord task) {
                return !task.archived && !task.deleted;
            }
        }));
        Store.reply(() ->
                self.onGetTasksByProjectId(ok, ok ? "" : WebApiError.PERMISSION_DENIED, tasks));
    }

    /**
     * A user's tasks in one team, as the requesting user sees them: the active tasks, of the
     * team's projects the requester sees, that the user follows (the core's subscribers), in
     * position order. Fails when the requester is not in the team.
     */
    public static void nativeGetTasksByUid(final TaskManager self, long nativeHandler,
                                           final String uid, final String teamId) {
        String me = Store.uidOf(nativeHandler);
        final boolean ok = me != null && teamId != null
                && Store.get().grantOf(me, Store.TARGET_TEAM, teamId) != null;
        final Task[] tasks = !ok ? new Task[0] : toTasks(tasks(me, null, new Filter() {
            @Override
            public boolean accept(Store.TaskRecord task) {
                ProjectManagerStandIn.Record project = ProjectManagerStandIn.record(task.projectId);
                return project != null && teamId.equals(project.teamId) && !task.archived
                        && !task.deleted && task.subscribers.contains(uid);
            }
        }));
        Store.reply(() -> self.onGetTasksByUid(ok, ok ? "" : WebApiError.PERMISSION_DENIED, tasks));
    }

    /** Archived tasks, the most recently archived first; page counts from 1. */
    public static void nativeGetArchivedTasksByProjectId(final TaskManager self, long nativeHandler,
                                                         String projectId, int page, int numPrePage) {
        String uid = Store.uidOf(nativeHandler);
        final boolean ok = Store.get().seesProject(uid, projectId) && page >= 1 && numPrePage > 0;
        java.util.List<Store.TaskRecord> archived = tasks(uid, projectId, new Filter() {
            @Override
            public boolean accept(Store.TaskRecord task) {
                return task.archived && !task.deleted;
            }
        });
        Collections.sort(archived, new Comparator<Store.TaskRecord>() {
            @Override
            public int compare(Store.TaskRecord a, Store.TaskRecord b) {
                return Long.compare(b.archivedAt, a.archivedAt);
            }
        });
        int from = ok ? Math.min(archived.size(), (page - 1) * numPrePage) : 0;
        int to = ok ? Math.min(archived.size(), from + numPrePage) : 0;
        final Task[] tasks = toTasks(archived.subList(from, to));
        Store.reply(() ->
                self.onGetArchivedTasksByProjectId(ok, ok ? "" : WebApiError.INVALID_INPUT, tasks));
    }

    /** Replies with the task, its check items and its comments. */
    public static void nativeGetTaskDetailByTaskId(final TaskManager self, long nativeHandler,
                                                   String tid, String pid) {
        Store.TaskRecord record = shownTask(Store.uidOf(nativeHandler), tid, pid);
        final Task task = record == null ? null : toTask(record);
        final CheckItem[] items = record == null ? new CheckItem[0]
                : CheckItemManagerStandIn.checkItems(record.id);
        final Object[] comments = record == null ? new Object[0]
                : CommentManagerStandIn.comments(AppType.TASK, record.id);
        Store.reply(() ->
                self.onGetTaskDetailByTaskId(task != null, task != null ? "" : WebApiError.NOT_FOUND,
                        task, items, comments));
    }

    /** Whether a task may be changed: a member sees it, and a locked one only its people. */
    private static Store.TaskRecord editable(String uid, String tid, String pid) {
        Store.TaskRecord task = taskOf(uid, tid, pid);
        if (task == null || task.deleted) {
            return null;
        }
        synchronized (Store.get()) {
            if (task.locked && !uid.equals(task.createdBy) && !task.subscribers.contains(uid)
                    && !task.viewingMembers.contains(uid)) {
                return null;
            }
        }
        return task;
    }

    public static void nativeCreateTask(final TaskManager self, long nativeHandler, String listId,
                                        String pid, String[] assignedToUids, String taskName,
                                        long dueDate, boolean whetherOnTheBottom) {
        String uid = Store.uidOf(nativeHandler);
        Store store = Store.get();
        Task created = null;
        synchronized (store) {
            Store.ListRecord list = ListManagerStandIn.listOf(uid, listId, pid);
            if (list != null && taskName != null && !taskName.trim().isEmpty()) {
                int position;
                if (whetherOnTheBottom) {
                    position = bottomPosition(uid, listId);
                } else {
                    int first = Integer.MAX_VALUE;
                    for (Store.Record record : store.records(Store.KIND_TASK, pid)) {
                        Store.TaskRecord t = (Store.TaskRecord) record;
                        if (listId.equals(t.listId) && !t.archived && !t.deleted) {
                            first = Math.min(first, t.position);
                        }
                    }
                    position = first == Integer.MAX_VALUE ? ListManagerStandIn.POSITION_GAP : first / 2;
                }
                Store.TaskRecord task = new Store.TaskRecord(store.newId(), pid, listId,
                        taskName.trim(), uid, position);
                task.due = dueDate;
                for (String member : assignedToUids) {
                    if (store.projectUids(pid).contains(member) && !task.subscribers.contains(member)) {
                        task.subscribers.add(member);
                    }
                }
                store.addRecord(Store.KIND_TASK, task);
                created = toTask(task);
                com.solrevia.core.notifier.NotificationCenterStandIn.notifyUsers(uid,
                        com.solrevia.core.notifier.Action.TYPE_ASSIGNED_TASK, 1, task.id,
                        task.name, pid, "", task.subscribers);
                com.solrevia.core.notifier.ActivityManagerStandIn.record(uid,
                        com.solrevia.core.notifier.Action.TYPE_NEW_TASK, "task_create", 1, task.id,
                        task.name, pid, task.name);
            }
        }
        final Task task = created;
        Store.reply(() ->
                self.onCreateTask(task != null, task != null ? "" : WebApiError.INVALID_INPUT, task));
    }

    public static void nativeEditTask(final TaskManager self, long nativeHandler, String tid,
                                      String pid, String taskName, String description) {
        Store.TaskRecord record = editable(Store.uidOf(nativeHandler), tid, pid);
        Task edited = null;
        if (record != null && taskName != null && !taskName.trim().isEmpty()) {
            synchronized (Store.get()) {
                record.name = taskName;
                record.description = Store.text(description);
                touch(record);
            }
            edited = toTask(record);
        }
        final Task task = edited;
        Store.reply(() ->
                self.onEditTask(task != null, task != null ? "" : WebApiError.INVALID_INPUT, task));
    }

    public static void nativeMarkTaskAsCompleted(final TaskManager self, long nativeHandler,
                                                 boolean status, String tid, String projectId) {
        Store.TaskRecord task = editable(Store.uidOf(nativeHandler), tid, projectId);
        if (task != null) {
            synchronized (Store.get()) {
                task.completed = status;
                touch(task);
                if (status) {
                    com.solrevia.core.notifier.ActivityManagerStandIn.record(
                            Store.uidOf(nativeHandler),
                            com.solrevia.core.notifier.Action.TYPE_COMPLETE_TASK, "task_complete",
                            1, task.id, task.name, task.projectId, task.name);
                }
            }
        }
        replyDone(self, task != null, new Done() {
            @Override
            public void call(boolean ok, String error) {
                self.onMarkTaskAsCompleted(ok, error);
            }
        });
    }

    /** A due date of 0 clears it. */
    public static void nativeEditDueDate(final TaskManager self, long nativeHandler, long dueDate,
                                         String tid, String pid) {
        Store.TaskRecord task = editable(Store.uidOf(nativeHandler), tid, pid);
        boolean ok = task != null && dueDate >= 0;
        if (ok) {
            synchronized (Store.get()) {
                task.due = dueDate;
                touch(task);
            }
        }
        replyDone(self, ok, new Done() {
            @Override
            public void call(boolean ok, String error) {
                self.onEditDueDate(ok, error);
            }
        });
    }

    /** Assignees must be members of the task's project. */
    public static void nativeEditSubscribersByTaskId(final TaskManager self, long nativeHandler,
                                                     String tid, String pid, String[] subscribers) {
        Store.TaskRecord task = editable(Store.uidOf(nativeHandler), tid, pid);
        java.util.List<String> before = task == null ? null : new java.util.ArrayList<>(task.subscribers);
        boolean ok = setMembers(task, subscribers, true);
        if (ok) {
            java.util.List<String> added = new java.util.ArrayList<>(task.subscribers);
            added.removeAll(before);
            com.solrevia.core.notifier.NotificationCenterStandIn.notifyUsers(
                    Store.uidOf(nativeHandler),
                    com.solrevia.core.notifier.Action.TYPE_ASSIGNED_TASK, 1, tid, task.name, pid,
                    "", added);
        }
        replyDone(self, ok, new Done() {
            @Override
            public void call(boolean ok, String error) {
                self.onEditSubscribersByTaskId(ok, error);
            }
        });
    }

    public static void nativeSetViewingMembersByTaskId(final TaskManager self, long nativeHandler,
                                                       String tid, String pid, String[] members) {
        boolean ok = setMembers(editable(Store.uidOf(nativeHandler), tid, pid), members, false);
        replyDone(self, ok, new Done() {
            @Override
            public void call(boolean ok, String error) {
                self.onSetViewingMembersByTaskId(ok, error);
            }
        });
    }

    private static boolean setMembers(Store.TaskRecord task, String[] uids, boolean assignees) {
        if (task == null) {
            return false;
        }
        Store store = Store.get();
        synchronized (store) {
            java.util.Set<String> members = store.projectUids(task.projectId);
            for (String member : uids) {
                if (!members.contains(member)) {
                    return false;
                }
            }
            java.util.List<String> target = assignees ? task.subscribers : task.viewingMembers;
            target.clear();
            for (String member : uids) {
                if (!target.contains(member)) {
                    target.add(member);
                }
            }
            touch(task);
            return true;
        }
    }

    public static void nativeEnableApplicationSharing(final TaskManager self, long nativeHandler,
                                                      int type, String appId, String projectId) {
        Store store = Store.get();
        final Store.TaskRecord task = taskOf(Store.uidOf(nativeHandler), appId, projectId);
        if (task != null) {
            synchronized (store) {
                if (task.shareUrl == null) {
                    task.shareUrl = System.getProperty("elnonia.api", "http://127.0.0.1:18480")
                            + "/share/" + type + "/" + store.newId();
                    task.sharePassword = store.newId().substring(0, 6);
                }
            }
        }
        Store.reply(() -> {
            if (task == null) {
                self.onEnableAppSharing(false, WebApiError.NOT_FOUND, "", "");
            } else {
                self.onEnableAppSharing(true, "", task.shareUrl, task.sharePassword);
            }
        });
    }

    /** Locks an unlocked task and unlocks a locked one; only its creator may. */
    public static void nativeLockTask(final TaskManager self, long nativeHandler, String tid,
                                      String pid) {
        String uid = Store.uidOf(nativeHandler);
        Store.TaskRecord task = taskOf(uid, tid, pid);
        boolean ok = task != null && !task.deleted && uid.equals(task.createdBy);
        if (ok) {
            synchronized (Store.get()) {
                task.locked = !task.locked;
                touch(task);
            }
        }
        replyDone(self, ok, new Done() {
            @Override
            public void call(boolean ok, String error) {
                self.onLockTask(ok, error);
            }
        });
    }

    /**
     * Copies the task (name, description, due date, check items) into its list, right after it;
     * watchers, assignees and labels only when asked to keep them.
     */
    public static void nativeCopyTask(final TaskManager self, long nativeHandler, String tid,
                                      String pid, String name, int position, boolean keepWatchers,
                                      boolean keepMembers, boolean keepLabels) {
        String uid = Store.uidOf(nativeHandler);
        Store store = Store.get();
        Task copied = null;
        synchronized (store) {
            Store.TaskRecord task = taskOf(uid, tid, pid);
            if (task != null && !task.deleted && name != null && !name.trim().isEmpty()) {
                Store.TaskRecord copy = new Store.TaskRecord(store.newId(), task.projectId,
                        task.listId, name.trim(), uid, position);
                copy.description = task.description;
                copy.due = task.due;
                copy.archived = task.archived;
                copy.archivedAt = task.archivedAt;
                if (keepWatchers) {
                    copy.viewingMembers.addAll(task.viewingMembers);
                }
                if (keepMembers) {
                    copy.subscribers.addAll(task.subscribers);
                }
                if (keepLabels) {
                    copy.labels.addAll(task.labels);
                }
                store.addRecord(Store.KIND_TASK, copy);
                for (CheckItem item : CheckItemManagerStandIn.checkItems(task.id)) {
                    Store.CheckItemRecord itemCopy = new Store.CheckItemRecord(store.newId(),
                            copy.projectId, copy.id, item.getCheckItemName(), item.getPosition());
                    store.addRecord(Store.KIND_CHECK_ITEM, itemCopy);
                }
                copied = toTask(copy);
            }
        }
        final Task task = copied;
        Store.reply(() ->
                self.onCopyTask(task != null, task != null ? "" : WebApiError.INVALID_INPUT, task));
    }

    public static void nativeArchiveTask(final TaskManager self, long nativeHandler, String taskId,
                                         String projectId) {
        Store.TaskRecord task = editable(Store.uidOf(nativeHandler), taskId, projectId);
        boolean ok = task != null && !task.archived;
        if (ok) {
            synchronized (Store.get()) {
                task.archived = true;
                task.archivedAt = System.currentTimeMillis();
                touch(task);
            }
        }
        replyDone(self, ok, new Done() {
            @Override
            public void call(boolean ok, String error) {
                self.onArchiveTask(ok, error);
            }
        });
    }

    /** Brings an archived task back, at the bottom of an active list of its project. */
    public static void nativeReactiveTask(final TaskManager self, long nativeHandler, String taskId,
                                          String pid, String toListId) {
        String uid = Store.uidOf(nativeHandler);
        Store.TaskRecord task = editable(uid, taskId, pid);
        boolean ok = task != null && task.archived
                && ListManagerStandIn.listOf(uid, toListId, task.projectId) != null;
        if (ok) {
            synchronized (Store.get()) {
                task.position = bottomPosition(uid, toListId);
                task.listId = toListId;
                task.archived = false;
                touch(task);
            }
        }
        replyDone(self, ok, new Done() {
            @Override
            public void call(boolean ok, String error) {
                self.onReactiveTask(ok, error);
            }
        });
    }

    /** Takes a file off a task that may be changed: the file goes. */
    public static void nativeDetachAttachment(final TaskManager self, long nativeHandler,
                                              String fileId, String taskId, String pid) {
        String uid = Store.uidOf(nativeHandler);
        final boolean detached = editable(uid, taskId, pid) != null
                && com.solrevia.core.file.FileManagerStandIn.detach(uid, fileId, taskId);
        Store.reply(() -> self.onDetachAttachment(detached, detached ? "" : WebApiError.NOT_FOUND));
    }

    public static void nativeMoveTaskToTrash(final TaskManager self, long nativeHandler,
                                             String taskId, String pid) {
        Store.TaskRecord task = editable(Store.uidOf(nativeHandler), taskId, pid);
        if (task != null) {
            synchronized (Store.get()) {
                touch(task);
                ProjectManagerStandIn.recycleTask(taskId, Store.uidOf(nativeHandler));
            }
        }
        replyDone(self, task != null, new Done() {
            @Override
            public void call(boolean ok, String error) {
                self.onMoveTaskToTrash(ok, error);
            }
        });
    }

    /**
     * Moves a task into a list of its project: after (or before) the relative task, or to the
     * bottom when there is none.
     */
    public static void nativeMoveTask(final TaskManager self, long nativeHandler, String tid,
                                      String pid, String relativeToTaskId, String toListId,
                                      boolean afterRelativeTask) {
        String uid = Store.uidOf(nativeHandler);
        Task moved = null;
        synchronized (Store.get()) {
            Store.TaskRecord task = editable(uid, tid, pid);
            if (task != null && ListManagerStandIn.listOf(uid, toListId, task.projectId) != null) {
                Store.TaskRecord relative = relativeToTaskId == null || relativeToTaskId.isEmpty()
                        ? null : taskOf(uid, relativeToTaskId, task.projectId);
                if (relative == null) {
                    task.position = bottomPosition(uid, toListId);
                } else {
                    task.position = relative.position + (afterRelativeTask ? 1 : -1);
                }
                task.listId = toListId;
                touch(task);
                moved = toTask(task);
            }
        }
        final Task task = moved;
        Store.reply(() ->
                self.onMoveTask(task != null, task != null ? "" : WebApiError.INVALID_INPUT, task));
    }

    /** Adds a label of the task's project to the task. */
    public static void nativeAddLabel(final TaskManager self, long nativeHandler, String labelId,
                                      String color, String tid, String pid) {
        Store.TaskRecord task = editable(Store.uidOf(nativeHandler), tid, pid);
        boolean ok = false;
        synchronized (Store.get()) {
            Store.LabelRecord label = Store.get().record(Store.KIND_LABEL, labelId);
            if (task != null && label != null && label.projectId.equals(task.projectId)) {
                if (!task.labels.contains(labelId)) {
                    task.labels.add(labelId);
                }
                touch(task);
                ok = true;
            }
        }
        replyDone(self, ok, new Done() {
            @Override
            public void call(boolean ok, String error) {
                self.onAddLabel(ok, error);
            }
        });
    }

    public static void nativeRemoveLabel(final TaskManager self, long nativeHandler, String labelId,
                                         String color, String tid, String pid) {
        Store.TaskRecord task = editable(Store.uidOf(nativeHandler), tid, pid);
        boolean ok = false;
        if (task != null) {
            synchronized (Store.get()) {
                ok = task.labels.remove(labelId);
                touch(task);
            }
        }
        replyDone(self, ok, new Done() {
            @Override
            public void call(boolean ok, String error) {
                self.onRemoveLabel(ok, error);
            }
        });
    }

    private interface Done {
        void call(boolean ok, String error);
    }

    private static void replyDone(TaskManager self, final boolean ok, final Done done) {
        Store.reply(() -> done.call(ok, ok ? "" : WebApiError.INVALID_INPUT));
    }

    /** Stores an open task at the end of a list (a new project's setup, copies, tests). */
    public static Task addTask(String projectId, String listId, String name, String createdBy) {
        Store store = Store.get();
        synchronized (store) {
            Store.TaskRecord task = new Store.TaskRecord(store.newId(), projectId, listId, name,
                    createdBy, 0);
            inList(task, listId);
            store.addRecord(Store.KIND_TASK, task);
            return toTask(task);
        }
    }

    /** Places the task at the end of a list of its project. */
    public static void inList(Store.TaskRecord task, String listId) {
        int last = 0;
        for (Store.Record record : Store.get().records(Store.KIND_TASK, task.projectId)) {
            Store.TaskRecord other = (Store.TaskRecord) record;
            if (other != task && listId.equals(other.listId) && !other.deleted) {
                last = Math.max(last, other.position);
            }
        }
        task.listId = listId;
        task.position = last + ListManagerStandIn.POSITION_GAP;
    }
}
