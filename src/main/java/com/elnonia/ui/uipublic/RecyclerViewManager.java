/*
 * Adds an empty-state view to a LinearLayoutManager. setEmptyView stores the empty layout, sets
 * its icon, and applies visibility at once. notifyDataSetChanged shows that layout when the
 * attached adapter has no items and the show flag is set, then notifies the given adapter.
 */
package com.elnonia.ui.uipublic;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnonia.R;

public class RecyclerViewManager extends LinearLayoutManager {

	private View mEmpty;

	/**
	 * A one-shot switch. Passing false to setEmptyView hides the empty view for the next
	 * notifyDataSetChanged, which then sets it back to true.
	 */
	private boolean mShowEmpty = true;

	public RecyclerViewManager(Context context) {
		super(context);
	}

	public void setEmptyView(View layout, int resIcon, int resInfo, boolean show_empty) {
		mShowEmpty = show_empty;
		View imageView = layout.findViewById(R.id.img_empty);
		imageView.setBackgroundResource(resIcon);
		mEmpty = layout;

		// Passing null updates only the empty view's visibility; no adapter is notified.
		notifyDataSetChanged(null);
	}
	
	public void setEmptyRes(int resIcon) {
		// Before setEmptyView has run there is no empty layout, so this does nothing.
		if (mEmpty != null) {
			View imageView = mEmpty.findViewById(R.id.img_empty);
			imageView.setBackgroundResource(resIcon);
			
		}
	}
	
	
	public void notifyDataSetChanged(RecyclerView.Adapter adapter) {
		if (mEmpty != null) {
			// getItemCount counts the adapter's items. Example: an empty adapter with the flag
			// true shows the empty view, while a single item hides it.
			if (getItemCount() == 0 && mShowEmpty) {
				mEmpty.setVisibility(View.VISIBLE);
			} else {
				mEmpty.setVisibility(View.GONE);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			mShowEmpty = true;
		}
	}
}
