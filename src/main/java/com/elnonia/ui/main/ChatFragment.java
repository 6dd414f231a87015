/*
 * Shows the user's chats in a swipeable list, with a search header and a load-more footer.
 * onCreateView builds the views and hands one chat list to ChatAdapter. It then wires up the
 * search, scroll and swipe callbacks. Typing in the search box filters the adapter, and the footer
 * button asks LoadChatsTask for the next page. Tapping a row opens ChatActivity.
 */
package com.elnonia.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SearchView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.base.DeviceInfo;
import com.elnonia.data.entity.Chat;
import com.elnonia.lib.swipelistview.SwipeListView;
import com.elnonia.ui.chat.ChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFragment extends BaseFragment implements View.OnClickListener,
		SearchView.OnQueryTextListener {

	/**
	 * Used as the context for inflating views, for ChatAdapter and for the chat Intent, so it must
	 * be non-null before onCreateView runs.
	 */
	public BaseActivity activity;
	ChatAdapter adapter;
	List chats;
	/**
	 * Page number of the last load-more request. It is reset to 1 in onCreate and raised before
	 * each request, so the first press asks for page 2.
	 */
	public int page = 1;
	private SwipeListView listView;

	ImageView placeholderImage;

	Button loadMoreButton;
	private SearchView searchView;
	private View searchHeader;

	/**
	 * Static, so it can be read without a fragment instance; onCreate sets it to true.
	 */
	public static boolean active = false;

	/**
	 * Raised and lowered by the swipe list callbacks a() and b().
	 */
	int pendingCount = 0;

	// Chats without an entry in the map get an unread count of zero
	void updateUnreadCounts() {
		Map map = new HashMap();
		for (Chat chat : (List<Chat>) chats) {
			chat.count_unread = (Integer) map.get(chat.opposites) == null ? 0
					: ((Integer) map.get(chat.opposites)).intValue();
		}
	}

	public final void clearSearch() {
		// Passing false clears the text without submitting it. The text change reaches
		// onQueryTextChange, which resets the adapter filter.
		searchView.setQuery("", false);
		searchView.clearFocus();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.load_more:

			// The page is incremented before it is turned into the string argument for
			// LoadChatsTask.
			new LoadChatsTask(this, (byte) 0).execute(new String[] { new StringBuilder(String
					.valueOf(++page)).toString() });
			break;

		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		active = true;
		page = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fm_chat_list, null, false);

		searchHeader = activity.getLayoutInflater().inflate(
				R.layout.chat_search_header, null);

		searchView = (SearchView) searchHeader
				.findViewById(R.id.search_chat_view);
		searchView.setIconifiedByDefault(false);
		searchView.setSubmitButtonEnabled(false);

		// getString needs the fragment to be attached to its activity.
		if (isAdded())
			searchView.setQueryHint(getString(R.string.projects_search_hint));

		searchView.setOnQueryTextListener(this);
		listView = ((SwipeListView) view.findViewById(R.id.list_chat));

		chats = new ArrayList();
		adapter = new ChatAdapter(activity, chats);

		View footerView = activity.getLayoutInflater().inflate(
				R.layout.chat_footer, null);
		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		listView.addFooterView(footerView);
		listView.addHeaderView(searchHeader);
		listView.setAdapter(adapter);

		placeholderImage = (ImageView) view
				.findViewById(R.id.iv_chat_placeholder);
		loadMoreButton = (Button) footerView.findViewById(R.id.load_more);
		loadMoreButton.setOnClickListener(this);
		loadMoreButton.setVisibility(View.GONE);

		// Integer division runs first, so a 1080-pixel width gives 216 * 4 = 864.
		listView.a(DeviceInfo.screenWidth / 5 * 4);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Holds the last scroll state seen, so onScroll reports the same scrolling flag as
			// onScrollStateChanged.
			private int state = SCROLL_STATE_IDLE;

			@Override
			public final void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (adapter != null) {
					adapter.setScrolling(state != SCROLL_STATE_IDLE);
				}
			}

			@Override
			public final void onScrollStateChanged(AbsListView view,
					int scrollState) {
				state = scrollState;
				if (adapter != null) {
					adapter.setScrolling(scrollState != SCROLL_STATE_IDLE);
					// Once scrolling stops, every row is rebound with the scrolling flag off.
					if (scrollState == SCROLL_STATE_IDLE) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

		listView.a(new com.elnonia.lib.swipelistview.a() {

			@Override
			public void a() {
				pendingCount++;
			}

			@Override
			public void a(int position) {
				if (position == 0) // Header
					return;

				// Position 0 is the search header, so chats are indexed one below the list
				// position.
				Chat chat = (Chat) chats.get(position - 1);
				chat.count_unread = 0;
				adapter.setScrolling(false);
				adapter.notifyDataSetChanged();
				// The search is cleared a second later through a Handler on the calling thread,
				// while ChatActivity is starting.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						clearSearch();
					}
				}, 1000l);
				startActivity(new Intent(ChatFragment.this.activity,
						ChatActivity.class).putExtra("chat", chat));

			}

			@Override
			public void b() {
				pendingCount--;
			}
		});

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returning true marks the change as handled. An empty query resets both the adapter filter
	 * and the list's text filter.
	 */
	public boolean onQueryTextChange(String newText) {
		if (TextUtils.isEmpty(newText)) {
			adapter.getFilter().filter("");
			listView.clearTextFilter();
		} else {
			listView.setFilterText(newText.toString());
			adapter.getFilter().filter(newText.toString());
		}
		return true;
	}

	/**
	 * Returning false leaves the submit handling to SearchView.
	 */
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
