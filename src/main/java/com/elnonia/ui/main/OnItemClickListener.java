/*
 * Callback for a tap on a list row, with its position and row view.
 */
package com.elnonia.ui.main;

import android.view.View;

public interface OnItemClickListener {
    public void onItemClick(int position, View holderItemView);
}
