/*
 * Sends check-item operations to native code through the inherited mNativeHandler. Cache reads and
 * the checked-flag update return their results directly. Mark, edit, create and delete are
 * asynchronous: each stores its callback in its own field and calls the native method. The
 * matching on* method later reads that field and reports either success, with the item object
 * where there is one, or failure with a reason. A null callback is accepted, and the outcome is
 * then dropped without error.
 */
package com.solrevia.core.task;

import android.support.annotation.Nullable;

import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.base.CoreObject;
import com.solrevia.core.director.Director;

public class CheckItemManager extends CoreObject
{
    /**
     * There is one field per asynchronous operation, so different operations can be pending
     * together. Two calls of the same operation share one field, so the second replaces the first
     * callback. No field is ever cleared after delivery.
     */
    private WebApiResponse mDeleteCheckItemRes;

    private WebApiWithObjectResponse mCreateCheckItemRes;

    private WebApiWithObjectResponse mEditCheckItemRes;

    private WebApiResponse mMarkCheckItemAsCheckedRes;

    public static CheckItemManager getInstance()
    {
        return Director.getInstance().getCheckItemManager();
    }

    @Override
    public void dispose()
    {}

    /**
     * Synchronous: it returns the native boolean as is, with no callback involved.
     */
    public boolean updateCheckItemChecked(String checkItemId, boolean checked)
    {
        return nativeUpdateCheckItemChecked(mNativeHandler, checkItemId, checked);
    }

    public CheckItem[] fetchCheckItemsFromCacheByTaskId(String taskId)
    {
        return nativeFetchCheckItemsFromCacheByTaskId(mNativeHandler, taskId);
    }
    /**
     * Can return null, as the annotation states, so callers must check the result before using it.
     */
    @Nullable
    public CheckItem fetchCheckItemFromCacheByCheckItemId(String checkItemId)
    {
        return nativeFetchCheckItemFromCacheByCheckItemId(mNativeHandler, checkItemId);
    }

    /**
     * 标记/取消标记checkitem
     *
     * @param isComplete
     * @param checkitemId
     * @param taskId
     * @param projectId
     * @param response
     */
    public void markCheckItemAsChecked(boolean isComplete, String checkitemId, String taskId, String projectId, @Nullable WebApiResponse response)
    {
        // Assigned before the native call, so the field is set even if the outcome is reported
        // before that call returns. The edit, create and delete methods follow the same order.
        mMarkCheckItemAsCheckedRes = response;
        nativeMarkCheckItemAsChecked(mNativeHandler, isComplete, checkitemId, taskId, projectId);
    }

    /**
     * Picks onSuccess or onFailure from the success flag. reason is passed only on failure.
     */
    public void onMarkCheckItemAsChecked(boolean success, String reason)
    {
        if (mMarkCheckItemAsCheckedRes != null)
        {
            if (success)
                mMarkCheckItemAsCheckedRes.onSuccess();
            else
                mMarkCheckItemAsCheckedRes.onFailure(reason);
        }
    }

    /**
     * 修改checkitem名称
     *
     * @param checkitemId
     * @param taskId
     * @param projectId
     * @param name
     * @param response
     */
    public void editCheckItem(String checkitemId, String taskId, String projectId, String name, @Nullable WebApiWithObjectResponse response)
    {
        mEditCheckItemRes = response;
        nativeEditCheckItem(mNativeHandler, checkitemId, taskId, projectId, name);
    }

    /**
     * On success the checkItem object is passed through without casting and reason is ignored. On
     * failure only reason is passed.
     */
    public void onEditCheckItem(boolean success, String reason, Object checkItem)
    {
        if (mEditCheckItemRes != null)
        {
            if (success)
                mEditCheckItemRes.onSuccess(checkItem);
            else
                mEditCheckItemRes.onFailure(reason);
        }
    }

    /**
     * 创建checkitem
     *
     * @param checkItemName
     * @param pos
     * @param taskId
     * @param projectId
     * @param response
     */
    public void createCheckItem(String checkItemName, int pos, String taskId, String projectId, @Nullable WebApiWithObjectResponse response)
    {
        mCreateCheckItemRes = response;
        nativeCreateCheckItem(mNativeHandler, checkItemName, pos, taskId, projectId);
    }

    /**
     * Routes like onEditCheckItem but reads mCreateCheckItemRes, so create and edit outcomes never
     * reach each other's callbacks.
     */
    public void onCreateCheckItem(boolean success, String reason, Object checkitem)
    {
        if (mCreateCheckItemRes != null)
        {
            if (success)
                mCreateCheckItemRes.onSuccess(checkitem);
            else
                mCreateCheckItemRes.onFailure(reason);
        }
    }

    /**
     * 删除checkitem
     *
     * @param checkitemId
     * @param taskId
     * @param projectId
     * @param response
     */
    public void deleteCheckItem(String checkitemId, String taskId, String projectId, @Nullable WebApiResponse response)
    {
        mDeleteCheckItemRes = response;
        nativeDeleteCheckItem(mNativeHandler, checkitemId, taskId, projectId);
    }

    /**
     * Uses the plain WebApiResponse callback, so a successful delete carries no object, only the
     * onSuccess signal.
     */
    public void onDeleteCheckItem(boolean success, String reason)
    {
        if (mDeleteCheckItemRes != null)
        {
            if (success)
                mDeleteCheckItemRes.onSuccess();
            else
                mDeleteCheckItemRes.onFailure(reason);
        }
    }

    private native boolean nativeUpdateCheckItemChecked(long nativeHandler, String checkItemId, boolean checked);

    private native CheckItem[] nativeFetchCheckItemsFromCacheByTaskId(long nativeHandler, String taskId);

    @Nullable
    private native CheckItem nativeFetchCheckItemFromCacheByCheckItemId(long nativeHandler, String checkItemId);

    private native void nativeMarkCheckItemAsChecked(long nativeHandler, boolean isComplete, String checkitemId, String taskId, String projectId);

    private native void nativeEditCheckItem(long nativeHandler, String checkitemId, String taskId, String projectId, String name);

    private native void nativeCreateCheckItem(long nativeHandler, String checkItemName, int pos, String taskId, String projectId);

    private native void nativeDeleteCheckItem(long nativeHandler, String checkitemId, String taskId, String projectId);
}
