/*
 * Long-press callback for list rows; MessagesFragment's implementation always returns true.
 */
package com.elnonia.ui.main;

import android.view.View;

public interface OnItemLongClickListener {
	public boolean onLongClick(int position, View holderItemView);
}
