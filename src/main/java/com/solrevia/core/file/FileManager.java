package com.solrevia.core.file;

import android.support.annotation.Nullable;

import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.ApplicationType;
import com.solrevia.core.base.CoreObject;
import com.solrevia.core.director.Director;

/**
 * The FileManager class supports many file related operations, which can manipulate
 * database synchronously and access Elnonia server asynchronously.
 */
public class FileManager extends CoreObject {

    /**
     * One callback slot per operation. Each request overwrites its slot and nothing clears it, so
     * when two requests of the same kind overlap, both results go to the callback passed last.
     */
    private WebApiWithObjectsResponse mGetFilesResponse;
    private WebApiWithObjectResponse mCreateFolderInProjectResponse;
    private WebApiResponse mRemoveFileByProjectIdResponse;
    private WebApiWithObjectResponse mGetFileResponse;
    private WebApiWithObjectsResponse mGetAttachmentsByTaskIdResponse;
    private WebApiWithObjectsResponse mGetAttachmentsByTopicIdResponse;
    private WebApiWithObjectsResponse mGetAttachmentsByEventIdResponse;
    private WebApiWithObjectsResponse mGetAttachmentsByApplicationTypeResponse;
    private WebApiWithObjectResponse mAddFileToProjectResponse;
    private WebApiWithObjectResponse mAddFileToApplicationResponse;
    private WebApiWithObjectResponse mAddFileToCommentWithProjectIdResponse;
    private WebApiResponse mSetViewingMembersResponse;
    private WebApiWithObjectResponse mEditFileByIdResponse;

    /**
     * Static factory method, gets the only FileManager instance.
     *
     * @return The only FileManager instance.
     */
    public static FileManager getInstance() {

        // Director holds the instance; this class never constructs one.
        return Director.getInstance().getFileManager();
    }

    /**
     * Disposes the FileManager object.
     */
    @Override
    public void dispose() {

    }

    /**
     * Synchronously gets all root dir files in the specified project from the cached database.
     *
     * @param pid The ID of the project.
     * @return A File array containing the detail information of files.
     */
    public File[] fetchRootDirFilesFromCacheByProjectId(String pid) {

        // The fetch methods read the cache synchronously on the caller's thread, using the native
        // handle inherited from CoreObject.
        return nativeFetchRootDirFilesFromCacheByProjectId(mNativeHandler, pid);
    }

    /**
     * Synchronously gets a file with specified id from the cached database.
     *
     * @param fileId The ID of the file that want to fetch from cached database.
     * @return If this file exists, returns a File object containing the detail information of this
     * file, otherwise, will return null.
     */
    @Nullable
    public File fetchFileFromCacheByFileId(String fileId) {

        // null means no cached file with that id. The array-returning fetches are not marked
        // @Nullable.
        return nativeFetchFileFromCacheByFileId(mNativeHandler, fileId);
    }

    /**
     * Synchronously gets files with specified folderId from the cached database.
     *
     * @param projectId The ID of the project.
     * @param folderId  The ID of the folder whose children is going to be fetched.
     * @return A File array containing the detail information of each file.
     */
    public File[] fetchFilesFromCacheByFolderId(String projectId, String folderId) {

        // Takes projectId first, then folderId. Both are Strings, so swapping them still compiles.
        return nativeFetchFilesFromCacheByFolderId(mNativeHandler, projectId, folderId);
    }

    /**
     * Synchronously gets all files with specified appId from the cached database.
     *
     * @param appId: The ID of the application.
     * @return A File array containing the detail information of each file.
     */
    public File[] fetchFilesFromCacheByAppId(String appId) {
        return nativeFetchFilesFromCacheByAppId(mNativeHandler, appId);
    }

    /**
     * Asynchronously gets all files in the specified project via Elnonia server.
     *
     * @param projectId        The ID of the project.
     * @param folderId         The ID of the folder in the project.
     * @param webApiWithObjectsResponse The callback which will be called when operation is done.
     */
    public void getFiles(String projectId, String folderId, WebApiWithObjectsResponse webApiWithObjectsResponse) {

        // Store the callback before starting the request. onGetFiles reads the field when the
        // result arrives, and a callback stored afterwards could miss it.
        mGetFilesResponse = webApiWithObjectsResponse;

        nativeGetFiles(mNativeHandler, projectId, folderId);
    }

    void onGetFiles(boolean success, String error, Object[] files) {

        if (mGetFilesResponse != null) {

            if (success) {

                mGetFilesResponse.onSuccess(files);
            } else {

                mGetFilesResponse.onFailure(error);
            }
        }
    }

