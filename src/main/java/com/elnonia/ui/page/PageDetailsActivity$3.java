package com.elnonia.ui.page;

import android.content.DialogInterface;

/**
 * Positive button of the dialog from showExitDialog(). It leaves via goBack.
 */
final class PageDetailsActivity$3 implements
		android.content.DialogInterface.OnClickListener {
	final PageDetailsActivity activity;

	PageDetailsActivity$3(PageDetailsActivity pagedetailsactivity) {
		activity = pagedetailsactivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.goBack();

	}
}
