/*
 * Callback contract that receives the index of a newly applied skin.
 */
package com.elnonia.ui.skin;

public interface ISkinUpdate {
    void onSkinUpdate(int skinIndex);
}