    /**
     * Asynchronously creates a folder with its name and its folderId.
     *
     * @param projectId        The ID of the project where the folder is creating.
     * @param folderName       The name of the folder.
     * @param folderParentId   The ID of the new folder's parent folder.
     * @param webApiWithObjectResponse The callback which will be called when operation is done.
     */
    public void createFolderInProject(String projectId, String folderName, String folderParentId,
                                      WebApiWithObjectResponse webApiWithObjectResponse) {
        // Same store-then-call order as getFiles.
        mCreateFolderInProjectResponse = webApiWithObjectResponse;

        nativeCreateFolderInProject(mNativeHandler, projectId, folderName, folderParentId);
    }

    void onCreateFolderInProject(boolean success, String error, Object folder) {

        if (mCreateFolderInProjectResponse != null) {

            if (success) {

                mCreateFolderInProjectResponse.onSuccess(folder);
            } else {

                mCreateFolderInProjectResponse.onFailure(error);
            }
        }
    }

    /**
     * Asynchronously delete a file or folder with its projectId and folder id.
     *
     * @param projectId        The ID of the project from where file is removing.
     * @param fileId         The ID of the file which is going to be removed.
     * @param webApiResponse The callback which will be called when operation is done.
     */
    public void removeFileByProjectId(String projectId, String fileId, WebApiResponse webApiResponse) {

        // Argument order is projectId, then fileId. This is the reverse of
        // DocumentManager.moveDocumentToTrash, which takes the document id first.
        mRemoveFileByProjectIdResponse = webApiResponse;

        nativeRemoveFileByProjectId(mNativeHandler, projectId, fileId);
    }

    /**
     * Reports only success or an error message; no object is returned for the removed file or
     * folder.
     */
    void onRemoveFileByProjectId(boolean success, String error) {

        if (mRemoveFileByProjectIdResponse != null) {

            if (success) {

                mRemoveFileByProjectIdResponse.onSuccess();
            } else {

                mRemoveFileByProjectIdResponse.onFailure(error);
            }
        }
    }

    /**
     * Asynchronously gets a file or folder with its fileId in the specified project.
     *
     * @param projectId        The ID of the project that the file in.
     * @param fileId           The ID of the specified file.
     * @param webApiWithObjectResponse The callback which will be called when operation is done.
     */
    public void getFile(String projectId, String fileId,
                        WebApiWithObjectResponse webApiWithObjectResponse) {

        // projectId comes first here as well. The attachment queries take the owner id first and
        // projectId second.
        mGetFileResponse = webApiWithObjectResponse;

        nativeGetFile(mNativeHandler, projectId, fileId);
    }

    void onGetFile(boolean success, String error, Object file) {

        if (mGetFileResponse != null) {

            if (success) {

                mGetFileResponse.onSuccess(file);
            } else {

                mGetFileResponse.onFailure(error);
            }
        }
    }

    /**
     * Asynchronously gets files with its taskId and projectId.
     *
     * @param taskId           The ID of the task.
     * @param projectId        The ID of the project where files in.
     * @param webApiWithObjectsResponse The callback which will be called when operation is done.
     */
    public void getAttachmentsByTaskId(String taskId, String projectId,
                                       WebApiWithObjectsResponse webApiWithObjectsResponse) {

        mGetAttachmentsByTaskIdResponse = webApiWithObjectsResponse;

        nativeGetAttachmentsByTaskId(mNativeHandler, taskId, projectId);
    }

    /**
     * On success the array is handed over as received and the error is ignored; on failure only
     * the error is passed.
     */
    void onGetAttachmentsByTaskId(boolean success, String error, Object[] attachments) {

        if (mGetAttachmentsByTaskIdResponse != null) {

            if (success) {

                mGetAttachmentsByTaskIdResponse.onSuccess(attachments);
            } else {

                mGetAttachmentsByTaskIdResponse.onFailure(error);
            }
        }
    }

    /**
     * Asynchronously gets files with its topicId and projectId.
     *
     * @param topicId          The ID of the topic.
     * @param projectId        The ID of the project where files in.
     * @param webApiWithObjectsResponse The callback which will be called when operation is done.
     */
    public void getAttachmentsByTopicId(String topicId, String projectId,
                                        WebApiWithObjectsResponse webApiWithObjectsResponse) {

        mGetAttachmentsByTopicIdResponse = webApiWithObjectsResponse;

        nativeGetAttachmentsByTopicId(mNativeHandler, topicId, projectId);
    }

    /**
     * Same delivery rule as onGetAttachmentsByTaskId.
     */
    void onGetAttachmentsByTopicId(boolean success, String error, Object[] attachments) {

        if (mGetAttachmentsByTopicIdResponse != null) {

            if (success) {

                mGetAttachmentsByTopicIdResponse.onSuccess(attachments);
            } else {

                mGetAttachmentsByTopicIdResponse.onFailure(error);
            }
        }
    }

