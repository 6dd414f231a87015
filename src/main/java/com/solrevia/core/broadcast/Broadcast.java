/*
 * Wraps a broadcast record that lives in native code and is reached only through a long handle.
 * The constructor stores that handle in mNativeHandler, inherited from CoreObject. Every getter
 * passes the handle to its matching native method and returns the result as is, so nothing is
 * cached on the Java side.
 */
package com.solrevia.core.broadcast;

import com.solrevia.core.base.CoreObject;

public class Broadcast extends CoreObject {

    /**
     * Named type codes for getType. The int comes straight from native code and is not checked
     * against these values.
     */
    public static final int NEW_FUNCTION = 1;
    public static final int NEW_SUGGESTION = 2;
    public static final int NEW_ACTIVITION = 3;

    public Broadcast(long nativeHandler) {
        mNativeHandler = nativeHandler;
    }

    public String getBroadcastId() {
        return nativeGetBroadcastId(mNativeHandler);
    }

    public String getTitle() {
        return nativeGetTitle(mNativeHandler);
    }

    public String getCoverUrl() {
        return nativeGetCoverUrl(mNativeHandler);
    }

    public String getContentUrl() {
        return nativeGetContentUrl(mNativeHandler);
    }

    public int getType() {
        return nativeGetType(mNativeHandler);
    }

    @Override
    public void dispose() {
        nativeReleaseBroadcast(mNativeHandler);
    }

    private native String nativeGetBroadcastId(long nativeHandler);
    private native String nativeGetTitle(long nativeHandler);
    private native String nativeGetCoverUrl(long nativeHandler);
    private native String nativeGetContentUrl(long nativeHandler);
    private native int nativeGetType(long nativeHandler);
    private native void nativeReleaseBroadcast(long nativeHandler);
}
