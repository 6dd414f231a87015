/*
 * Immutable snapshot of one check item: its id, name, owning task id, position and checked flag,
 * all fixed at construction.
 */
package com.solrevia.core.task;

import com.solrevia.core.base.JniHelper;
import com.solrevia.core.base.ElnoniaObject;

public final class CheckItem extends ElnoniaObject
{
    private final String mCheckItemId;

    private final String mCheckItemName;

    private final String mTaskId;

    private final int mPosition;

    private final boolean mChecked;


    /**
     * The constructor is package-private, so code outside this package cannot build instances
     * directly. The name arrives as bytes and is decoded once here through
     * JniHelper.stringFromByteArray.
     */
    CheckItem(String checkItemId, byte[] checkItemName, String taskId, int position, boolean checked)
    {
        this.mCheckItemId = checkItemId;
        this.mCheckItemName = JniHelper.stringFromByteArray(checkItemName);
        this.mTaskId = taskId;
        this.mPosition = position;
        this.mChecked = checked;
    }


    public String getCheckItemId()
    {
        return mCheckItemId;
    }

    public String getCheckItemName()
    {
        return mCheckItemName;
    }

    public String getTaskId()
    {
        return mTaskId;
    }

    public int getPosition()
    {
        return mPosition;
    }

    public boolean isChecked()
    {
        return mChecked;
    }
}
