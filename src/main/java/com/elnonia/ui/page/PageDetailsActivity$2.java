package com.elnonia.ui.page;

import android.content.DialogInterface;

/**
 * Positive button of the dialog from showExitDialog(String). It leaves via goBack.
 */
final class PageDetailsActivity$2 implements
		android.content.DialogInterface.OnClickListener {
	final PageDetailsActivity activity;

	PageDetailsActivity$2(PageDetailsActivity pagedetailsactivity) {
		activity = pagedetailsactivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.goBack();
	}
}
