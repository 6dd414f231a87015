/*
 * Sends list operations for a project to native code through the inherited mNativeHandler. The
 * cache methods act directly: updateListInCache writes a new position, and the fetch methods
 * return List objects. Every other operation is asynchronous. It stores its callback in a field
 * reserved for that operation and calls the native method. The matching on* method later reads the
 * field and delivers either success, with any list or task objects, or failure with a reason.
 * Fields are never cleared, and a null callback makes the outcome disappear without error.
 */
package com.solrevia.core.task;

import android.support.annotation.Nullable;

import com.solrevia.core.api.WebApiGetListsOfTasksByProjectIdResponse;
import com.solrevia.core.api.WebApiGetTasksInListResponse;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.CoreObject;
import com.solrevia.core.director.Director;

public class ListManager extends CoreObject
{
    /**
     * Each operation has its own callback field, so different operations can be pending together.
     * A second call of the same operation before its result arrives replaces the first callback,
     * and both results then go to the newer one.
     */
    private WebApiResponse mArchiveListResponse;

    private WebApiResponse mArchiveCompletedTaskResponse;

    private WebApiResponse mRenameListResponse;

    private WebApiResponse mMoveListResponse;

    private WebApiWithObjectResponse mMoveListRelativeListIdResponse;

    private WebApiWithObjectsResponse mGetListsByProjectIdResponse;

    private WebApiResponse mSubscribeListResponse;

    private WebApiResponse mUnSubscribeListResponse;

    private WebApiWithObjectResponse mCopyListResponse;

    private WebApiWithObjectResponse mCreateListResponse;

    private WebApiResponse mRemoveListResponse;

    /**
     * Typed separately because its onSuccess takes one list object and its task array together.
     */
    private WebApiGetTasksInListResponse mGetTasksInListResponse;

    /**
     * Its onSuccess takes two arrays, lists and listsOfFiles, delivered in one call.
     */
    private WebApiGetListsOfTasksByProjectIdResponse mGetListsOfTasksByProjectIdResponse;
    public static ListManager getInstance()
    {
        // Delegates to Director, so every caller shares the instance Director holds.
        return Director.getInstance().getListManager();
    }

    @Override
    public void dispose()
    {}

    /**
     *  更新列表数据
     * @param listId
     * @param position 更新列表位置
     */
    public void updateListInCache(String listId, int position)
    {
        // Cache-only and void: there is no callback, and nothing reports whether listId was found.
        nativeUpdateListInCache(mNativeHandler, listId, position);
    }

    public List[] fetchListsFromCacheByProjectId(String projectId)
    {
        // Synchronous read of the native cache for one project; no callback is involved.
        return nativeFetchListsFromCacheByProjectId(mNativeHandler, projectId);
    }

    @Nullable
    public List fetchListFromCacheByListId(String listId)
    {
        // Can return null, so callers must check before using the list.
        return nativeFetchListFromCacheByListId(mNativeHandler, listId);
    }


    /**
     * 按列表获取任务
     * @param projectId
     * @param response
     */
    public void getListsOfTasksByProjectId(String projectId, @Nullable WebApiGetListsOfTasksByProjectIdResponse response)
    {
        // Assigned before the native call, so the field is already set if the result is reported
        // before that call returns. Every request method in this class uses the same order.
        mGetListsOfTasksByProjectIdResponse = response;
        nativeGetListsOfTasksByProjectId(mNativeHandler, projectId);
    }

    /**
     * On success both arrays are passed on as given, lists first and then listsOfFiles. reason is
     * used only on failure.
     */
    public void onGetListsOfTasksByProjectId(boolean success, String reason, Object[] lists, Object[] listsOfFiles)
    {
        if (mGetListsOfTasksByProjectIdResponse != null)
        {
            if (success)
                mGetListsOfTasksByProjectIdResponse.onSuccess(lists, listsOfFiles);
            else
                mGetListsOfTasksByProjectIdResponse.onFailure(reason);
        }
    }


    /**
     * 通过工程ID获取列表
     * @param projectId
     * @param response
     */
    public void getListsByProjectId(String projectId, @Nullable WebApiWithObjectsResponse response)
    {
        mGetListsByProjectIdResponse = response;
        nativeGetListsByProjectId(mNativeHandler, projectId);
    }

