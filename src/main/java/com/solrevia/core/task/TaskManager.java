/*
 * Exposes a task store held in native code to Java in two styles. Cache methods call a native
 * function synchronously with the inherited mNativeHandler and hand back its value directly.
 * Request methods first store the caller's callback in a field reserved for that one operation,
 * then start the native call. The matching on-prefixed method later reads that field and forwards
 * either the result or the error message. Because each operation has a single field, any result
 * delivered after a newer request of the same kind reaches the newer callback, and a null callback
 * turns the on-method into a no-op.
 */
package com.solrevia.core.task;

import android.support.annotation.Nullable;

import com.solrevia.core.api.WebApiGetInfoResponse;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.api.WebApiWithStringsResponse;
import com.solrevia.core.base.CoreObject;
import com.solrevia.core.director.Director;

/**
 * Every native call passes mNativeHandler, which comes from CoreObject. Apart from the
 * per-operation callback slots below, the class declares no state of its own.
 */
public class TaskManager extends CoreObject {
    /**
     * Callback slots, one per asynchronous operation. Each slot is written by its request method
     * and read only by the on-method with the matching name. If a second request of the same kind
     * is made before the first result arrives, the slot is overwritten, and later results go to
     * the newer callback.
     */
    private WebApiWithObjectsResponse mGetTasksByProjectIdResponse;
    private WebApiWithObjectsResponse mGetArchivedTasksByProjectIdResponse;
    private WebApiWithObjectsResponse mGetTasksByUidResponse;
    private WebApiResponse mMarkTaskAsCompletedResponse;
    /**
     * The detail slot uses a response type whose onSuccess takes three values rather than one
     * array, matching the three arguments of onGetTaskDetailByTaskId.
     */
    private WebApiGetInfoResponse mGetTaskDetailByTaskIdResponse;
    private WebApiWithObjectResponse mEditTaskResponse;
    private WebApiWithObjectResponse mCreateTaskResponse;
    private WebApiResponse mEditSubscribersByTaskIdResponse;
    private WebApiResponse mSetViewingMembersByTaskIdResponse;
    private WebApiResponse mEditDueDateResponse;
    private WebApiResponse mDetachAttachmentResponse;
    private WebApiResponse mMoveTaskToTrashResponse;
    private WebApiResponse mArchiveTaskResponse;
    private WebApiResponse mUnarchiveTaskResponse;
    private WebApiResponse mAddLabelResponse;
    private WebApiResponse mRemoveLabelResponse;
    private WebApiResponse mReactiveTaskResponse;
    private WebApiWithObjectResponse mMoveTaskResponse;
    private WebApiWithObjectsResponse mGetMyIncompletedTasksResponse;
    /**
     * Written by enableAppSharing and read by onEnableAppSharing. On success its callback receives
     * two strings.
     */
    private WebApiWithStringsResponse mEnableTaskSharingResponse;
    private WebApiResponse mDisableTaskSharingResponse;
    private WebApiWithObjectsResponse mGetDashboardTasksResponse;
    private WebApiWithObjectResponse mCopyTaskResponse;
    private WebApiResponse mMoveMyTaskToAnotherListResponse;
    private WebApiResponse mLockTaskResponse;

    /**
     * Does no setup, so every callback slot starts as null. An on-method that runs before its
     * request method has been called therefore does nothing.
     */
    public TaskManager() {
    }

    /**
     * Releases nothing. Callback slots keep whatever they last held.
     */
    @Override
    public void dispose() {
    }

    /**
     * Returns the instance held by Director rather than creating one, so all callers that use it
     * share one set of callback slots. A separately constructed TaskManager would have its own
     * slots.
     */
    public static TaskManager getInstance() {
        return Director.getInstance().getTaskManager();
    }

    /**
     * Runs synchronously and returns the native boolean unchanged. No callback slot is involved.
     */
    public boolean addLabelToTaskInCache(String taskId, String labelId) {
        return nativeAddLabelToTaskInCache(mNativeHandler, taskId, labelId);
    }

