package com.solrevia.core.comment;

import android.support.annotation.Nullable;

import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.CoreObject;
import com.solrevia.core.director.Director;

public class CommentManager extends CoreObject {

    /**
     * The shared instance belongs to Director; construct this class directly only where Director
     * needs it.
     */
    public static CommentManager getInstance() {
        return Director.getInstance().getCommentManager();
    }

    @Override
    public void dispose() {

    }

    /**
     * Only one listener is kept per request kind. It is never cleared after a reply, so a later
     * reply also reaches it.
     */
    @Nullable
    private WebApiWithObjectsResponse mGetCommentsResponse;
    @Nullable
    private WebApiWithObjectResponse mPostCommentResponse;

    public CommentManager() {

    }

    @Nullable
    public Comment fetchCommentFromCacheById(final String commentId) {
        return nativeFetchCommentFromCacheById(mNativeHandler, commentId);
    }

    public Comment[] fetchLocalCommentsFromCache() {
        return nativeFetchLocalCommentsFromCache(mNativeHandler);
    }

    public void getComments(final int appType,
                            final String appId,
                            final String projId,
                            @Nullable final WebApiWithObjectsResponse response) {
        // A second getComments before the first reply replaces the listener, so every later result
        // goes to the newest caller only. A null listener still sends the request but drops its
        // result.
        mGetCommentsResponse = response;
        nativeGetComments(mNativeHandler, appType, appId, projId);
    }

    /**
     * Called with the request outcome; errMsg is used only on failure and result only on success.
     */
    public void onGetComments(final boolean success, final String errMsg, final Object[] result) {
        if (mGetCommentsResponse != null) {
            if (success) {
                mGetCommentsResponse.onSuccess(result);
            } else {
                mGetCommentsResponse.onFailure(errMsg);
            }
        }
    }

    public void postComment(final String content,
                            final String[] attachedFileIds,
                            final int parentAppType,
                            final String parentAppId,
                            final String projectId,
                            @Nullable final WebApiWithObjectResponse response){
        // Same single-slot rule as getComments: an overlapping post moves the reply to the newest
        // listener.
        mPostCommentResponse = response;
        nativePostComment(mNativeHandler,
                content,
                attachedFileIds,
                parentAppType,
                parentAppId,
                projectId);
    }

    public void onPostComment(final boolean success, final String errMsg, final Object result) {
        if (mPostCommentResponse != null) {
            if (success) {
                mPostCommentResponse.onSuccess(result);
            } else {
                mPostCommentResponse.onFailure(errMsg);
            }
        }
    }

    public void resumePostingLocalComments() {
        nativeResumePostingLocalComments(mNativeHandler);
    }

    // Native methods

    private native Comment nativeFetchCommentFromCacheById(final long nativeHandler, final String commentId);
    private native Comment[] nativeFetchCommentsFromCacheByApp(final long nativeHandler,
                                                               final int appType,
                                                               final String appId);
    private native Comment[] nativeFetchLocalCommentsFromCache(final long nativeHandler);
    private native void nativeGetComments(final long nativeHandler,
                                          final int appType,
                                          final String appId,
                                          final String projId);
    private native void nativePostComment(final long nativeHandler,
                                          final String content,
                                          final String[] attachedFileIds,
                                          final int parentAppType,
                                          final String parentAppId,
                                          final String projectId);
    private native void nativeResumePostingLocalComments(final long nativeHandler);
}
