/*
 * Immutable snapshot of one list: its id, display name, position, owning project id and whether it
 * is subscribed.
 */
package com.solrevia.core.task;

import com.solrevia.core.base.JniHelper;
import com.solrevia.core.base.ElnoniaObject;

public final class List extends ElnoniaObject
{
    private final String mListId;

    private final String mListName;

    private final int mPosition;

    private final String mProjectId;

    private final boolean mSubscribed;


    /**
     * The constructor is package-private. The name comes in as bytes and is decoded once through
     * JniHelper.stringFromByteArray, so getListName returns the stored string without further
     * work.
     */
    List(String listId, byte[] listName, int position, String projectId, boolean isSubscribed)
    {
        this.mListId = listId;
        this.mListName = JniHelper.stringFromByteArray(listName);
        this.mPosition = position;
        this.mProjectId = projectId;
        this.mSubscribed = isSubscribed;
    }

    public String getListId()
    {
        return mListId;
    }

    public String getListName()
    {
        return mListName;
    }

    public int getPosition()
    {
        return mPosition;
    }

    public String getProjectId()
    {
        return mProjectId;
    }

    public boolean isSubscribed()
    {
        return mSubscribed;
    }
}
