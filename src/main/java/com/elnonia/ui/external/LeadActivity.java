/*
 * Shows a swipeable introduction whose page changes arrive from LeadScrollLayout through the
 * PageListener callback and are mirrored in a row of indicator dots. onCreate has to fill the dots
 * array before it registers itself as listener, because onPageSelected indexes that array. The
 * skip area and the back key both open LoginActivity and finish this screen.
 */
package com.elnonia.ui.external;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;

public class LeadActivity extends BaseActivity implements PageListener {

	private LeadScrollLayout pager;
	private LinearLayout dotsLayout;
	private RelativeLayout skipLayout;
	/**
	 * Filled in order from the first children of the dot layout; the one dot that is disabled
	 * marks the current page.
	 */
	private ImageView[] dots;
	/**
	 * Index of the page whose dot is disabled; it stays below pageCount because onPageSelected
	 * rejects the last page.
	 */
	private int currentPage;
	private int pageCount;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_lead);
		pager = (LeadScrollLayout) findViewById(R.id.lead_scroll_layout);
		dotsLayout = (LinearLayout) findViewById(R.id.lead_tag_layout);
		skipLayout = (RelativeLayout) findViewById(R.id.lead_skip_layout);
		skipLayout.setOnClickListener(skipListener);
		// the last page has no indicator dot
		pageCount = pager.getChildCount() - 1;
		dots = new ImageView[pageCount];
		for (int i = 0; i < pager.getChildCount() - 1; i++) {
			dots[i] = (ImageView) dotsLayout.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setTag(i);
		}
		currentPage = 0;
		dots[currentPage].setEnabled(false);
		pager.setPageListener(this);
	}

	/**
	 * monitor the switch event of the page
	 */
	@Override
	public final void onPageSelected(int page) {
		// The dots are hidden on the dot-less last page and shown again on every other page.
		dotsLayout.setVisibility(page == pageCount ? View.INVISIBLE : View.VISIBLE);

		// Returning here keeps the visibility change above. Example: with five children pageCount
		// is 4, so page 4 hides the dots and returns with currentPage still 3, and swiping back to
		// page 3 then finds it equal to currentPage, leaving dot 3 disabled as it was.
		if (page < 0 || page > pageCount - 1 || currentPage == page) {
			return;
		}
		// Swap the disabled state so that the dot of the new page is the one marked.
		dots[currentPage].setEnabled(true);
		dots[page].setEnabled(false);
		currentPage = page;
	}

	@Override
	public void onClick(View v) {

	}

	private View.OnClickListener skipListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lead_skip_layout:
				startActivity(new Intent(activity, LoginActivity.class));
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * the back key leaves the guide for the login screen
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(activity, LoginActivity.class));
			finish();
		}
		// False is returned for every key, including back after LoginActivity has already been
		// started.
		return false;
	}

}