    /**
     * Same routing, but with a single array of lists. It reads its own field, so it never collides
     * with onGetListsOfTasksByProjectId.
     */
    public void onGetListsByProjectId(boolean success, String reason, Object[] lists)
    {
        if (mGetListsByProjectIdResponse != null)
        {
            if (success)
                mGetListsByProjectIdResponse.onSuccess(lists);
            else
                mGetListsByProjectIdResponse.onFailure(reason);
        }
    }

    /**
     * 新建列表
     * @param projectId
     * @param name
     * @param position
     * @param response
     */
    public void createList(String projectId, String name, int position, @Nullable WebApiWithObjectResponse response)
    {
        mCreateListResponse = response;
        nativeCreateList(mNativeHandler, projectId, name, position);
    }

    /**
     * The created list arrives as a plain Object and is passed on without casting, so callers must
     * cast it if they need a List.
     */
    public void onCreateList(boolean success, String reason, Object list)
    {
        if (mCreateListResponse != null)
        {
            if (success)
                mCreateListResponse.onSuccess(list);
            else
                mCreateListResponse.onFailure(reason);
        }
    }

    /**
     * 列表改名
     * @param listId
     * @param projectId
     * @param name
     * @param response
     */
    public void renameList(String listId, String projectId, String name, @Nullable WebApiResponse response)
    {
        mRenameListResponse = response;
        nativeRenameList(mNativeHandler, listId, projectId, name);
    }

    public void onRenameList(boolean success, String reason)
    {
        if (mRenameListResponse != null)
        {
            if (success)
                mRenameListResponse.onSuccess();
            else
                mRenameListResponse.onFailure(reason);
        }
    }

    /**
     * 移动列表
     * @param listId
     * @param projectId
     * @param position
     * @param response
     */
    public void moveList(String listId, String projectId, int position, @Nullable WebApiResponse response)
    {
        mMoveListResponse = response;
        // Passes an absolute position. moveListByRelativeListId below instead passes another list
        // id, and its result carries the moved list back.
        nativeMoveList(mNativeHandler, listId, projectId, position);
    }

    public void onMoveList(boolean success, String reason)
    {
        if (mMoveListResponse != null)
        {
            if (success)
                mMoveListResponse.onSuccess();
            else
                mMoveListResponse.onFailure(reason);
        }
    }

    /**
     * 归档列表
     * @param listId
     * @param projectId
     * @param response
     */
    public void archiveList(String listId, String projectId, @Nullable WebApiResponse response)
    {
        mArchiveListResponse = response;
        // listId comes before projectId here, matching the parameters. archiveCompletedTask and
        // the subscribe, copy, get-tasks and remove methods take projectId first, so the two ids
        // are easy to swap.
        nativeArchiveList(mNativeHandler, listId, projectId);
    }

    public void onArchiveList(boolean success, String reason)
    {
        if (mArchiveListResponse != null)
        {
            if (success)
                mArchiveListResponse.onSuccess();
            else
                mArchiveListResponse.onFailure(reason);
        }
    }


    public void moveListByRelativeListId(String listId, String projectId, String topListId, WebApiWithObjectResponse response)
    {
        mMoveListRelativeListIdResponse = response;
        nativeMoveListByRelativeListId(mNativeHandler, listId, projectId, topListId);
    }

    /**
     * On success the list object from native code is passed on, which the plain callback of
     * moveList has no room for.
     */
    public void onMoveListByRelativeListId(boolean success, String reason, Object list)
    {
        if (mMoveListRelativeListIdResponse != null)
        {
            if (success)
                mMoveListRelativeListIdResponse.onSuccess(list);
            else
                mMoveListRelativeListIdResponse.onFailure(reason);
        }
    }

    /**
     * 归档已完成任务
     * @param projectId
     * @param listId
     * @param response
     */
    public void archiveCompletedTask(String projectId, String listId, WebApiResponse response)
    {
        // Takes projectId before listId, the reverse of archiveList. It keeps its own callback
        // field, so archiving a list and archiving its completed tasks can be pending at once.
        mArchiveCompletedTaskResponse = response;
        nativeArchiveCompletedTask(mNativeHandler, projectId, listId);
    }

    public void onArchiveCompletedTask(boolean success, String reason)
    {
        if (mArchiveCompletedTaskResponse != null)
        {
            if (success)
                mArchiveCompletedTaskResponse.onSuccess();
            else
                mArchiveCompletedTaskResponse.onFailure(reason);
        }
    }


