package com.solrevia.core.base;

/**
 * Base class for wrappers around a native object. The handle stays NULLPTR (0) until a subclass
 * constructor or setNativeHandler assigns it.
 */
public abstract class CoreObject {
    /**
     * The native handler pointed to native object
     * We use volatile keyword to provide visibility guarantee
     */
    protected volatile long mNativeHandler = JniHelper.NULLPTR;

    /**
     *  dispose the mNativeHandler to release memory in native
     */
    public abstract void dispose();

    /**
     * Fetch the native handler pointed to a native object
     * @return long
     */
    public long getNativeHandler() {
        return mNativeHandler;
    }

    /**
     * Set the native handler pointed to a native object
     * @param handler long
     */
    public void setNativeHandler(long handler) {
        mNativeHandler = handler;
    }
}
