/*
 * Callback delivering one native-backed CoreObject; the argument-free onSuccess is a no-op.
 */
package com.solrevia.core.api;

import com.solrevia.core.base.CoreObject;

public abstract class WebApiWithCoreObjectResponse extends WebApiResponse {
    @Override
    public void onSuccess() {}

    public abstract void onSuccess(CoreObject coreObject);
}
