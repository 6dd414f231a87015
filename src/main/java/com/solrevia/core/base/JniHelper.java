/*
 * Static helpers for the native bridge: a writable path that is set once, the NULLPTR handle
 * value, disposal of a whole list, and byte-to-string decoding.
 */
package com.solrevia.core.base;

import java.util.List;

public class JniHelper {
    public static final long NULLPTR = 0;
    private static String sWritablePath;
    private static boolean sInited = false;

    /**
     * Only the first call takes effect and later paths are ignored; until it runs, getWritablePath
     * returns null.
     */
    public static void init(final String writablePath) {
        if (!sInited) {
            sWritablePath = writablePath;
            sInited = true;
        }
    }

    public static String getWritablePath() {
        return sWritablePath;
    }

    public static void disposeCoreObjects(List<? extends CoreObject> list) {
        for (CoreObject coreObject : list) {
            coreObject.dispose();
        }
    }

    public static String stringFromByteArray(byte[] value) {
        return new String(value);
    }
}