    /**
     * 列表订阅
     * @param projectId
     * @param listId
     * @param response
     */
    public void subscribeList(String projectId, String listId, WebApiResponse response)
    {
        // Subscribe and unsubscribe use separate fields, so both can be pending together and each
        // result reaches its own callback.
        mSubscribeListResponse = response;
        nativeSubscribeList(mNativeHandler, projectId, listId);
    }

    public void onSubscribeList(boolean success, String reason)
    {
        if (mSubscribeListResponse != null)
        {
            if (success)
                mSubscribeListResponse.onSuccess();
            else
                mSubscribeListResponse.onFailure(reason);
        }
    }

    /**
     * 列表取消订阅
     * @param projectId
     * @param listId
     * @param response
     */
    public void unSubscribeList(String projectId, String listId, WebApiResponse response)
    {
        mUnSubscribeListResponse = response;
        nativeUnSubscribeList(mNativeHandler, projectId, listId);
    }

    public void onUnSubscribeList(boolean success, String reason)
    {
        if (mUnSubscribeListResponse != null)
        {
            if (success)
                mUnSubscribeListResponse.onSuccess();
            else
                mUnSubscribeListResponse.onFailure(reason);
        }
    }


    public void copyList(String projectId, String listId, String name, WebApiWithObjectResponse response)
    {
        mCopyListResponse = response;
        // name is sent along with the source ids, and the copy comes back through onCopyList as an
        // object.
        nativeCopyList(mNativeHandler, projectId, listId, name);
    }

    public void onCopyList(boolean success, String reason, Object list)
    {
        if (mCopyListResponse != null)
        {
            if (success)
                mCopyListResponse.onSuccess(list);
            else
                mCopyListResponse.onFailure(reason);
        }
    }

    public void getTasksInList(String projectId, String listId, WebApiGetTasksInListResponse res)
    {
        mGetTasksInListResponse = res;
        nativeGetTasksInList(mNativeHandler, projectId, listId);
    }

    /**
     * On success it passes one list object plus its task array. On failure both are ignored and
     * only reason reaches the callback.
     */
    public void onGetTasksInList(boolean success, String reason, Object list, Object[] tasks)
    {
        if (mGetTasksInListResponse != null)
        {
            if (success)
                mGetTasksInListResponse.onSuccess(list, tasks);
            else
                mGetTasksInListResponse.onFailure(reason);
        }
    }

    public void removeList(String projectId, String listId, WebApiResponse response)
    {
        // Uses a field separate from mArchiveListResponse, so results for removing and for
        // archiving the same list never cross.
        mRemoveListResponse = response;
        nativeRemoveList(mNativeHandler, projectId, listId);
    }

    public void onRemoveList(boolean success, String reason)
    {
        if (mRemoveListResponse != null)
        {
            if (success)
                mRemoveListResponse.onSuccess();
            else
                mRemoveListResponse.onFailure(reason);
        }
    }

    /**
     * Every native method takes the handler first. The handler is inherited from CoreObject and
     * never set in this class.
     */
    private native void nativeUpdateListInCache(long nativeHandler, String listId, int position);

    private native List[] nativeFetchListsFromCacheByProjectId(long nativeHandler, String projectId);

    @Nullable
    private native List nativeFetchListFromCacheByListId(long nativeHandler, String listId);

    private native void nativeGetListsOfTasksByProjectId(long nativeHandler, String projectId);

    private native void nativeGetListsByProjectId(long nativeHandler, String projectId);

    private native void nativeMoveListByRelativeListId(long nativeHandler, String listId, String projectId, String topListId);

    private native void nativeCreateList(long nativeHandler, String projectId, String name, int position);

    private native void nativeRenameList(long nativeHandler, String listId, String projectId, String name);

    private native void nativeMoveList(long nativeHandler, String listId, String projectId, int position);

    private native void nativeArchiveList(long nativeHandler, String listId, String projectId);

    private native void nativeArchiveCompletedTask(long nativeHandler, String projectId, String listId);

    private native void nativeSubscribeList(long nativeHandler, String projectId, String listId);

    private native void nativeUnSubscribeList(long nativeHandler, String projectId, String listId);

    private native void nativeCopyList(long nativeHandler, String projectId, String listId, String name);

    private native void nativeGetTasksInList(long nativeHandler, String projectId, String listId);

    private native void nativeRemoveList(long nativeHandler, String projectId, String listId);
}
