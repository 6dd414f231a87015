/*
 * Java front end for comment work done in native code through mNativeHandler. Cache lookups call
 * native code and return its result directly. getComments and postComment first queue the caller's
 * listener and then start the native request. Replies come back through onGetComments and
 * onPostComment, and each one takes the oldest waiting listener from its own queue. This pairing
 * only holds if every request gets exactly one reply and replies arrive in request order.
 */
package com.solrevia.core.comment;

import android.support.annotation.Nullable;

import java.util.LinkedList;
import java.util.Queue;

import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.CoreObject;
import com.solrevia.core.director.Director;

public class CommentManager extends CoreObject {

    /**
     * Doesn't create anything; it returns the instance that Director holds.
     */
    public static CommentManager getInstance() {
        return Director.getInstance().getCommentManager();
    }

    @Override
    public void dispose() {

    }

    /**
     * Get-comments and post-comment listeners are queued in request order and each receives one
     * reply.
     */
    private final Queue<WebApiWithObjectsResponse> mGetCommentsResponses =
            new LinkedList<WebApiWithObjectsResponse>();
    /**
     * Kept apart from the get queue so a post reply can never take a get-comments listener, or the
     * reverse.
     */
    private final Queue<WebApiWithObjectResponse> mPostCommentResponses =
            new LinkedList<WebApiWithObjectResponse>();

    public CommentManager() {

    }

    /**
     * May return null, per the annotation, so callers must check before using the result.
     */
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
        // Listeners are queued in request order, so each reply goes to the caller that sent it.
        // A null listener still sends the request but drops its result.
        mGetCommentsResponses.add(response);
        // The listener is queued before the native call so it is already waiting whenever the
        // matching reply is delivered.
        nativeGetComments(mNativeHandler, appType, appId, projId);
    }

    /**
     * Example: getComments(A) then getComments(B) leaves the queue as [A, B], so the first reply
     * goes to A and the second to B. If the queue is empty, poll returns null and the reply is
     * dropped.
     */
    public void onGetComments(final boolean success, final String errMsg, final Object[] result) {
        WebApiWithObjectsResponse response = mGetCommentsResponses.poll();
        if (response != null) {
            if (success) {
                response.onSuccess(result);
            } else {
                response.onFailure(errMsg);
            }
        }
    }

    public void postComment(final String content,
                            final String[] attachedFileIds,
                            final int parentAppType,
                            final String parentAppId,
                            final String projectId,
                            @Nullable final WebApiWithObjectResponse response){
        // Listeners are queued in request order, so each reply goes to the caller that sent it.
        mPostCommentResponses.add(response);
        // If the native call throws, the listener just added stays queued, and the next reply
        // would go to it.
        nativePostComment(mNativeHandler,
                content,
                attachedFileIds,
                parentAppType,
                parentAppId,
                projectId);
    }

    /**
     * Works like onGetComments, but for single-object post replies, drawn from the separate post
     * queue.
     */
    public void onPostComment(final boolean success, final String errMsg, final Object result) {
        WebApiWithObjectResponse response = mPostCommentResponses.poll();
        // This null case covers both a null listener queued by postComment and a reply that
        // arrives when the queue is empty.
        if (response != null) {
            if (success) {
                response.onSuccess(result);
            } else {
                response.onFailure(errMsg);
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
