package com.solrevia.core.document;

import android.support.annotation.IntDef;

import com.solrevia.core.base.JniHelper;
import com.solrevia.core.base.ElnoniaObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The Document class contains all the information of a specific document.
 */
public final class Document extends ElnoniaObject {

    /**
     * Retention is SOURCE, so lint checks these values at build time only; nothing enforces them
     * at runtime.
     */
    @IntDef({PROVIDER_ELNONIA, PROVIDER_SHIMO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Provider {
    }

    public static final int PROVIDER_ELNONIA = 0;
    public static final int PROVIDER_SHIMO = 1;

    private final String mDocumentId;
    private final String mName;
    private final String mSummary;
    private final String mContent;
    private final int mVersion;
    private final String mParentId;
    private final int mProvider;
    private final String mProviderUrl;
    private final String mProviderId;
    private final String mProjectId;
    private final boolean mDeleted;
    /**
     * Both timestamps are stored as passed, with no unit conversion here.
     */
    private final long mLastUpdatedAt;
    private final String mLastUpdatedBy;
    private final long mCreatedAt;
    private final String mCreator;
    /**
     * The same array is stored and returned as is, so writes into the result of
     * getViewingMembers() change this object despite the final modifier.
     */
    private final String[] mViewingMembers;

    /**
     * Package-private, so Documents are built only inside this package or from native code. The
     * four free-text fields arrive as byte arrays and are turned into Strings once here; ids,
     * numbers and the member list are kept exactly as passed.
     */
    Document(String documentId, byte[] name, byte[] summary,
             byte[] content, int version, String parentId, int provider,
             byte[] providerUrl, String providerId, String projectId,
             boolean deleted, long lastUpdatedAt, String lastUpdatedBy,
             long createdAt, String creator, String[] viewingMembers) {

        mDocumentId = documentId;
        mName = JniHelper.stringFromByteArray(name);
        mSummary = JniHelper.stringFromByteArray(summary);
        mContent = JniHelper.stringFromByteArray(content);
        mVersion = version;
        mParentId = parentId;
        mProvider = provider;
        mProviderUrl = JniHelper.stringFromByteArray(providerUrl);
        mProviderId = providerId;
        mProjectId = projectId;
        mDeleted = deleted;
        mLastUpdatedAt = lastUpdatedAt;
        mLastUpdatedBy = lastUpdatedBy;
        mCreatedAt = createdAt;
        mCreator = creator;
        mViewingMembers = viewingMembers;
    }

    /**
     * Returns the id of this document object.
     *
     * @return The id of this document.
     */
    public String getDocumentId() {
        return mDocumentId;
    }

    /**
     * Returns the name of this document object.
     *
     * @return The name of this document.
     */
    public String getName() {
        return mName;
    }

    /**
     * Returns the summary of this document object.
     *
     * @return The summary of this document.
     */
    public String getSummary() {
        return mSummary;
    }

    /**
     * Returns the content of this document object.
     *
     * @return The content of this document.
     */
    public String getContent() {
        return mContent;
    }

    /**
     * Returns the version of this document object.
     *
     * @return The version of this document.
     */
    public int getVersion() {
        return mVersion;
    }

    /**
     * Returns the parent id of this document object.
     *
     * @return The parent id of this document.
     */
    public String getParentId() {
        return mParentId;
    }

    /**
     * Returns the provider of this document object.
     * The value is one of Document.PROVIDER_ELNONIA and Document.PROVIDER_SHIMO.
     *
     * @return The provider of this document.
     * @see Provider
     */
    public int getProvider() {
        // Returns the raw int. Nothing here restricts it to PROVIDER_ELNONIA or PROVIDER_SHIMO,
        // because the constructor stores any value it gets.
        return mProvider;
    }

    /**
     * Returns the provider url of this document object.
     *
     * @return The provider url of this document.
     */
    public String getProviderUrl() {
        return mProviderUrl;
    }

    /**
     * Returns the provider id of this document object.
     *
     * @return The provider id of this document.
     */
    public String getProviderId() {
        return mProviderId;
    }

    /**
     * Returns the project id of this document object.
     *
     * @return The project id of this document.
     */
    public String getProjectId() {
        return mProjectId;
    }

    /**
     * Returns true if document has been deleted, false otherwise.
     *
     * @return True if document has been deleted, false otherwise.
     */
    public boolean isDeleted() {
        return mDeleted;
    }

    /**
     * Returns the lastUpdatedAt timestamp of this document object.
     *
     * @return The lastUpdatedAt timestamp of this document.
     */
    public long getLastUpdatedAt() {
        return mLastUpdatedAt;
    }

    /**
     * Returns id of the user who last updated this document object.
     *
     * @return The id of the user who last updated this document.
     */
    public String getLastUpdatedBy() {
        return mLastUpdatedBy;
    }

    /**
     * Returns the createdAt timestamp of this document object.
     *
     * @return The createdAt timestamp of this document.
     */
    public long getCreatedAt() {
        return mCreatedAt;
    }

    /**
     * Returns id of the user who created this document object.
     *
     * @return The id of the user who created this document.
     */
    public String getCreator() {
        return mCreator;
    }

    /**
     * Returns members who can view this document.
     *
     * @return members who can view this document.
     */
    public String[] getViewingMembers() {
        return mViewingMembers;
    }
}
