package com.elnonia.ui.post;

import android.content.DialogInterface;

/**
 * Dialog button listener: pressing the button always leaves the screen through goBack.
 */
final class PostDetailsActivity$3 implements android.content.DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.goBack();
	}
	PostDetailsActivity$3( PostDetailsActivity activity) {
		super();
		this.activity = activity;
	}
	final PostDetailsActivity activity;
}
