package com.elnonia.ui.uipublic;

import android.content.DialogInterface;

/**
 * Positive button of showErrorDialog; since the dialog cannot be cancelled, leaving goes through
 * here.
 */
final class PostOrPageorFileDetailsActivity$2 implements DialogInterface.OnClickListener {
	final PostOrPageorFileDetailsActivity activity;
	
	PostOrPageorFileDetailsActivity$2(PostOrPageorFileDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		activity.goBack();
	}
}
