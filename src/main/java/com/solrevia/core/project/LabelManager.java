/*
 * Routes label work for projects to native code through the handle mNativeHandler: two cache
 * lookups return Label objects directly, while add, edit and remove store a caller's callback in a
 * field and then start the native operation. The matching on* method later turns a success flag
 * into onSuccess or onFailure on the stored callback. Each operation has a single callback slot,
 * so starting the same operation again before its result arrives replaces the earlier callback,
 * and that earlier caller is never told the outcome.
 */
package com.solrevia.core.project;

import android.support.annotation.Nullable;

import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.base.CoreObject;
import com.solrevia.core.director.Director;

public class LabelManager extends CoreObject {

    /**
     * Callback slots are never cleared after dispatch, so a repeated on* call reaches the same
     * callback again.
     */
    @Nullable
    private WebApiWithObjectResponse mAddLabelToProjectResponse;

    @Nullable
    private WebApiResponse mEditLabelByProjectIdResponse;

    @Nullable
    private WebApiResponse mRemoveLabelFromProjectResponse;

    /**
     * Returns the instance held by Director rather than creating one here.
     */
    public static LabelManager getInstance() {
        return Director.getInstance().getLabelManager();
    }

    @Override
    public void dispose() {
    }

    public Label[] fetchLabelsFromCacheByProjectId(String projectId) {
        return nativeFetchLabelsFromCacheByProjectId(mNativeHandler, projectId);
    }

    /**
     * May return null, as the native declaration is annotated.
     */
    @Nullable
    public Label fetchLabelFromCacheByLabelId(String labelId) {
        return nativeFetchLabelFromCacheByLabelId(mNativeHandler, labelId);
    }

    public void addLabelToProject(String projectId, String labelName, String labelColor,
                                  @Nullable WebApiWithObjectResponse response) {
        // Set before the native call so the callback is already in place when the result is
        // reported.
        mAddLabelToProjectResponse = response;
        nativeAddLabelToProject(mNativeHandler, projectId, labelName, labelColor);
    }

    /**
     * With no stored callback the result is dropped; object is passed to onSuccess unchanged and
     * ignored on failure.
     */
    public void onAddLabelToProject(boolean success, String errorMessage, Object object) {
        if (mAddLabelToProjectResponse != null) {
            if (success) {
                mAddLabelToProjectResponse.onSuccess(object);
            } else {
                mAddLabelToProjectResponse.onFailure(errorMessage);
            }
        }
    }

    public void editLabelByProjectId(String projectId, String labelId, String labelName, String labelColor,
                                     @Nullable WebApiResponse response) {
        mEditLabelByProjectIdResponse = response;
        nativeEditLabelByProjectId(mNativeHandler, projectId, labelId, labelName, labelColor);
    }

    public void onEditLabelByProjectId(boolean success, String errorMessage) {
        if (mEditLabelByProjectIdResponse != null) {
            if (success) {
                mEditLabelByProjectIdResponse.onSuccess();
            } else {
                mEditLabelByProjectIdResponse.onFailure(errorMessage);
            }
        }
    }

    public void removeLabelFromProject(String projectId, String labelId, String labelColor,
                                       @Nullable WebApiResponse response) {
        mRemoveLabelFromProjectResponse = response;
        nativeRemoveLabelFromProject(mNativeHandler, projectId, labelId, labelColor);
    }

    public void onRemoveLabelFromProject(boolean success, String errorMessage) {
        if (mRemoveLabelFromProjectResponse != null) {
            if (success) {
                mRemoveLabelFromProjectResponse.onSuccess();
            } else {
                mRemoveLabelFromProjectResponse.onFailure(errorMessage);
            }
        }
    }

    private native Label[] nativeFetchLabelsFromCacheByProjectId(long nativeHandler, String projectId);

    @Nullable
    private native Label nativeFetchLabelFromCacheByLabelId(long nativeHandler, String labelId);

    private native void nativeAddLabelToProject(long nativeHandler, String projectId, String labelName, String labelColor);

    private native void nativeEditLabelByProjectId(long nativeHandler, String projectId, String labelId, String labelName, String labelColor);

    private native void nativeRemoveLabelFromProject(long nativeHandler, String projectId, String labelId, String labelColor);

}