    /**
     * Synchronous counterpart to addLabelToTaskInCache. Its boolean also comes straight from
     * native.
     */
    public boolean removeLabelFromTaskInCache(String taskId, String labelId) {
        return nativeRemoveLabelFromTaskInCache(mNativeHandler, taskId, labelId);
    }

    /**
     * Goes to a different native function than updateCompleteInCache, although both take the same
     * task id and flag. Neither one sends a callback.
     */
    public void updateMyTaskCompleteInCache(String tid, boolean complete) {
        nativeUpdateMyTaskCompleteInCache(mNativeHandler, tid, complete);
    }

    public void updateCompleteInCache(String tid, boolean complete) {
        nativeUpdateCompleteInCache(mNativeHandler, tid, complete);
    }

    /**
     * Passes the position to a different native function than saveTaskPostionToCache, even though
     * both take a task id and an int.
     */
    public void updateTaskPositionToCache(String tid, int tid_position) {
        nativeUpdateTaskPositionToCache(mNativeHandler, tid, tid_position);
    }

    public void saveTaskPostionToCache(String tid, int new_tid_position) {
        nativeSaveTaskPostionToCache(mNativeHandler, tid, new_tid_position);
    }

    /**
     * Each fetch method returns the native array or object directly, with no filtering or sorting
     * in Java.
     */
    public Task[] fetchMyTasksFromCache() {
        return nativeFetchMyTasksFromCache(mNativeHandler);
    }

    public Task fetchMyTaskByTaskId(String tid) {
        return nativeFetchMyTaskByTaskId(mNativeHandler, tid);
    }

    public Task fetchLastTaskOfListByListId(String listId) {
        return nativeFetchLastTaskOfListByListId(mNativeHandler, listId);
    }

    public Task[] fetchTasksFromCache() {
        return nativeFetchTasksFromCache(mNativeHandler);
    }

    public Task[] fetchTasksFromCacheByListId(String listId) {
        return nativeFetchTasksFromCacheByListId(mNativeHandler, listId);
    }

    public Task[] fetchTasksFromCacheByProjectId(String projectId) {
        return nativeFetchTasksFromCacheByProjectId(mNativeHandler, projectId);
    }

    /**
     * The nullable marking on this method and its native counterpart means callers must handle a
     * null Task.
     */
    @Nullable
    public Task fetchTaskFromCacheByTaskId(String tid) {
        return nativeFetchTaskFromCacheByTaskId(mNativeHandler, tid);
    }

    /**
     * The callback is stored before the native call starts. This keeps the slot ready even if
     * onGetTasksByProjectId runs before nativeGetTasksByProjectId returns; reversing the two lines
     * would let such a result reach the previous callback.
     */
    public void getTasksByProjectId(String projectId, @Nullable WebApiWithObjectsResponse webApiResponse) {
        mGetTasksByProjectIdResponse = webApiResponse;
        nativeGetTasksByProjectId(mNativeHandler, projectId);
    }

