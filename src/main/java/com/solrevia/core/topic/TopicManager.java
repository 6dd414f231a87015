/*
 * Passes topic requests for a project to native code and sends the results back to callers. Each
 * request method stores the caller's response in a field kept for that kind of request, then calls
 * the native method with mNativeHandler. The matching on… callback forwards the outcome to
 * onSuccess or onFailure of the response stored at that moment. A second request of the same kind
 * made before the first completes therefore replaces the earlier response. The two cache reads are
 * synchronous and return Topic objects directly.
 */
package com.solrevia.core.topic;

import android.support.annotation.Nullable;

import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.CoreObject;
import com.solrevia.core.director.Director;

/**
 * 话题管理类(数据类)
 */
public class TopicManager extends CoreObject {

    /**
     * Returns the instance that Director holds rather than building a new one.
     */
    public static TopicManager getInstance() {
        return Director.getInstance().getTopicManager();
    }

    /**
     * 获取话题列表
     *
     * @param projectId    项目ID
     * @param toTimeMillis 起始时间
     * @param numPerPage   每页数量
     * @param response     Web api response
     */
    public void getTopics(String projectId, long toTimeMillis, int numPerPage, @Nullable WebApiWithObjectsResponse response) {
        // toTimeMillis and numPerPage go to native code unchanged, so paging is driven by the time
        // the caller passes.
        mGetTopicsResponse = response;
        nativeGetTopics(mNativeHandler, projectId, toTimeMillis, numPerPage);
    }

    /**
     * 删除话题
     *
     * @param topicId   话题ID
     * @param projectId 项目ID
     * @param response  Web api response
     */
    public void removeTopicByTopicId(String topicId, String projectId, @Nullable WebApiResponse response) {
        // The response is stored before the native call, so a result delivered during that call
        // still finds it. A null response means the result is dropped.
        mRemoveTopicByTopicIdResponse = response;
        nativeRemoveTopicByTopicId(mNativeHandler, topicId, projectId);
    }

    /**
     * 获取话题 by ID
     *
     * @param topicId   话题ID
     * @param projectId 项目ID
     * @param response  Web api response
     */
    public void getTopicByTopicId(String topicId, String projectId, @Nullable WebApiWithObjectResponse response) {
        mGetTopicByTopicIdResponse = response;
        nativeGetTopicByTopicId(mNativeHandler, topicId, projectId);
    }

    /**
     * 创建话题
     *
     * @param projectId      项目ID
     * @param topicName      话题名
     * @param topicContent   话题内容
     * @param viewingmembers 可访问用户
     * @param response       Web api response
     */
    public void createTopic(String projectId, String topicName, String topicContent, String[] viewingmembers, @Nullable WebApiWithObjectResponse response) {
        mCreateTopicResponse = response;
        // The viewing-member array is passed as given, so null or an empty array reaches native
        // code unchanged.
        nativeCreateTopic(mNativeHandler, projectId, topicName, topicContent, viewingmembers);
    }

    /**
     * 设置话题可访问用户
     *
     * @param uids      用户IDs
     * @param topicId   话题ID
     * @param projectId 项目ID
     * @param response  Web api response
     */
    public void setViewingMembers(String[] uids, String topicId, String projectId, @Nullable WebApiResponse response) {
        mSetViewingMembersResponse = response;
        // Unlike createTopic, this sets members on an existing topic, and success returns no topic
        // object.
        nativeSetViewingMembers(mNativeHandler, uids, topicId, projectId);
    }

    /**
     * 删除附件
     *
     * @param fileId    附件ID
     * @param topicId   话题ID
     * @param projectId 项目ID
     * @param response  Web api response
     */
    public void detachAttachment(String fileId, String topicId, String projectId, @Nullable WebApiResponse response) {
        mDetachAttachmentResponse = response;
        // Removes the attachment reference from the topic identified by topicId and projectId.
        nativeDetachAttachment(mNativeHandler, fileId, topicId, projectId);
    }

    /**
     * 修改话题
     *
     * @param topicId   话题ID
     * @param projectId 项目ID
     * @param title     话题标题
     * @param content   话题内容
     * @param response  web api response
     */
    public void editTopicByTopicId(String topicId, String projectId, String title, String content, @Nullable WebApiWithObjectResponse response) {
        mEditTopicByTopicIdResponse = response;
        nativeEditTopicByTopicId(mNativeHandler, topicId, projectId, title, content);
    }

    /**
     * Does nothing, so the stored responses stay referenced after dispose.
     */
    @Override
    public void dispose() {
    }

