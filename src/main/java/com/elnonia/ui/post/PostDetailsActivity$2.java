package com.elnonia.ui.post;

import android.content.DialogInterface;

/**
 * Dialog button listener: pressing the button always leaves the screen through goBack.
 */
final class PostDetailsActivity$2 implements android.content.DialogInterface.OnClickListener {

	final PostDetailsActivity activity;
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.goBack();
		
	}
	PostDetailsActivity$2( final PostDetailsActivity activity) {
		super();
		this.activity = activity;
	}
}
