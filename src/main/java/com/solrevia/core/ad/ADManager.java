/*
 * Routes ad requests to native code through the handle inherited from CoreObject. getADs stores
 * the caller's response and then asks the native side for Android ads. onGetADs, marked as the JNI
 * callback, sends the result to onSuccess or onFailure. Only one pending response is kept, so a
 * second getADs call made before the callback replaces the first.
 */
package com.solrevia.core.ad;

import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.CoreObject;
import com.solrevia.core.director.Director;

public class ADManager extends CoreObject {
    public static ADManager getInstance() {
        return Director.getInstance().getADManager();
    }

    //Methods member

    @Override
    public void dispose() {

    }

    public AD fetchCurrentTimeADFromCache() {
        return nativeFetchCurrentTimeADFromCache(mNativeHandler);
    }

    public void getADs(WebApiWithObjectsResponse response) {
        mGetADsResponse = response;
        nativeGetADs(mNativeHandler, AD.ADPLATFORM_ANDROID);
    }

    //JNI callback
    public void onGetADs(boolean success, String errorCode, Object[] objects) {
        if (mGetADsResponse != null) {

            if (success) {
                mGetADsResponse.onSuccess(objects);
            } else {
                mGetADsResponse.onFailure(errorCode);
            }
        }
    }

    // JNI native methods
    private native AD nativeFetchCurrentTimeADFromCache(long nativeHandler);
    private native void nativeGetADs(long nativeHandler, @AD.ADPlatform int platform);

    //Member variables
    private WebApiWithObjectsResponse mGetADsResponse;

}
