package com.elnonia.ui.uipublic;

import android.content.DialogInterface;

/**
 * Positive button of showUnavailableDialog; the dialog cannot be cancelled, so this closes the
 * screen.
 */
final class PostOrPageorFileDetailsActivity$3 implements DialogInterface.OnClickListener {
	final PostOrPageorFileDetailsActivity activity;
	
	PostOrPageorFileDetailsActivity$3(PostOrPageorFileDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		activity.goBack();
	}
}
