package com.solrevia.core.document;

import android.support.annotation.Nullable;

import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.CoreObject;
import com.solrevia.core.director.Director;

/**
 * The DocumentManager class supports many doucment related operations, which can manipulate
 * database synchronously and access Elnonia server asynchronously.
 */
public class DocumentManager extends CoreObject {

    /**
     * Each operation keeps one callback slot. A new request overwrites it, so if an earlier
     * request of the same kind is still in flight, its result goes to the latest callback. Slots
     * are never cleared after delivery.
     */
    @Nullable
    private WebApiWithObjectsResponse mGetDocumentsByProjectIdResponse;

    @Nullable
    private WebApiWithObjectResponse mGetDocumentByIdResponse;

    @Nullable
    private WebApiResponse mMoveDocumentToTrashResponse;

    @Nullable
    private WebApiResponse mSetViewingMembersResponse;

    /**
     * Static factory method, gets the only DocumentManager instance.
     *
     * @return The only DocumentManager instance.
     */
    public static DocumentManager getInstance() {

        // Director creates and holds the instance; this class never constructs one itself.
        return Director.getInstance().getDocumentManager();
    }

    /**
     * Disposes the DocumentManager object.
     */
    @Override
    public void dispose() {

    }

    /**
     * Synchronously gets a document with certain id from database.
     *
     * @param documentId The id of the document which is going to be fetched.
     * @return If this document exists in database, returns a Document object containing the detail
     * information of this Document, otherwise, returns null.
     */
    @Nullable
    public Document fetchDocumentFromCacheByDocumentId(String documentId) {

        // Reads the local database on the calling thread, using the native handle inherited from
        // CoreObject.
        return nativeFetchDocumentFromCacheByDocumentId(mNativeHandler, documentId);
    }

    /**
     * Synchronously gets documents which belongs to the same parentId from database.
     *
     * @param parentId The ParentId of documents which is going to be fetched.
     * @return A Document array containing document objects
     */
    public Document[] fetchDocumentsFromCacheByParentId(String parentId) {

        return nativeFetchDocumentsFromCacheByParentId(mNativeHandler, parentId);
    }

    /**
     * Synchronously gets documents which belongs to the same projectId from database.
     *
     * @param projectId The Id of project where documents which is going to be fetched located in.
     * @return A Document array containing document objects
     */
    public Document[] fetchDocumentsFromCacheByProjectId(String projectId) {

        return nativeFetchDocumentsFromCacheByProjectId(mNativeHandler, projectId);
    }

    /**
     * Asynchronously gets all documents belong to the same project via Elnonia server.
     *
     * @param projId              The id of the project which the documents belong to.
     * @param webApiWithObjectsls The callback which will be called when operation is done.
     */
    public void getDocumentsByProjectId(String projId, @Nullable WebApiWithObjectsResponse webApiWithObjectsls) {

        // Store the callback before starting the request. onGetDocumentsByProjectId reads this
        // field when the result arrives, and a callback stored afterwards could miss it.
        mGetDocumentsByProjectIdResponse = webApiWithObjectsls;

        nativeGetDocumentsByProjectId(mNativeHandler, projId);
    }

    /**
     * Receives the result of nativeGetDocumentsByProjectId. If no callback is stored, the result
     * is dropped. On success the error is not passed on; on failure the documents are not passed
     * on.
     */
    public void onGetDocumentsByProjectId(boolean success, String error, Object[] documents) {

        if (mGetDocumentsByProjectIdResponse != null) {

            if (success) {

                mGetDocumentsByProjectIdResponse.onSuccess(documents);
            } else {

                mGetDocumentsByProjectIdResponse.onFailure(error);
            }
        }
    }

    /**
     * Asynchronously gets a document with specified id in a specified project Id via Elnonia server.
     *
     * @param docId               The id of the document which is going to be fetched.
     * @param projId              The id of the project which document blongs to.
     * @param webApiWithObjectsls The callback which will be called when operation is done.
     */
    public void getDocumentById(String docId, String projId, @Nullable WebApiWithObjectResponse webApiWithObjectsls) {

        // Same order as getDocumentsByProjectId: store the callback first, then call native.
        mGetDocumentByIdResponse = webApiWithObjectsls;

        nativeGetDocumentById(mNativeHandler, docId, projId);
    }

    /**
     * documents holds a single object here and is handed to onSuccess without a cast.
     */
    public void onGetDocumentById(boolean success, String error, Object documents) {

        if (mGetDocumentByIdResponse != null) {

            if (success) {

                mGetDocumentByIdResponse.onSuccess(documents);
            } else {

                mGetDocumentByIdResponse.onFailure(error);
            }
        }
    }

    /**
     * Asynchronously moves a document to recycle bin via Elnonia server.
     *
     * @param docId       The id of document which is going to be deleted.
     * @param projId      The id of the project which document belongs to.
     * @param webApiWithObjectsls The callback which will be called when operation is done.
     */
    public void moveDocumentToTrash(String docId, String projId, @Nullable WebApiResponse webApiWithObjectsls) {

        // A null callback is allowed; the outcome is then ignored.
        mMoveDocumentToTrashResponse = webApiWithObjectsls;

        nativeMoveDocumentToTrash(mNativeHandler, docId, projId);
    }

    /**
     * Only success or an error message comes back; no object is delivered.
     */
    public void onMoveDocumentToTrash(boolean success, String error) {

        if (mMoveDocumentToTrashResponse != null) {

            if (success) {

                mMoveDocumentToTrashResponse.onSuccess();
            } else {

                mMoveDocumentToTrashResponse.onFailure(error);
            }
        }
    }

    /**
     * Asynchronously sets the members who can see the document via Elnonia server.
     *
     * @param uids       The ids of the members who can see the document.
     * @param docId      The id of document which the members can see.
     * @param projectId  The id of the project which document belongs to.
     * @param webApiWithObjectsls The callback which will be called when operation is done.
     */
    public void setViewingMembers(String[] uids, String docId, String projectId, @Nullable WebApiResponse webApiWithObjectsls) {

        // uids goes to native as the same array. There is no check here for null or empty input.
        mSetViewingMembersResponse = webApiWithObjectsls;

        nativeSetViewingMembers(mNativeHandler, uids, docId, projectId);
    }

    public void onSetViewingMembers(boolean success, String error) {

        if (mSetViewingMembersResponse != null) {

            if (success) {

                mSetViewingMembersResponse.onSuccess();
            } else {

                mSetViewingMembersResponse.onFailure(error);
            }
        }
    }

    @Nullable
    private native Document nativeFetchDocumentFromCacheByDocumentId(final long nativeHandler, final String documentId);

    private native Document[] nativeFetchDocumentsFromCacheByParentId(final long nativeHandler, final String parendId);

    private native Document[] nativeFetchDocumentsFromCacheByProjectId(final long nativeHandler, final String projectId);

    private native void nativeGetDocumentsByProjectId(final long nativeHandler, final String projectId);

    private native void nativeGetDocumentById(final long nativeHandler, final String documentId,
                                              final String projectId);

    private native void nativeMoveDocumentToTrash(final long nativeHandle, final String documentId, final String projectId);

    private native void nativeSetViewingMembers(final long nativeHandler, final String[] uids, final String documentId,
                                                final String projectId);
}