    /**
     * Asynchronously gets files with its eventId and projectId.
     *
     * @param eventId          The ID of the event.
     * @param projectId        The ID of the project where files in.
     * @param webApiWithObjectsResponse The callback which will be called when operation is done.
     */
    public void getAttachmentsByEventId(String eventId, String projectId,
                                        WebApiWithObjectsResponse webApiWithObjectsResponse) {

        mGetAttachmentsByEventIdResponse = webApiWithObjectsResponse;

        nativeGetAttachmentsByEventId(mNativeHandler, eventId, projectId);
    }

    void onGetAttachmentsByEventId(boolean success, String error, Object[] attachments) {

        if (mGetAttachmentsByEventIdResponse != null) {

            if (success) {

                mGetAttachmentsByEventIdResponse.onSuccess(attachments);
            } else {

                mGetAttachmentsByEventIdResponse.onFailure(error);
            }
        }
    }

    /**
     * Asynchronously gets files with its applicationType, applicationId and projectId.
     *
     * @param appType   The type of application.
     * @param appId     The ID of the application.
     * @param projectId The ID of the project that the application in.
     * @param responses The callback which will be called when operation is done.
     */
    public void getAttachmentsByApplicationType(ApplicationType appType, String appId, String projectId,
                                                WebApiWithObjectsResponse responses) {

        // The callback is stored before appType is dereferenced. A null appType therefore throws
        // NullPointerException after the slot has already been replaced.
        mGetAttachmentsByApplicationTypeResponse = responses;

        // The enum reaches native code only as this int value.
        int appType_int = appType.getValue();

        nativeGetAttachmentsByApplicationType(mNativeHandler, appType_int, appId, projectId);
    }

    void onGetAttachmentsByApplicationType(boolean success, String error, Object[] attachments) {

        if (mGetAttachmentsByApplicationTypeResponse != null) {

            if (success) {

                mGetAttachmentsByApplicationTypeResponse.onSuccess(attachments);
            } else {

                mGetAttachmentsByApplicationTypeResponse.onFailure(error);
            }
        }
    }

    /**
     * Asynchronously uploads a file to the specified project, folder and retrieves the uploaded file.
     *
     * @param projectId           The project ID of which will add file.
     * @param folderId            The folder ID of the parent folder.
     * @param fileName            The name of added file.
     * @param filePath            The file local path.
     * @param fileSize            The size of added file.
     * @param webApiWithObjectResponse The callback which will be called when operation is done.
     */
    public void addFileToProject(String projectId, String folderId, String fileName, String filePath,
                                 int fileSize, WebApiWithObjectResponse webApiWithObjectResponse) {

        mAddFileToProjectResponse = webApiWithObjectResponse;

        // fileSize is an int, which caps it at 2,147,483,647.
        nativeAddFileToProject(mNativeHandler, projectId, folderId, fileName, filePath, fileSize);
    }

    void onAddFileToProject(boolean success, String error, Object addedFile) {

        if (mAddFileToProjectResponse != null) {

            if (success) {

                mAddFileToProjectResponse.onSuccess(addedFile);
            } else {

                mAddFileToProjectResponse.onFailure(error);
            }
        }
    }

    /**
     * Asynchronously uploads a file to the specified application, project and retrieves the uploaded file.
     *
     * @param applicationId       The application ID of which will add file.
     * @param applicationType     The application type.
     * @param projectId           The project ID of which will add file.
     * @param fileName            The name of added file.
     * @param filePath            The file local path.
     * @param fileSize            The size of added file.
     * @param webApiWithObjectResponse The callback which will be called when operation is done.
     */
    public void addFileToApplication(String applicationId, int applicationType, String projectId,
                                     String fileName, String filePath, int fileSize,
                                     WebApiWithObjectResponse webApiWithObjectResponse) {

        // applicationType is a raw int here, not ApplicationType, and goes to native unchanged.
        // getAttachmentsByApplicationType instead derives its int from ApplicationType.getValue().
        mAddFileToApplicationResponse = webApiWithObjectResponse;

        nativeAddFileToApplication(mNativeHandler, applicationId, applicationType, projectId, fileName, filePath, fileSize);
    }

    void onAddFileToApplication(boolean success, String error, Object addedFile) {

        if (mAddFileToApplicationResponse != null) {

            if (success) {

                mAddFileToApplicationResponse.onSuccess(addedFile);
            } else {

                mAddFileToApplicationResponse.onFailure(error);
            }
        }
    }

