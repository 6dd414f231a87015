/*
 * Lets a fragment report its real height, offset and target top.
 */
package com.elnonia.ui.profile;

/**
 * Fragment回调接口
 */
public interface FragmentCallback {
    void onGetRealHeight(int height, int offset, int targetTop);
}
