/*
 * Callback that receives only the index of the clicked item.
 */
package com.elnonia.core.view;

public interface OnItemClickListener {
    public void onItemClick(int position);
}
