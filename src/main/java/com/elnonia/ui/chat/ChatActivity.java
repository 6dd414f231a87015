package com.elnonia.ui.chat;

import android.support.v7.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.AppContext;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.UserCache;
import com.elnonia.core.utils.JidUtils;
import com.elnonia.core.view.LoadingDialog;
import com.elnonia.core.xmpp.WTPacketExtension_tstamp;
import com.elnonia.core.xmpp.XmppManager;
import com.elnonia.data.cache.WTDatabaseHelper;
import com.elnonia.data.entity.Chat;
import com.elnonia.data.entity.ChatMessage;
import com.elnonia.data.entity.Member;
import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.executor.HbResultCode;
import com.elnonia.data.graph.ChatDataContext;
import com.elnonia.lib.pulltorefresh.PullToRefreshListView;
import com.elnonia.lib.pulltorefresh.OnRefreshListener;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One conversation screen. The static instance and currentOpposites point at the open chat and are
 * cleared in onDestroy.
 */
public class ChatActivity extends BaseActivity {

	ListView messageList;
	PullToRefreshListView pullRefreshList;
	TextView newMessageBadge;
	EditText inputEdit;
	Button sendButton;
	Chat chat;
	int chatType;
	ArrayList messages;
	ChatMessageAdapter messageAdapter;
	int pageIndex = 1;
	LoadingDialog loadingDialog;
	ActionBar actionBar;

	int unreadCount = 0;
	/**
	 * Messages more than this many minutes apart start a new time block.
	 */
	int gapMinutes = 3;

	boolean autoScroll = true;

	public static String currentOpposites;

	public static ChatActivity instance = null;
	private ArrayList memberNames;
	/**
	 * Set after sending. In chatType 3, the next message from our own uid is dropped and this is
	 * cleared.
	 */
	private boolean pendingOwnMessage = false;

	// Marks which messages start a new time block
	private void markTimeGaps(List list) {
		int size = list.size();
		long last = 0L;
		for (int i = 0; i < size; i++) {
			ChatMessage msg = (ChatMessage) list.get(i);
			// Each message is compared with the one before it, not with the last shown time. So
			// messages at 0, 2 and 4 minutes show a time only on the first.
			if (i == 0)
				msg.showTime = true;
			else if (isGapExceeded(last, msg.timestamp))
				msg.showTime = true;
			else
				msg.showTime = false;
			last = msg.timestamp;
		}
	}

	private boolean isGapExceeded(long t1, long t2) {
		// With gapMinutes 3 the limit is 180000 ms. The comparison is strictly greater, so a gap
		// of exactly 3 minutes does not start a block. abs makes argument order irrelevant.
		return Math.abs(t1 - t2) > 60000 * gapMinutes;
	}

