/*
 * Shows the user's teammates grouped by team and, when one is tapped, builds a chat with that
 * person and opens it in ChatActivity. onCreate wires the views and starts LoadMembersTask, which
 * reads teams and members from cache off the main thread and hands the groups to showMemberGroups
 * to flatten into displayItems. A tap starts AddChatTask, which looks the member up again in
 * displayItems, so both tasks and the adapter share that one list.
 */
package com.elnonia.ui.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.elnonia.R;
import com.elnonia.core.base.AppContext;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.UserCache;
import com.elnonia.core.view.LoadingDialog;
import com.elnonia.data.entity.Chat;
import com.elnonia.data.entity.GroupHeader;
import com.elnonia.data.entity.Member;
import com.elnonia.data.entity.MemberGroup;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;
import com.solrevia.core.user.MemberUtils;

import java.util.ArrayList;
import java.util.List;

public class AddChatActivity extends BaseActivity {

	/**
	 * Flat list of GroupHeader and Member objects in display order; the adapter reads it directly,
	 * so list positions match adapter positions.
	 */
	ArrayList displayItems;
	AddChatAdapter memberAdapter;
	LoadingDialog loadingDialog;
	private Button firstTab;
	private Button secondTab;

	private ImageButton backButton;
	private ImageButton searchButton;
	private Button confirmButton;
	private ListView memberListView;

	// Adds a header followed by its members for every non-empty group
	private void showMemberGroups(List list) {
		// Groups arrive with the user already removed, so a team where the user is alone ends up
		// empty and is dropped here; teams A with two others and B with only the user yield three
		// items: A's header and its two members.
		for (MemberGroup group : (List<MemberGroup>) list) {
			if (group.members.size() != 0) {
				GroupHeader header = new GroupHeader();
				header.title = group.name;
				displayItems.add(header);
				for (Member member : (ArrayList<Member>) group.members) {
					displayItems.add(member);
				}
			}
		}
		memberAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// The two tabs only swap selected state; the list content stays the same.
		switch (v.getId()) {
		case R.id.btn_favorite:
			firstTab.setSelected(true);
			secondTab.setSelected(false);		
		break;
		case R.id.btn_newPost:
			firstTab.setSelected(false);
			secondTab.setSelected(true);	
		break;
		case R.id.btn_back:
			closePage();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addchat);
		loadingDialog = new LoadingDialog(activity);
		firstTab = (Button)findViewById(R.id.btn_favorite);
		firstTab.setText(R.string.member);
		firstTab.setSelected(true);
		secondTab = (Button)findViewById(R.id.btn_newPost);
		secondTab.setText(R.string.category);
		
		firstTab.setOnClickListener(this);
		secondTab .setOnClickListener(this);

		confirmButton = (Button) findViewById(R.id.btn_confirm);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		searchButton = (ImageButton) findViewById(R.id.btn_search);
		backButton.setOnClickListener(this);
		searchButton.setVisibility(View.INVISIBLE);
		confirmButton.setText(R.string.create);

		memberListView = (ListView) findViewById(R.id.list_member);

		// The list and adapter must exist before LoadMembersTask runs, since its onPostExecute
		// fills this list.
		displayItems = new ArrayList();
		memberAdapter = new AddChatAdapter(activity, displayItems);
		memberListView.setAdapter(memberAdapter);
		memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapterview, View view, int i,
					long l) {
				AddChatTask t = new AddChatTask();
				// The tapped position indexes displayItems directly; the first argument is the
				// chat type, parsed as an int in AddChatTask, the second the member uid.
				t.execute("1", ((Member) displayItems.get(i)).uid);

			}
		});

		LoadMembersTask task = new LoadMembersTask();
		task.execute();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closePage();
			// Returning true stops the default back handling, so closePage alone decides how the
			// screen closes.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** The members of the user's teams, a group per team, the user left out. */
	class LoadMembersTask extends AsyncTask<Void, Void, List<MemberGroup>> {
		protected void onPreExecute() {
			loadingDialog.show();
		}

		protected List<MemberGroup> doInBackground(Void... params) {
			String me = AppContext.getInstance().user.uid;
			List<MemberGroup> groups = new ArrayList<MemberGroup>();
			for (Team team : TeamManager.getInstance().fetchTeamsFromCache()) {
				MemberGroup group = new MemberGroup();
				group.name = team.getName();
				for (com.solrevia.core.user.Member m : MemberUtils.fetchTeamMembersFromCache(team.getTeamId())) {
					if (!m.getUid().equals(me)) {
						Member member = new Member();
						member.uid = m.getUid();
						member.name = m.getDisplayName();
						member.avatar = m.getAvatarUrl();
						group.members.add(member);
					}
				}
				// Every team is added, even with no members left; empty ones are filtered when
				// displayed.
				groups.add(group);
			}
			return groups;
		}

		protected void onPostExecute(List<MemberGroup> groups) {
			loadingDialog.dismiss();
			showMemberGroups(groups);
		}
	}

	/** Opens the chat of the given type (params: type, uid) with that member. */
	class AddChatTask extends AsyncTask<String, Void, Chat> {
		protected Chat doInBackground(String... params) {
			UserCache me = AppContext.getInstance().user;
			Chat chat = new Chat();
			chat.type = Integer.parseInt(params[0]);
			chat.owner = me.uid;
			chat.opposites = params[1];
			Member self = new Member();
			self.uid = me.uid;
			self.name = me.display_name;
			self.avatar = me.avatar;
			// The current user goes in as the first member, the tapped member second.
			chat.members.add(self);
			// If no Member in displayItems has the uid, the chat keeps only the user and gets no
			// display name or avatar.
			for (Object item : displayItems) {
				if (item instanceof Member && ((Member) item).uid.equals(params[1])) {
					chat.display_name = ((Member) item).name;
					chat.avatar = ((Member) item).avatar;
					chat.members.add((Member) item);
					break;
				}
			}
			return chat;
		}

		protected void onPostExecute(Chat chat) {
			openActivity(new Intent(activity, ChatActivity.class).putExtra("chat", chat));
			// Finishing removes this picker from the back stack, so leaving the chat does not
			// return here.
			finish();
		}
	}

}
