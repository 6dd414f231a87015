package com.solrevia.core.api;

import android.support.annotation.UiThread;

public abstract class WebApiResponse {
    public abstract void onSuccess();

    /**
     * Returns true only for SIGNATURE_ERROR. A null errorCode throws.
     */
    @UiThread
    public boolean onFailure(String errorCode) {
        return errorCode.equals(WebApiError.SIGNATURE_ERROR);
    }
    @UiThread
    public boolean onFailure(String errorCode, int retryTimeSeconds) {
        return errorCode.equals(WebApiError.SIGNATURE_ERROR);
    }
}
