/*
 * Stand-in for aSmack's org.jivesoftware.smack.SmackAndroid (the Android build of Smack 4.0; the
 * served smack-core/smack-tcp 4.0.x have no Android part). Only what core/xmpp/IMService calls:
 * init(Context) when the service starts and onDestroy() when it stops.
 */
package org.jivesoftware.smack;

import android.content.Context;

/**
 * Readies Smack for use by an Android component: loads Smack's configuration (its providers and
 * start-up classes) once per process. Each init is paired with an onDestroy; the instance is
 * shared while any component holds it.
 */
public final class SmackAndroid {
    private static SmackAndroid sInstance;

    private int mUsers;

    public static synchronized SmackAndroid init(Context context) {
        if (sInstance == null) {
            sInstance = new SmackAndroid();
            // reading the version runs Smack's static set-up (smack-config.xml)
            SmackConfiguration.getVersion();
        }
        sInstance.mUsers++;
        return sInstance;
    }

    /** The component that called init is done with Smack. */
    public synchronized void onDestroy() {
        synchronized (SmackAndroid.class) {
            if (--mUsers <= 0 && sInstance == this) {
                sInstance = null;
            }
        }
    }
}
