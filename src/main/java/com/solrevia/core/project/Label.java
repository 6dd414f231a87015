/*
 * Immutable record of one label, holding its id, name, color and owning project id; it is built
 * package-privately from a mix of strings and byte arrays and read back through plain getters.
 */
package com.solrevia.core.project;

import com.solrevia.core.base.JniHelper;
import com.solrevia.core.base.ElnoniaObject;

public final class Label extends ElnoniaObject {

    private final String mLabelId;

    private final String mLabelName;

    private final String mLabelColor;

    private final String mProjectId;

    /*package*/ Label(String labelId, byte[] labelName, byte[] labelColor, String projectId) {
        mLabelId = labelId;
        // The name is decoded with the platform default charset via new String, while the color
        // goes through JniHelper.
        mLabelName = new String(labelName);
        mLabelColor = JniHelper.stringFromByteArray(labelColor);
        mProjectId = projectId;
    }

    public String getLabelId() {
        return mLabelId;
    }

    public String getLabelName() {
        return mLabelName;
    }

    public String getLabelColor() {
        return mLabelColor;
    }

    public String getProjectId() {
        return mProjectId;
    }

}
