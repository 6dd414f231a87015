/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of Permission, bound by com.solrevia.standin.NativeBindings.
 */
package com.solrevia.core.base;

import com.solrevia.standin.Store;

/**
 * Keeps a permission (bits, target type, target id) in the store under a new handle.
 */
public final class PermissionStandIn {
    private PermissionStandIn() {
    }

    public static long nativeCreatePermission(Permission self, int permission, int permissionType,
                                              String id) {
        return Store.get().addPermission(permission, permissionType, id);
    }

    public static void nativeReleasePermission(Permission self, long nativeHandler) {
        Store.get().releasePermission(nativeHandler);
    }
}
