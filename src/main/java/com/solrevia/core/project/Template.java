/*
 * Wraps a native template object through its handle. Each getter passes mNativeHandler to a native
 * method, and dispose releases that handle, so getters should not be called after dispose.
 */
package com.solrevia.core.project;

import com.solrevia.core.base.CoreObject;

public class Template extends CoreObject {
    /**
     * Takes ownership of the handle by storing it in mNativeHandler, which CoreObject provides.
     */
    public Template(long handler) {
        mNativeHandler = handler;
    }

    @Override
    public void dispose() {
        nativeReleaseTemplate(mNativeHandler);
    }

    public String getTemplateId() {
        return nativeGetTemplateId(mNativeHandler);
    }

    public String getTemplateName() {
        return nativeGetTemplateName(mNativeHandler);
    }

    public String[] getListNames() {
        return nativeGetListNames(mNativeHandler);
    }

    private native void nativeReleaseTemplate(long handler);

    private native String nativeGetTemplateId(long handler);

    private native String nativeGetTemplateName(long handler);

    private native String[] nativeGetListNames(long handler);
}
