/*
 * Callback reporting a permission request's outcome: granted or denied.
 */
package com.elnonia.core.permission;

public interface RequestPermissionCallback {
    void granted();

    void denied();
}