    /**
     * Returns null when the cache holds no topic with this id.
     */
    @Nullable
    public Topic fetchTopicFromCacheByTopicId(String topicId) {
        return nativeFetchTopicFromCacheByTopicId(mNativeHandler, topicId);
    }

    /**
     * Reads synchronously from the native cache and makes no network request.
     */
    public Topic[] fetchTopicsFromCacheByProjectId(String projectId) {
        return nativeFetchTopicsFromCacheByProjectId(mNativeHandler, projectId);
    }

    /**
     * Called with the outcome of getTopics. When success is true the topics array goes to
     * onSuccess, otherwise error goes to onFailure. The field is not cleared afterwards.
     */
    void onGetTopics(boolean success, String error, Object[] topics, boolean hasMore) {
        if (mGetTopicsResponse != null) {
            if (success) {
                mGetTopicsResponse.onSuccess(topics);
            } else {
                mGetTopicsResponse.onFailure(error);
            }
        }
    }

    /**
     * onSuccess takes no argument here, so only a failure carries data: the error string.
     */
    void onRemoveTopicByTopicId(boolean success, String error) {
        if (mRemoveTopicByTopicIdResponse != null) {
            if (success) {
                mRemoveTopicByTopicIdResponse.onSuccess();
            } else {
                mRemoveTopicByTopicIdResponse.onFailure(error);
            }
        }
    }

    /**
     * On success the topic object goes to the response as delivered, without casting it to Topic.
     */
    void onGetTopicByTopicId(boolean success, String error, Object topic) {
        if (mGetTopicByTopicIdResponse != null) {
            if (success) {
                mGetTopicByTopicIdResponse.onSuccess(topic);
            } else {
                mGetTopicByTopicIdResponse.onFailure(error);
            }
        }
    }

    void onCreateTopic(boolean success, String error, Object topic) {
        if (mCreateTopicResponse != null) {
            if (success) {
                mCreateTopicResponse.onSuccess(topic);
            } else {
                mCreateTopicResponse.onFailure(error);
            }
        }
    }

    /**
     * The field is checked for null because setViewingMembers accepts a null response.
     */
    void onSetViewingMembers(boolean success, String error) {
        if (mSetViewingMembersResponse != null) {
            if (success) {
                mSetViewingMembersResponse.onSuccess();
            } else {
                mSetViewingMembersResponse.onFailure(error);
            }
        }
    }

    void onDetachAttachment(boolean success, String error) {
        if (mDetachAttachmentResponse != null) {
            if (success) {
                mDetachAttachmentResponse.onSuccess();
            } else {
                mDetachAttachmentResponse.onFailure(error);
            }
        }
    }

    /**
     * Public, unlike the other package-private callbacks, but it forwards results in the same way.
     */
    public void onEditTopicByTopicId(boolean success, String error, Object topic) {
        if (mEditTopicByTopicIdResponse != null) {
            if (success) {
                mEditTopicByTopicIdResponse.onSuccess(topic);
            } else {
                mEditTopicByTopicIdResponse.onFailure(error);
            }
        }
    }

    /**
     * Every native method takes the handle first, which the public methods always pass as
     * mNativeHandler.
     */
    private native void nativeGetTopics(long handle, String projectId, long toTimeMillis, int numPerPage);

    private native void nativeRemoveTopicByTopicId(long handle, String topicId, String projectId);

    private native void nativeGetTopicByTopicId(long handle, String topicId, String projectId);

    private native void nativeCreateTopic(long handle, String projectId, String topicName, String topicContent, String[] viewingmembers);

    private native void nativeSetViewingMembers(long handle, String[] uids, String topicId, String projectId);

    private native void nativeDetachAttachment(long handle, String fileId, String topicId, String projectId);

    private native void nativeEditTopicByTopicId(long handle, String topicId, String projectId, String title, String content);

    @Nullable
    private native Topic nativeFetchTopicFromCacheByTopicId(long handle, String topicId);

    private native Topic[] nativeFetchTopicsFromCacheByProjectId(long handle, String projectId);

    private WebApiWithObjectsResponse mGetTopicsResponse;
    private WebApiResponse mRemoveTopicByTopicIdResponse;
    private WebApiWithObjectResponse mGetTopicByTopicIdResponse;
    private WebApiWithObjectResponse mCreateTopicResponse;
    private WebApiResponse mSetViewingMembersResponse;
    private WebApiResponse mDetachAttachmentResponse;
    private WebApiWithObjectResponse mEditTopicByTopicIdResponse;
}
