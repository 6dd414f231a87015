package com.solrevia.core.api;

import android.support.annotation.UiThread;

public abstract class WebApiResponse {
    public abstract void onSuccess();

    /**
     * Returns true only for SIGNATURE_ERROR. A null errorCode throws. The managers call this
     * form; it hands on to the two-argument form, which screens may override instead.
     */
    @UiThread
    public boolean onFailure(String errorCode) {
        return onFailure(errorCode, 0);
    }
    @UiThread
    public boolean onFailure(String errorCode, int retryTimeSeconds) {
        return errorCode.equals(WebApiError.SIGNATURE_ERROR);
    }
}
