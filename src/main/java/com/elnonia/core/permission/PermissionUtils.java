/*
 * Checks a permission request's result array for any denial.
 */
package com.elnonia.core.permission;

import android.content.pm.PackageManager;

public class PermissionUtils {
    /**
     * 验证某项权限是否被授予
     *
     * @param grantResults
     * @return
     */
    public static boolean checkSelfPermissionsGroupGranted(int[] grantResults) {
        // Stays true unless some entry equals PERMISSION_DENIED, so an empty array counts as
        // granted.
        boolean isGranted = true;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                isGranted = false;
                break;
            }
        }
        return isGranted;
    }
}
