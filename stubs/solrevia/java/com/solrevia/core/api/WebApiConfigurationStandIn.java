/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of WebApiConfiguration, bound by com.solrevia.standin.NativeBindings.
 */
package com.solrevia.core.api;

import com.solrevia.standin.Store;

/**
 * Keeps the eight strings of a configuration in the store under a new handle.
 */
public final class WebApiConfigurationStandIn {
    private WebApiConfigurationStandIn() {
    }

    public static long nativeCreateWebApiConfiguration(WebApiConfiguration self,
                                                       String elnoniaApiKey,
                                                       String elnoniaApiSecret, String version,
                                                       String channelName, String apiVersion,
                                                       String deviceToken, String accessToken,
                                                       String accessSecret) {
        return Store.get().addConfiguration(elnoniaApiKey, elnoniaApiSecret, version, channelName,
                apiVersion, deviceToken, accessToken, accessSecret);
    }

    public static void nativeReleaseWebApiConfiguration(WebApiConfiguration self,
                                                        long nativeHandler) {
        Store.get().releaseConfiguration(nativeHandler);
    }
}
