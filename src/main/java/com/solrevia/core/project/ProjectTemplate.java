/*
 * Immutable value object built by native code, holding a template's id, name and list names. The
 * name arrives as bytes and is decoded once in the constructor.
 */
package com.solrevia.core.project;

import com.solrevia.core.base.JniHelper;
import com.solrevia.core.base.ElnoniaObject;

public final class ProjectTemplate extends ElnoniaObject {
    private final String mTemplateId;
    private final String mName;
    private final String[] mListNames;

    // called in native
    ProjectTemplate(String templateId, byte[] name, String[] listNames) {
        mTemplateId = templateId;
        // Only the name is decoded here, through JniHelper.stringFromByteArray; the id and list
        // names arrive already as Strings.
        mName = JniHelper.stringFromByteArray(name);
        mListNames = listNames;
    }

    /** 模板id */
    public String getTemplateId() {
        return mTemplateId;
    }

    /** 模板名称 */
    public String getName() {
        return mName;
    }

    /** 清单名称 */
    public String[] getListNames() {
        // Returns the stored array reference itself, so a caller that changes its elements changes
        // this template's list names.
        return mListNames;
    }
}