    /**
     * Example: after getTasksByProjectId("p1", cb), calling onGetTasksByProjectId(false, "err",
     * null) runs cb.onFailure("err") and ignores result. With success set to true it runs
     * cb.onSuccess(result), and no null check is made on result.
     */
    public void onGetTasksByProjectId(boolean success, String errorMsg, Object[] result) {
        if (mGetTasksByProjectIdResponse != null) {
            if (success) {
                mGetTasksByProjectIdResponse.onSuccess(result);
            } else {
                mGetTasksByProjectIdResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * page and numPrePage reach native exactly as given. Java makes no range check, so zero or
     * negative values pass through unchanged.
     */
    public void getArchivedTasksByProjectId(String projectId, int page, int numPrePage, @Nullable WebApiWithObjectsResponse webApiResponse) {
        mGetArchivedTasksByProjectIdResponse = webApiResponse;
        nativeGetArchivedTasksByProjectId(mNativeHandler, projectId, page, numPrePage);
    }

    /**
     * Routes results the same way as onGetTasksByProjectId but through its own slot. A pending
     * archived-list request and a pending active-list request therefore do not replace each
     * other's callbacks.
     */
    public void onGetArchivedTasksByProjectId(boolean success, String errorMsg, Object[] result) {
        if (mGetArchivedTasksByProjectIdResponse != null) {
            if (success) {
                mGetArchivedTasksByProjectIdResponse.onSuccess(result);
            } else {
                mGetArchivedTasksByProjectIdResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * uid and teamId are passed to native in that order, after the handler.
     */
    public void getTasksByUid(String uid, String teamId, @Nullable WebApiWithObjectsResponse webApiResponse) {
        mGetTasksByUidResponse = webApiResponse;
        nativeGetTasksByUid(mNativeHandler, uid, teamId);
    }

    public void onGetTasksByUid(boolean success, String errorMsg, Object[] result) {
        if (mGetTasksByUidResponse != null) {
            if (success) {
                mGetTasksByUidResponse.onSuccess(result);
            } else {
                mGetTasksByUidResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * The completion flag comes before the ids here and in nativeMarkTaskAsCompleted.
     */
    public void markTaskAsCompleted(boolean status, String tid, String projectId,
                                    @Nullable WebApiResponse webApiResponse) {
        mMarkTaskAsCompletedResponse = webApiResponse;
        nativeMarkTaskAsCompleted(mNativeHandler, status, tid, projectId);
    }

    /**
     * Success carries no payload, so the callback's no-argument onSuccess is used.
     */
    public void onMarkTaskAsCompleted(boolean success, String errorMsg) {
        if (mMarkTaskAsCompletedResponse != null) {
            if (success) {
                mMarkTaskAsCompletedResponse.onSuccess();
            } else {
                mMarkTaskAsCompletedResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * tid and pid go to native unchanged. The reply comes back through onGetTaskDetailByTaskId
     * into mGetTaskDetailByTaskIdResponse.
     */
    public void getTaskDetailByTaskId(String tid, String pid,
                                      @Nullable WebApiGetInfoResponse webApiResponse) {
        mGetTaskDetailByTaskIdResponse = webApiResponse;
        nativeGetTaskDetailByTaskId(mNativeHandler, tid, pid);
    }

    /**
     * On success, Info1 is passed on as a single object, and Info2 and Info3 as arrays, in that
     * order. On failure all three are dropped and only errorMsg is passed.
     */
    public void onGetTaskDetailByTaskId(boolean success, String errorMsg, Object Info1,
                                        Object[] Info2, Object[] Info3) {
        if (mGetTaskDetailByTaskIdResponse != null) {
            if (success) {
                mGetTaskDetailByTaskIdResponse.onSuccess(Info1, Info2, Info3);
            } else {
                mGetTaskDetailByTaskIdResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * taskName and description are passed together in one call. The reply arrives as a single
     * object through onEditTask.
     */
    public void editTask(String tid, String pid, String taskName, String description,
                         @Nullable WebApiWithObjectResponse webApiResponse) {
        mEditTaskResponse = webApiResponse;
        nativeEditTask(mNativeHandler, tid, pid, taskName, description);
    }

    /**
     * Success forwards the single result object as it is, including when it is null.
     */
    public void onEditTask(boolean success, String errorMsg, Object result) {
        if (mEditTaskResponse != null) {
            if (success) {
                mEditTaskResponse.onSuccess(result);
            } else {
                mEditTaskResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * The assignee array, dueDate and whetherOnTheBottom go to native as given. Java does not
     * check the array for null or for being empty.
     */
    public void createTask(String lid, String pid, String[] assignedToUids, String taskName, long dueDate, boolean whetherOnTheBottom,
                           @Nullable WebApiWithObjectResponse webApiResponse) {
        mCreateTaskResponse = webApiResponse;
        nativeCreateTask(mNativeHandler, lid, pid, assignedToUids, taskName, dueDate, whetherOnTheBottom);
    }

    /**
     * Forwards the single created-task result on success, or only errorMsg on failure.
     */
    public void onCreateTask(boolean success, String errorMsg, Object result) {
        if (mCreateTaskResponse != null) {
            if (success) {
                mCreateTaskResponse.onSuccess(result);
            } else {
                mCreateTaskResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * The whole subscribers array is sent in one call. onEditSubscribersByTaskId reports only
     * success or an error message, not the resulting list.
     */
    public void editSubscribersByTaskId(String tid, String pid, String[] subscribers,
                                        @Nullable WebApiResponse webApiResponse) {
        mEditSubscribersByTaskIdResponse = webApiResponse;
        nativeEditSubscribersByTaskId(mNativeHandler, tid, pid, subscribers);
    }

    public void onEditSubscribersByTaskId(boolean success, String errorMsg) {
        if (mEditSubscribersByTaskIdResponse != null) {
            if (success) {
                mEditSubscribersByTaskIdResponse.onSuccess();
            } else {
                mEditSubscribersByTaskIdResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * Works like editSubscribersByTaskId, but keeps its own slot, so both requests can be pending
     * without replacing each other's callback.
     */
    public void setViewingMembersByTaskId(String tid, String pid, String[] viewing_members,
                                          @Nullable WebApiResponse webApiResponse) {
        mSetViewingMembersByTaskIdResponse = webApiResponse;
        nativeSetViewingMembersByTaskId(mNativeHandler, tid, pid, viewing_members);
    }

    public void onSetViewingMembersByTaskId(boolean success, String errorMsg) {
        if (mSetViewingMembersByTaskIdResponse != null) {
            if (success) {
                mSetViewingMembersByTaskIdResponse.onSuccess();
            } else {
                mSetViewingMembersByTaskIdResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * dueDate comes first, before tid and pid, and the native declaration keeps the same order.
     */
    public void editDueDate(long dueDate, String tid, String pid, @Nullable WebApiResponse webApiResponse) {
        mEditDueDateResponse = webApiResponse;
        nativeEditDueDate(mNativeHandler, dueDate, tid, pid);
    }

    public void onEditDueDate(boolean success, String errorMsg) {
        if (mEditDueDateResponse != null) {
            if (success) {
                mEditDueDateResponse.onSuccess();
            } else {
                mEditDueDateResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * fileId is passed first, then the task and project ids.
     */
    public void detachAttachment(String fileId, String taskId, String pid, @Nullable WebApiResponse webApiResponse) {
        mDetachAttachmentResponse = webApiResponse;
        nativeDetachAttachment(mNativeHandler, fileId, taskId, pid);
    }

    public void onDetachAttachment(boolean success, String errorMsg) {
        if (mDetachAttachmentResponse != null) {
            if (success) {
                mDetachAttachmentResponse.onSuccess();
            } else {
                mDetachAttachmentResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * Uses its own slot, separate from archiveTask and unarchiveTask.
     */
    public void moveTaskToTrash(String taskId, String pid, @Nullable WebApiResponse webApiResponse) {
        mMoveTaskToTrashResponse = webApiResponse;
        nativeMoveTaskToTrash(mNativeHandler, taskId, pid);
    }

    public void onMoveTaskToTrash(boolean success, String errorMsg) {
        if (mMoveTaskToTrashResponse != null) {
            if (success) {
                mMoveTaskToTrashResponse.onSuccess();
            } else {
                mMoveTaskToTrashResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * Stores the callback, then starts the native archive call. The result comes back through
     * onArchiveTask.
     */
    public void archiveTask(String tid, String pid, @Nullable WebApiResponse webApiResponse) {
        mArchiveTaskResponse = webApiResponse;
        nativeArchiveTask(mNativeHandler, tid, pid);
    }

    public void onArchiveTask(boolean success, String errorMsg) {
        if (mArchiveTaskResponse != null) {
            if (success) {
                mArchiveTaskResponse.onSuccess();
            } else {
                mArchiveTaskResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * Uses a separate slot from archiveTask, so archiving one task and unarchiving another can be
     * pending together.
     */
    public void unarchiveTask(String taskId, String pid, @Nullable WebApiResponse webApiResponse) {
        mUnarchiveTaskResponse = webApiResponse;
        nativeUnarchiveTask(mNativeHandler, taskId, pid);
    }

    public void onUnarchiveTask(boolean success, String errorMsg) {
        if (mUnarchiveTaskResponse != null) {
            if (success) {
                mUnarchiveTaskResponse.onSuccess();
            } else {
                mUnarchiveTaskResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * Request counterpart of addLabelToTaskInCache. It does not call the cache method itself, so a
     * caller that wants both effects must call each one.
     */
    public void addLabel(String labelId, String color, String tid, String pid,
                         @Nullable WebApiResponse webApiResponse) {
        mAddLabelResponse = webApiResponse;
        nativeAddLabel(mNativeHandler, labelId, color, tid, pid);
    }

    public void onAddLabel(boolean success, String errorMsg) {
        if (mAddLabelResponse != null) {
            if (success) {
                mAddLabelResponse.onSuccess();
            } else {
                mAddLabelResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * Mirrors addLabel with the same argument order, and has its own slot in mRemoveLabelResponse.
     */
    public void removeLabel(String labelId, String color, String tid, String pid,
                            @Nullable WebApiResponse webApiResponse) {
        mRemoveLabelResponse = webApiResponse;
        nativeRemoveLabel(mNativeHandler, labelId, color, tid, pid);
    }

    public void onRemoveLabel(boolean success, String errorMsg) {
        if (mRemoveLabelResponse != null) {
            if (success) {
                mRemoveLabelResponse.onSuccess();
            } else {
                mRemoveLabelResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * toListId is passed along with the task and project ids. The reply carries no payload.
     */
    public void reactiveTask(String taskId, String pid, String toListId, @Nullable WebApiResponse webApiResponse) {
        mReactiveTaskResponse = webApiResponse;
        nativeReactiveTask(mNativeHandler, taskId, pid, toListId);
    }

    public void onReactiveTask(boolean success, String errorMsg) {
        if (mReactiveTaskResponse != null) {
            if (success) {
                mReactiveTaskResponse.onSuccess();
            } else {
                mReactiveTaskResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * relativeToTaskId, toListId and afterRelativeTask pass straight through in that order. Unlike
     * moveMyTaskToAnotherList, this request's reply carries a result object.
     */
    public void moveTask(String tid, String pid, String relativeToTaskId, String toListId, boolean afterRelativeTask,
                         @Nullable WebApiWithObjectResponse webApiResponse) {
        mMoveTaskResponse = webApiResponse;
        nativeMoveTask(mNativeHandler, tid, pid, relativeToTaskId, toListId, afterRelativeTask);
    }

    public void onMoveTask(boolean success, String errorMsg, Object result) {
        if (mMoveTaskResponse != null) {
            if (success) {
                mMoveTaskResponse.onSuccess(result);
            } else {
                mMoveTaskResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * appType becomes the int type argument of nativeEnableApplicationSharing. The callback is
     * stored in mEnableTaskSharingResponse.
     */
    public void enableAppSharing(int appType, String appId, String projectId, @Nullable WebApiWithStringsResponse webApiResponse) {
        mEnableTaskSharingResponse = webApiResponse;
        nativeEnableApplicationSharing(mNativeHandler, appType, appId, projectId);
    }

    /**
     * On success, shareUrl and password are handed to onSuccess in that order. On failure both are
     * dropped.
     */
    public void onEnableAppSharing(boolean success, String errorMsg, String shareUrl, String password) {
        if (mEnableTaskSharingResponse != null) {
            if (success) {
                mEnableTaskSharingResponse.onSuccess(shareUrl, password);
            } else {
                mEnableTaskSharingResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * Has a slot separate from enableAppSharing, so enabling and disabling each keep an
     * independent callback.
     */
    public void disableTaskSharing(String tid, String pid, @Nullable WebApiResponse webApiResponse) {
        mDisableTaskSharingResponse = webApiResponse;
        nativeDisableTaskSharing(mNativeHandler, tid, pid);
    }

    public void onDisableTaskSharing(boolean success, String errorMsg) {
        if (mDisableTaskSharingResponse != null) {
            if (success) {
                mDisableTaskSharingResponse.onSuccess();
            } else {
                mDisableTaskSharingResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * Takes no ids, so the native call gets only the handler.
     */
    public void getDashboardTasks(@Nullable WebApiWithObjectsResponse webApiResponse) {
        mGetDashboardTasksResponse = webApiResponse;
        nativeGetDashboardTasks(mNativeHandler);
    }

    /**
     * Forwards the result array on success, or only the message on failure.
     */
    public void onGetDashboardTasks(boolean success, String errorMsg, Object[] result) {
        if (mGetDashboardTasksResponse != null) {
            if (success) {
                mGetDashboardTasksResponse.onSuccess(result);
            } else {
                mGetDashboardTasksResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * The int plan is passed through unchanged, after the task and project ids.
     */
    public void moveMyTaskToAnotherList(String tid, String pid, int plan,
                                        @Nullable WebApiResponse webApiResponse) {
        mMoveMyTaskToAnotherListResponse = webApiResponse;
        nativeMoveMyTaskToAnotherList(mNativeHandler, tid, pid, plan);
    }

    public void onMoveMyTaskToAnotherList(boolean success, String errorMsg) {
        if (mMoveMyTaskToAnotherListResponse != null) {
            if (success) {
                mMoveMyTaskToAnotherListResponse.onSuccess();
            } else {
                mMoveMyTaskToAnotherListResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * The callback parameter is not marked nullable here, but onLockTask still checks for null
     * before using it.
     */
    public void lockTask(String tid, String pid, WebApiResponse webApiResponse) {
        mLockTaskResponse = webApiResponse;
        nativeLockTask(mNativeHandler, tid, pid);
    }

    /**
     * Same null-guarded routing as the other no-payload replies.
     */
    public void onLockTask(boolean success, String errorMsg) {
        if (mLockTaskResponse != null) {
            if (success) {
                mLockTaskResponse.onSuccess();
            } else {
                mLockTaskResponse.onFailure(errorMsg);
            }
        }
    }

    /**
     * position and the three keep flags reach nativeCopyTask unchanged and in the same order. The
     * callback is not marked nullable, but onCopyTask still checks for null.
     */
    public void copyTask(String tid, String pid, String name,
                         int position, boolean keepWatchers, boolean keepMembers, boolean keepLabels,
                         WebApiWithObjectResponse webApiResponse) {
        mCopyTaskResponse = webApiResponse;
        nativeCopyTask(mNativeHandler, tid, pid, name, position, keepWatchers, keepMembers, keepLabels);
    }

    /**
     * On success, forwards the single copy result. On failure, forwards only errorMsg.
     */
    public void onCopyTask(boolean success, String errorMsg, Object result) {
        if (mCopyTaskResponse != null) {
            if (success) {
                mCopyTaskResponse.onSuccess(result);
            } else {
                mCopyTaskResponse.onFailure(errorMsg);
            }
        }
    }

// export methods from native code

    private native void nativeAddLabel(long nativeHandler, String labelId, String color, String tid, String pid);

    /**
     * Every native method takes the handler first, followed by the Java method's arguments in the
     * same order. Only the two label-cache functions return a boolean.
     */
    private native boolean nativeAddLabelToTaskInCache(long nativeHandler, String taskId, String labelId);

    private native void nativeArchiveTask(long nativeHandler, String taskId, String projectId);

    private native void nativeCopyTask(long nativeHandler, String tid, String pid, String name,
                                       int position, boolean keepWatchers, boolean keepMembers, boolean keepLabels);

    private native void nativeCreateTask(long nativeHandler, String listId, String pid, String[] assignedToUids, String taskName, long dueDate, boolean whetherOnTheBottom);

    private native void nativeDetachAttachment(long nativeHandler, String fileId, String taskId, String pid);

    private native void nativeDisableTaskSharing(long nativeHandler, String tid, String pid);

    private native void nativeEditDueDate(long nativeHandler, long dueDate, String tid, String pid);

    private native void nativeEditSubscribersByTaskId(long nativeHandler, String tid, String pid, String[] subscribers);

    private native void nativeEditTask(long nativeHandler, String tid, String pid, String taskName, String description);

    /**
     * Called from enableAppSharing, whose appType arrives here as type.
     */
    private native void nativeEnableApplicationSharing(long nativeHandler, int type, String appId, String projectId);

    private native Task nativeFetchLastTaskOfListByListId(long nativeHandler, String listId);

    private native Task nativeFetchMyTaskByTaskId(long nativeHandler, String tid);

    private native Task[] nativeFetchMyTasksFromCache(long nativeHandler);

    /**
     * Nullable like its public wrapper, which returns this value without checking it.
     */
    @Nullable
    private native Task nativeFetchTaskFromCacheByTaskId(long nativeHandler, String tid);

    private native Task[] nativeFetchTasksFromCache(long nativeHandler);

    private native Task[] nativeFetchTasksFromCacheByListId(long nativeHandler, String listId);

    private native Task[] nativeFetchTasksFromCacheByProjectId(long nativeHandler, String projectId);

    /**
     * The page size argument arrives from getArchivedTasksByProjectId as numPrePage, with no
     * change made in Java.
     */
    private native void nativeGetArchivedTasksByProjectId(long nativeHandler, String projectId, int page, int numPrePage);

    private native void nativeGetDashboardTasks(long nativeHandler);

    private native void nativeGetMyIncompletedTasks(long nativeHandler);

    private native void nativeGetTaskDetailByTaskId(long nativeHandler, String tid, String pid);

    private native void nativeGetTasksByProjectId(long nativeHandler, String projectId);

    private native void nativeGetTasksByUid(long nativeHandler, String uid, String teamId);

    private native void nativeLockTask(long nativeHandler, String tid, String pid);

    private native void nativeMarkTaskAsCompleted(long nativeHandler, boolean status, String tid, String projectId);

    private native void nativeMoveMyTaskToAnotherList(long nativeHandler, String tid, String pid, int plan);

    private native void nativeMoveTask(long nativeHandler, String tid, String pid, String relativeToTaskId, String toListId, boolean afterRelativeTask);

    private native void nativeMoveTaskToTrash(long nativeHandler, String taskId, String pid);

    private native void nativeReactiveTask(long nativeHandler, String taskId, String pid, String toListId);

    private native void nativeRemoveLabel(long nativeHandler, String labelId, String color, String tid, String pid);

    /**
     * Its boolean is returned as it is through removeLabelFromTaskInCache.
     */
    private native boolean nativeRemoveLabelFromTaskInCache(long nativeHandler, String taskId, String labelId);

    /**
     * Paired with saveTaskPostionToCache. The nativeUpdateTaskPositionToCache declaration below
     * serves the other position method.
     */
    private native void nativeSaveTaskPostionToCache(long nativeHandler, String tid, int new_tid_position);

    private native void nativeSetViewingMembersByTaskId(long nativeHandler, String tid, String pid, String[] viewing_members);

    private native void nativeUnarchiveTask(long nativeHandler, String taskId, String projectId);

    private native void nativeUpdateCompleteInCache(long nativeHandler, String tid, boolean complete);

    private native void nativeUpdateMyTaskCompleteInCache(long nativeHandler, String tid, boolean complete);

    private native void nativeUpdateTaskPositionToCache(long nativeHandler, String tid, int tid_position);
}
