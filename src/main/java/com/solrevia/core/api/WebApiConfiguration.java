/*
 * Keeps request settings in a native object created by the constructor and freed by dispose: API
 * key and secret, app version, channel, API version, device token and access credentials. The Java
 * object holds only the handle.
 */
package com.solrevia.core.api;

import android.support.annotation.IntDef;

import com.solrevia.core.base.CoreObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WebApiConfiguration extends CoreObject {

    /**
     * Request method codes; SOURCE retention means only tooling checks that ints come from this
     * set.
     */
    @IntDef({TYPE_GET, TYPE_POST, TYPE_PUT, TYPE_DELETE, TYPE_UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}

    public static final int TYPE_GET = 0;
    public static final int TYPE_POST = 1;
    public static final int TYPE_PUT = 2;
    public static final int TYPE_DELETE = 3;
    public static final int TYPE_UNKNOWN = 4;

    public WebApiConfiguration(String elnoniaApiKey, String elnoniaApiSecret, String version,
                               String channelName, String apiVersion, String deviceToken,
                               String accessToken, String accessSecret) {
        mNativeHandler = nativeCreateWebApiConfiguration(elnoniaApiKey, elnoniaApiSecret,
                version, channelName, apiVersion, deviceToken, accessToken, accessSecret);
    }

    @Override
    public void dispose() {
        // After this the handle still holds the released native address, so call dispose once and
        // do not use the object afterwards.
        nativeReleaseWebApiConfiguration(mNativeHandler);
    }

    private native long nativeCreateWebApiConfiguration(String elnoniaApiKey, String elnoniaApiSecret,
                                   String version, String channelName, String apiVersion, String deviceToken,
                                   String accessToken, String accessSecret);
    private native void nativeReleaseWebApiConfiguration(long nativeHandler);
}
