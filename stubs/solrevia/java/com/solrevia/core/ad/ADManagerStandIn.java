/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of ADManager, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.ad;

import com.solrevia.standin.Store;

/**
 * ADManager's natives.
 */
public final class ADManagerStandIn {
    private ADManagerStandIn() {
    }

    /** The stored ad whose time span holds the present moment, or null. */
    public static AD nativeFetchCurrentTimeADFromCache(ADManager self, long nativeHandler) {
        Store.AdRecord ad = Store.get().adAt(System.currentTimeMillis());
        if (ad == null) {
            return null;
        }
        return new AD(ad.adId, ad.startTime, ad.endTime, Store.bytes(ad.linkUrl),
                ad.imageUrls == null ? new String[0] : ad.imageUrls.clone(),
                Store.bytes(ad.bgColor), ad.displayDuration);
    }
}