    /**
     * Asynchronously uploads a file and get the file object with projectId, fileName,
     * filePath, and fileSize.
     *
     * @param projectId           The project Id of the file.
     * @param fileName            The name of added file.
     * @param filePath            The file path.
     * @param fileSize            The file size.
     * @param webApiWithObjectResponse The callback which will be called when operation is done.
     */
    public void addFileToCommentWithProjectId(String projectId, String fileName, String filePath,
                                              int fileSize, WebApiWithObjectResponse webApiWithObjectResponse) {

        mAddFileToCommentWithProjectIdResponse = webApiWithObjectResponse;

        // No folder or application id is sent; only the project is passed along with the file
        // details.
        nativeAddFileToCommentWithProjectId(mNativeHandler, projectId, fileName, filePath, fileSize);
    }

    void onAddFileToCommentWithProjectId(boolean success, String error, Object addedFile) {

        if (mAddFileToCommentWithProjectIdResponse != null) {

            if (success) {

                mAddFileToCommentWithProjectIdResponse.onSuccess(addedFile);
            } else {

                mAddFileToCommentWithProjectIdResponse.onFailure(error);
            }
        }
    }

    /**
     * Asynchronously sets viewing members.
     *
     * @param uids       The ids of members who can see the specified file.
     * @param fileId     The id of file which the members can see.
     * @param projectId  The id of project where the file in.
     * @param webApiWithObjectResponse The callback which will be called when operation is done.
     */
    public void setViewingMembers(String[] uids, String fileId, String projectId, WebApiResponse webApiWithObjectResponse) {

        mSetViewingMembersResponse = webApiWithObjectResponse;

        // uids goes to native as the same array, with no check for null or empty input.
        nativeSetViewingMembers(mNativeHandler, uids, fileId, projectId);

    }

    void onSetViewingMembers(boolean success, String error) {

        if (mSetViewingMembersResponse != null) {

            if (success) {

                mSetViewingMembersResponse.onSuccess();
            } else {

                mSetViewingMembersResponse.onFailure(error);
            }
        }
    }

    /**
     * Asynchronously modifies file name and description.
     *
     * @param fileId      The id of file which is going to be modified.
     * @param projectId   The id of project where the file in.
     * @param name        The name of the file.
     * @param description The description of the file.
     * @param webApiWithObjectResponse The callback which will be called when operation is done.
     */
    public void editFileById(String fileId, String projectId, String name, String description,
                                 WebApiWithObjectResponse  webApiWithObjectResponse) {

        mEditFileByIdResponse = webApiWithObjectResponse;

        nativeEditFileById(mNativeHandler, fileId, projectId, name, description);
    }

    /**
     * editedFile goes to onSuccess exactly as received.
     */
    void onEditFileById(boolean success, String error, Object editedFile) {

        if (mEditFileByIdResponse != null) {

            if (success) {

                mEditFileByIdResponse.onSuccess(editedFile);
            } else {

                mEditFileByIdResponse.onFailure(error);
            }
        }
    }

    /**
     * Each declaration binds to native code by class, name and parameter types. Renaming one or
     * reordering its parameters breaks the link when it is called.
     */
    private native File[] nativeFetchRootDirFilesFromCacheByProjectId(long nativeHandle, String projectId);

    @Nullable
    private native File nativeFetchFileFromCacheByFileId(long nativeHandler, String fileId);

    private native File[] nativeFetchFilesFromCacheByFolderId(long nativeHandler, String projectId, String fileId);

    private native File[] nativeFetchFilesFromCacheByProjectId(long nativeHandler, String projectId);

    private native File[] nativeFetchFilesFromCacheByAppId(long nativeHandler, String appId);

    private native void nativeGetFiles(long nativeHandler, String projectId, String folderId);

    private native void nativeCreateFolderInProject(long nativeHandler, String projectId, String folderName, String folderParentId);

    private native void nativeRemoveFileByProjectId(long nativeHandler, String projectId, String fileId);

    private native void nativeGetFile(long nativeHandle, String projectId, String fileId);

    private native void nativeGetAttachmentsByTopicId(long nativeHandle, String topicId, String projectId);

    private native void nativeGetAttachmentsByTaskId(long nativeHandle, String taskId, String projectId);

    private native void nativeGetAttachmentsByEventId(long nativeHandle, String eventId, String projectId);

    private native void nativeGetAttachmentsByApplicationType(long nativeHandle, int applicationType, String applicationId, String projectId);

    private native void nativeAddFileToApplication(long nativeHandle, String applicationId, int applicationType, String projectId, String fileName, String filePath, int fileSize);

    private native void nativeAddFileToProject(long nativeHandle, String projectId, String folderId, String fileName, String filePath, int fileSize);

    private native void nativeAddFileToCommentWithProjectId(long nativeHandle, String projectId, String fileName, String filePath, int fileSize);

    private native void nativeSetViewingMembers(final long nativeHandler, final String[] uids, final String fileId,
                                                final String projectId);

    private native void nativeEditFileById(final long nativeHandler, final String fileId, final String projectId,
                                           final String name, final String description);

}