	public final void onMessageReceived(Message message) {
		ChatMessage msg = new ChatMessage();
		try {
			JSONObject j = new JSONObject(message.getBody());
			// If the body is not valid JSON, content stays unset and the message is still added.
			msg.content = j.getString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msg.isMine = false;

		PacketExtension p = null;
		Collection ex = message.getExtensions();
		// Only the first extension is checked. Without a tstamp extension the timestamp keeps its
		// default.
		if (ex.iterator().hasNext()) {
			p = (PacketExtension) ex.iterator().next();
		}
		if (p instanceof WTPacketExtension_tstamp) {
			WTPacketExtension_tstamp t = (WTPacketExtension_tstamp) p;
			msg.timestamp = t.timestamp;
		}

		if (chatType == 1) {
			msg.senderName = chat.display_name;
			msg.avatar = chat.avatar;
		}
		else if (chatType == 3) {
			String jid = JidUtils.parseUserId(message.getFrom());
			// The group echoes our own message once; skip it
			if (jid.equals(AppContext.getInstance().user.uid) && pendingOwnMessage == true) {
				pendingOwnMessage = false;
				return;
			}

			// memberNames is filled in chat.members order, so the index picks the matching member.
			// An unknown sender is shown by raw id.
			int index = memberNames.indexOf(jid);
			if (index >= 0 && index < chat.members.size()) {
				Member m = (Member) chat.members.get(index);
				msg.senderName = m.name;
				msg.avatar = m.avatar;
			} else {
				msg.senderName = jid;
			}
		}

		if (messages.size() != 0)
			msg.showTime = isGapExceeded(msg.timestamp,
					((ChatMessage) messages.get(messages.size() - 1)).timestamp);
		else
			msg.showTime = true;

		messages.add(msg);

		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				if (chatType == 1)
					messageAdapter.setScrolling(false);

				messageAdapter.notifyDataSetChanged();
				// If the last row is not visible, the count shows on the badge instead of
				// scrolling.
				if (messageList.getLastVisiblePosition() < messageList
						.getCount() - 1) {
					newMessageBadge.setVisibility(View.VISIBLE);
					unreadCount++;
					newMessageBadge.setText(String.valueOf(unreadCount));
				}
			}
		});
	}

	public final void updateActionBar() {
		runOnUiThread(new Runnable() {
			private final boolean showDropdown = true;

			public final void run() {
				if (showDropdown) {
					// The mask is DISPLAY_SHOW_CUSTOM, so only that bit changes: this branch sets
					// it and the other clears it.
					actionBar
							.setDisplayOptions(
									ActionBar.DISPLAY_USE_LOGO
											| ActionBar.DISPLAY_SHOW_HOME
											| ActionBar.DISPLAY_HOME_AS_UP
											| ActionBar.DISPLAY_SHOW_TITLE
											| ActionBar.DISPLAY_SHOW_CUSTOM,
									ActionBar.DISPLAY_SHOW_CUSTOM);
				} else {
					actionBar
							.setDisplayOptions(
									ActionBar.DISPLAY_USE_LOGO
											| ActionBar.DISPLAY_SHOW_HOME
											| ActionBar.DISPLAY_HOME_AS_UP
											| ActionBar.DISPLAY_SHOW_TITLE,
									ActionBar.DISPLAY_SHOW_CUSTOM);
				}

			}
		});
	}

	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.btn_send:
			String strMessage = inputEdit.getText().toString();
			// Empty input is ignored. When disconnected only a toast is shown and the typed text
			// stays in the field.
			if (!TextUtils.isEmpty(strMessage))
				if (XmppManager.getInstance().isConnected()) {
					XmppManager.getInstance().sendMessage(chat.opposites, chat.type,
							strMessage);

					ChatMessage m = new ChatMessage();
					m.content = strMessage;
					m.isMine = true;
					m.senderName = AppContext.getInstance().user.name;
					m.avatar = AppContext.getInstance().user.avatar;
					// Own messages use the local clock. Received ones use the packet timestamp.
					m.timestamp = System.currentTimeMillis();

					if (messages.size() != 0)
						m.showTime = isGapExceeded(m.timestamp,
								((ChatMessage) messages.get(messages.size() - 1)).timestamp);
					else
						m.showTime = true;

					messages.add(m);
					pendingOwnMessage = true;

					messageAdapter.notifyDataSetChanged();

					inputEdit.setText("");
					// 2 is TRANSCRIPT_MODE_ALWAYS_SCROLL. Sending re-enables follow mode even if
					// the user had scrolled up.
					messageList.setTranscriptMode(2);
					autoScroll = true;

				} else 
					Toast.makeText(this, R.string.error_cmmunication, 1).show();

			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		instance = (ChatActivity) activity;

		loadingDialog = new LoadingDialog(activity);
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pullrefresh_messages);

		messageList = (ListView) pullRefreshList.getRefreshableView();
		messageList.setTranscriptMode(2);
		// pageIndex is incremented before each request, so the first pull asks for page 2 after
		// the initial page 1.
		pullRefreshList.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				String label = DateUtils.formatDateTime(
						activity.getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the last updated label
				pullRefreshList.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				(new LoadMessagesTask())
						.execute(new String[] { chat.owner,
								chat.opposites,
								String.valueOf(++pageIndex),
								String.valueOf(chatType) });
			}

		});
		inputEdit = (EditText) findViewById(R.id.input_chat);
		newMessageBadge = (TextView) findViewById(R.id.txt_unreadMessage);
		chat = (Chat) getIntent().getSerializableExtra("chat");
		currentOpposites = chat.opposites;
		chatType = chat.type;
		pageIndex = 1;
		memberNames = new ArrayList();
		// memberNames is only filled for chatType 3; onMessageReceived relies on it matching
		// chat.members by index.
		if (chatType == 3) {
			Iterator iter = chat.members.iterator();
			while (iter.hasNext()) {
				Member m = (Member) iter.next();
				memberNames.add(m.uid);
			}
		}

		actionBar = setupActionBar(chat.display_name);
		messages = new ArrayList();
		messageAdapter = new ChatMessageAdapter(activity, messages);
		messageList.setAdapter(messageAdapter);

		inputEdit.addTextChangedListener(new TextWatcher() {
			public final void afterTextChanged(Editable paramEditable) {
			}

			public final void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public final void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// sendButton is assigned below. This listener only runs on later edits, by which
				// time it is set.
				if (inputEdit.getText().length() == 0)
					sendButton.setVisibility(View.GONE);
				else
					sendButton.setVisibility(View.VISIBLE);
			}

		});
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		new LoadMessagesTask().execute(new String[] {
				chat.owner, chat.opposites, String.valueOf(pageIndex),
				String.valueOf(chatType) });

		messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (messageAdapter != null)
					if (firstVisibleItem + visibleItemCount == totalItemCount)
						messageAdapter.setScrolling(true);
					else
						messageAdapter.setScrolling(true);
				// Reaching the bottom clears the badge and resets the unread count.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					newMessageBadge
							.setVisibility(View.INVISIBLE);
					unreadCount = 0;
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// When idle at the bottom with follow mode off, turn it back on. The break
					// skips the check below.
					if (view.getLastVisiblePosition() == view
							.getCount() - 1)
						if (!autoScroll) {
							messageList
									.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
							autoScroll = true;
							break;
						}

					// Stopping above the bottom turns follow mode off, so new messages do not
					// scroll the view away.
					if (view.getLastVisiblePosition() < view
							.getCount() - 1 && autoScroll) {
						messageList
								.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
						autoScroll = false;
					}
				}
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_item_chat, menu);
		return super.onCreateOptionsMenu(menu);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Clears the static markers set in onCreate so they no longer refer to this closed screen.
		ChatActivity.currentOpposites = "";
		ChatActivity.instance = null;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			navigateBack();
			break;
		case R.id.action_memberinfo:
			Intent it = new Intent(activity, ChatInfoActivity.class);
			it.putExtra("chat", chat);
			openActivity(it);
			break;
		}
		return true;
	}

	/**
	 * Called by IMService, off the main thread, when a message of another chat was saved as
	 * unread: the action bar shows how many messages of the other chats are unread.
	 */
	public void refreshChats() {
		int unread = 0;
		try {
			WTDatabaseHelper helper = OpenHelperManager.getHelper(this, WTDatabaseHelper.class);
			Dao<Chat, String> chatDao = helper.getDao(Chat.class);
			for (Chat other : chatDao.queryForAll()) {
				if (!other.opposites.equals(chat.opposites))
					unread += other.count_unread;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			OpenHelperManager.releaseHelper();
		}
		final String text = getString(R.string.chat_other_unread, unread);
		runOnUiThread(new Runnable() {
			public void run() {
				TextView badge = new TextView(activity);
				badge.setText(text);
				actionBar.setCustomView(badge);
			}
		});
		updateActionBar();
	}

	/**
	 * Loads a page of the conversation's history (params: owner, opposites, page, chat type) and
	 * puts it above the messages shown.
	 */
	class LoadMessagesTask extends AsyncTask<String, Void, HbExecuteResult<List<ChatMessage>>> {
		protected HbExecuteResult<List<ChatMessage>> doInBackground(String... params) {
			return ChatDataContext.getInstance().get_messages(params[0], params[1],
					Integer.parseInt(params[2]), 20);
		}

		protected void onPostExecute(HbExecuteResult<List<ChatMessage>> result) {
			pullRefreshList.onRefreshComplete();
			if (!HbResultCode.OK.equals(result.code)) {
				Toast.makeText(activity, R.string.error_cmmunication, Toast.LENGTH_SHORT).show();
				return;
			}
			UserCache me = AppContext.getInstance().user;
			for (ChatMessage msg : result.data) {
				int index = memberNames.indexOf(msg.senderName);
				if (msg.isMine) {
					msg.senderName = me.name;
					msg.avatar = me.avatar;
				} else if (chatType == 1) {
					msg.senderName = chat.display_name;
					msg.avatar = chat.avatar;
				} else if (index >= 0 && index < chat.members.size()) {
					msg.senderName = ((Member) chat.members.get(index)).name;
					msg.avatar = ((Member) chat.members.get(index)).avatar;
				}
			}
			messages.addAll(0, result.data);
			markTimeGaps(messages);
			messageAdapter.notifyDataSetChanged();
		}
	}

}
