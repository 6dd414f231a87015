/*
 * Version-check callback; the bare onSuccess does nothing, so subclasses implement only the
 * four-value form.
 */
package com.solrevia.core.api;

public abstract class WebApiCheckVersionResponse extends WebApiResponse {
    @Override
    public void onSuccess() {}
    public abstract void onSuccess(int latestVersionCode, String latestVersionName, String downloadUrl, String versionDescription);
}
