package com.elnonia.ui.external;

/**
 * Told by {@link LeadScrollLayout} which guide page it snaps to.
 */
public interface PageListener {
    void onPageSelected(int page);
}
